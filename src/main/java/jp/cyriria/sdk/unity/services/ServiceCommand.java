package jp.cyriria.sdk.unity.services;

/**
 * A bridge call's work, run by Service.callInThread on a thread with its own Looper.
 */
public interface ServiceCommand {

	public void execute();

}
