package jp.cyriria.sdk.sns;

/**
 * The fields of a tweet. Every field is text, the coordinates and flags included, and may be null;
 * the web service sends each under its own name ("status", "inReplyId", ..., "mediaIds").
 */
public class PostTwitter {
	public String status;
	public String inReplyId;
	public String possiblySensitive;
	public String lat;
	public String lng;
	public String placeId;
	public String displayCoordinates;
	public String trimUser;
	public String mediaIds;

	/**
	 * Arguments are taken in field order; callers pass them positionally.
	 */
	public PostTwitter(String status, String inReplyId, String possiblySensitive, String lat,
			String lng, String placeId, String displayCoordinates, String trimUser,
			String mediaIds) {
		this.status = status;
		this.inReplyId = inReplyId;
		this.possiblySensitive = possiblySensitive;
		this.lat = lat;
		this.lng = lng;
		this.placeId = placeId;
		this.displayCoordinates = displayCoordinates;
		this.trimUser = trimUser;
		this.mediaIds = mediaIds;
	}
}
