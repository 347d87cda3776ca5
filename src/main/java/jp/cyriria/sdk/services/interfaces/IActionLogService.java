package jp.cyriria.sdk.services.interfaces;

import java.util.HashMap;

/**
 * Public action log API. Each call is handed on to an IActionLogCoreService.
 */
public interface IActionLogService {

	public void startSession();

	public void endSession();

	public void setUserId(String userId);

	public void logBoot();

	public void logTap(String src, String dst);

	public void logEvent(String type, HashMap<String, String> parameters);

}
