package jp.cyriria.sdk.services.interfaces;

/**
 * The action log engine behind IActionLogService: it stores the logs and sends them.
 */
public interface IActionLogCoreService extends IActionLogService {
}
