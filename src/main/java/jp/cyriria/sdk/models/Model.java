package jp.cyriria.sdk.models;

import org.json.JSONObject;

/**
 * Base of every model: keeps the JSON object the model was read from. Subclasses read their own
 * fields from it by key in their JSONObject constructor.
 */
public class Model {

	/**
	 * Transient so that Gson, which serializes the fields of subclasses such as Param, leaves the
	 * raw JSON out.
	 */
	protected transient JSONObject data;

	/**
	 * A model with no JSON behind it; getData returns null and toString gives "{}".
	 */
	public Model() { }

	public Model(JSONObject data) {
		this.data = data;
	}

	/**
	 * The JSON object itself, not a copy, or null for a model built without one.
	 */
	public JSONObject getData() {
		return this.data;
	}

	/**
	 * Replaces the stored JSON only; the fields already read from the previous object keep their
	 * values.
	 */
	public void setData(JSONObject data) {
		this.data = data;
	}

	/**
	 * The JSON text of the stored object, which is what the Unity bridge sends. A model without
	 * one gives "{}", so the receiver still gets a JSON object.
	 */
	@Override
	public String toString() {
		return this.data != null ? this.data.toString() : "{}";
	}
}
