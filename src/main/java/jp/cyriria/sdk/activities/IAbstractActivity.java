package jp.cyriria.sdk.activities;

/**
 * An activity that reports its pause and resume to AbstractApplication.
 */
public interface IAbstractActivity {

	/**
	 * True when this activity has just started another activity of the same app, so that its
	 * pause and resume are not a move to or from the background.
	 */
	public boolean isAbstractActivityOpened();

}
