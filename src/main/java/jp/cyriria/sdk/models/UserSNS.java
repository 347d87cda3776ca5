/*
 * Holds a user's link to an external provider, read from JSON. The credential arrives as a JSON
 * string and is parsed into tokens and a signature.
 */
package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSNS extends Model {
	public String guid;
	public String provider;
	public String externalUid;
	public String nickname;
	public JSONObject profile;
	public JSONObject credential_obj;
	public JSONObject credentialTokens;
	public String credentialSignature;

	public UserSNS() { }

	public UserSNS(JSONObject data) throws JSONException {
		super(data);

		guid = data.getString("guid");
		provider = data.getString("provider");
		externalUid = data.getString("external_uid");
		nickname = data.getString("nickname");
		
		profile = data.getJSONObject("profile");
		// "credential" must be a string holding valid JSON, or the JSONObject constructor throws
		// JSONException.
		credential_obj = new JSONObject(data.getString("credential"));

		credentialTokens = credential_obj.getJSONObject("tokens");
		credentialSignature = credential_obj.getString("signature");
	}

	public Boolean hasValidToken()
	{
		// True after the JSON constructor, which always sets credential_obj. False for an instance
		// made with the no-arg constructor until that field is assigned.
		return credential_obj != null;
	}
	public JSONObject getToken()
	{
		return this.hasValidToken() ? credentialTokens : null;
	}
}
