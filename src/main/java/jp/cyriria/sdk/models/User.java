package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's public profile. All keys are required. ModelList builds users through the JSONObject
 * constructor.
 */
public class User extends Model {
	public String guid;
	public String nickname;
	public String avatarUrl;

	public User() { }

	public User(JSONObject data) throws JSONException {
		super(data);

		guid = data.getString("guid");
		nickname = data.getString("nickname");
		avatarUrl = data.getString("avatar_url");
	}
}
