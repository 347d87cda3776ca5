package jp.cyriria.sdk.models.internal;

import jp.cyriria.sdk.models.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Temporary AWS credentials from STS AssumeRoleWithWebIdentity. AWSCredentailWebService copies
 * the XML elements into a JSON object under their STS names; all four keys are required.
 */
public class AWSCredential extends Model {
	public String accessKey;
	public String secretKey;
	public String sessionToken;
	/**
	 * The expiry time as STS writes it, "yyyy-MM-dd'T'HH:mm:ss'Z'".
	 */
	public String keyExpire;

	public AWSCredential() { }

	public AWSCredential(JSONObject data) throws JSONException {
		super(data);

		accessKey = data.getString("AccessKeyId");
		secretKey = data.getString("SecretAccessKey");
		sessionToken = data.getString("SessionToken");
		keyExpire = data.getString("Expiration");
	}
}
