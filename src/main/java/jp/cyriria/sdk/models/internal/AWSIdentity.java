package jp.cyriria.sdk.models.internal;

import jp.cyriria.sdk.models.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Cognito identity id with its OpenID Connect token, issued by the platform server. All three
 * keys are required; the duration is in seconds.
 */
public class AWSIdentity extends Model {
	public String identityId;
	public String identityToken;
	public int identityTokenDuration;

	public AWSIdentity() { }

	public AWSIdentity(JSONObject data) throws JSONException {
		super(data);

		identityId = data.getString("identity_id");
		identityToken = data.getString("identity_token");
		identityTokenDuration = data.getInt("identity_token_duration");
	}
}
