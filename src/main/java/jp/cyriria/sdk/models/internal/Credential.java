package jp.cyriria.sdk.models.internal;

/**
 * The device identifiers sent when logging in. Platform.loadCredential fills every field; it is
 * never read from JSON.
 */
public class Credential {
	/**
	 * The id generated once per install and kept in preferences.
	 */
	public String uiid;
	/**
	 * A fresh random id on every load after the first, null on the first; sent in place of uiid
	 * when a new user is created over an old one.
	 */
	public String additionalUiid;
	/**
	 * SHA-1 of Settings.Secure.ANDROID_ID, or null.
	 */
	public String androidId;
	/**
	 * SHA-1 of the SIM serial number, or null when there is none.
	 */
	public String simSerialNumber;

	public Credential() { }
}
