package jp.cyriria.sdk.sns;

/**
 * The fields of a Facebook feed post. Every field is text and may be null; the web service sends
 * each under its own name ("message", "link", ..., "objectAttachment").
 */
public class PostFacebook {
	public String message;
	public String link;
	public String picture;
	public String name;
	public String caption;
	public String description;
	public String actions;
	public String place;
	public String tags;
	public String privacy;
	public String objectAttachment;

	/**
	 * Arguments are taken in field order; callers pass them positionally.
	 */
	public PostFacebook(String message, String link, String picture, String name, String caption,
			String description, String actions, String place, String tags, String privacy,
			String objectAttachment) {
		this.message = message;
		this.link = link;
		this.picture = picture;
		this.name = name;
		this.caption = caption;
		this.description = description;
		this.actions = actions;
		this.place = place;
		this.tags = tags;
		this.privacy = privacy;
		this.objectAttachment = objectAttachment;
	}
}
