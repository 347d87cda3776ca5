/*
 * Public entry point for action logging that forwards each call unchanged to the shared core
 * service. The core decides whether a record is stored, rejected or flushed. It also holds the
 * user id and session start used by later calls.
 */
package jp.cyriria.sdk.services;

import android.content.Context;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;

import java.util.HashMap;

import jp.cyriria.sdk.services.interfaces.IActionLogCoreService;
import jp.cyriria.sdk.services.interfaces.IActionLogService;

@EBean(scope = Scope.Singleton)
public class ActionLogService implements IActionLogService {

	@RootContext
	protected Context context;
	/**
	 * Typed by interface but filled with the ActionLogCoreService singleton, so every
	 * ActionLogService shares the same core state.
	 */
	@Bean(ActionLogCoreService.class)
	IActionLogCoreService coreService;


	@Override
	public void startSession() {
		coreService.startSession();
	}

	@Override
	public void endSession() {
		coreService.endSession();
	}

	@Override
	public void setUserId(String userId) {
		coreService.setUserId(userId);
	}

	@Override
	public void logBoot() {
		coreService.logBoot();
	}

	@Override
	public void logTap(String src, String dst) {
		coreService.logTap(src, dst);
	}

	@Override
	public void logEvent(String type, HashMap<String, String> parameters) {
		coreService.logEvent(type, parameters);
	}
}
