/*
 * Builds an app-specific user profile from a JSON response by reading seven string keys and
 * turning each element of the "params" array into a Param.
 */
package jp.cyriria.sdk.models;

import java.util.ArrayList;
import java.util.List;

import jp.cyriria.sdk.models.appprofile.Param;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppProfile extends Model {
	public String guid;
	public String appId;
	public String level;
	public String nickname;
	public String url;
	public String avatarUrl;
	public String birthday;
	public List<Param> params;
	
	public AppProfile() {}
	public AppProfile(JSONObject data) throws JSONException {
		super(data);
		guid = data.getString("guid");
		appId = data.getString("app_id");
		level = data.getString("level");
		nickname = data.getString("nickname");
		url = data.getString("url");
		avatarUrl = data.getString("avatar_url");
		birthday = data.getString("birthday");

		// In this constructor params is always a new list, left empty when the array has no
		// elements. getJSONArray throws JSONException when "params" is missing or not an array, so
		// construction fails instead of yielding null.
		params = new ArrayList<Param>();
		JSONArray ary_params = data.getJSONArray("params");
		if(ary_params != null && ary_params.length() > 0){
			for (int i = 0; i < ary_params.length(); i++) {
				JSONObject param = ary_params.getJSONObject(i);
				Param model = new Param(param);
				params.add(model);
			}
		}

	}
}
