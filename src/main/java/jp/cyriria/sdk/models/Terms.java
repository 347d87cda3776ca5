/*
 * Reads the required boolean "app" from a JSON response and exposes it through isApp.
 */
package jp.cyriria.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Terms extends Model {
	protected boolean app;

	public Terms(JSONObject data)
			throws JSONException {
		super(data);
		app = data.getBoolean("app");
	}
	
	public boolean isApp() {
		return this.app;
	}
}
