package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friendship from one user (guid) to another (target_guid), with its state, such as "pending"
 * or "accepted". All keys are required. ModelList builds friendships through the JSONObject
 * constructor.
 */
public class UserFriend extends Model {
	public String guid;
	public String targetGuid;
	public String status;

	public UserFriend() { }

	public UserFriend(JSONObject data) throws JSONException {
		super(data);

		guid = data.getString("guid");
		targetGuid = data.getString("target_guid");
		status = data.getString("status");
	}
}
