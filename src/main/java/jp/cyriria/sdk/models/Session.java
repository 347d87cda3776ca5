/*
 * Maps a session JSON response onto public fields: twelve strings through getString and five
 * integers through getInt, after the object is passed to the Model constructor.
 */
package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Session extends Model {
	public String guid;
	public String appId;
	public String store;
	public String lang;
	public String storeAppId;
	public String storeKey;
	public String country;
	public String resetToken;
	public String identityToken;
	public String sessionId;
	public String platform;
	public String expDate;
	public int identityTokenDuration;
	public int usepolicyRev;
	public int tradelawRev;
	public int currencyRev;
	public int privacypolicyRev;

	public Session() { }

	public Session(JSONObject data) throws JSONException {
		super(data);

		// Every key read below is required. A missing key, or an int key whose value cannot be
		// read as a number, makes getString or getInt throw JSONException, and no Session is
		// built.
		sessionId = data.getString("session_id");
		guid = data.getString("guid");
		appId = data.getString("app_id");
		platform = data.getString("platform");
		expDate = data.getString("exp_date");
		store = data.getString("store");
		lang = data.getString("lang");
		storeAppId = data.getString("store_app_id");
		storeKey = data.getString("store_key");
		country = data.getString("country");
		resetToken = data.getString("reset_token");
		identityToken = data.getString("identity_token");
		identityTokenDuration = data.getInt("identity_token_duration");
		usepolicyRev = data.getInt("usepolicy_rev");
		tradelawRev = data.getInt("tradelaw_rev");
		currencyRev = data.getInt("currency_rev");
		privacypolicyRev = data.getInt("privacypolicy_rev");
		// JSON null values come back from getString as the text "null"
		if(storeAppId.equals("null")) storeAppId = null;
		if(storeKey.equals("null")) storeKey = null;
		if(resetToken.equals("null")) resetToken = null;
		if(identityToken.equals("null")) identityToken = null;
	}

}
