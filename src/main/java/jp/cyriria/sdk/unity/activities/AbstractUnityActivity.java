/*
 * Runs the Unity player activity and starts an ActionLogService session on every resume and ends
 * it on every pause. When the application is an AbstractApplication, it reports pause and later
 * resumes to it. It also remembers whether the last activity launched from here belongs to this
 * app's own package, which isAbstractActivityOpened exposes.
 */
package jp.cyriria.sdk.unity.activities;

import android.content.ComponentName;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import jp.cyriria.sdk.activities.IAbstractActivity;
import jp.cyriria.sdk.application.AbstractApplication;
import jp.cyriria.sdk.unity.services.ActionLogService;

public class AbstractUnityActivity extends UnityPlayerActivity implements
		IAbstractActivity {

	/**
	 * Stays false until the first onResume, so the first display is not reported as a return from
	 * the background.
	 */
	private boolean hasStarted = false;

	private boolean mAbstractActivityOpened = false;

	@Override
	public void onPause() {
		super.onPause();
		ActionLogService.endSession();
		// A pause caused by finishing is not reported to the application.
		if (!isFinishing() && getApplication() instanceof AbstractApplication) {
			((AbstractApplication) getApplication()).onActivityPause(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionLogService.startSession();
		// 裏から復帰は、すなわちActivityの再表示
		if (hasStarted && getApplication() instanceof AbstractApplication) {
			((AbstractApplication) getApplication()).onActivityResume(this);
			// Cleared only after onActivityResume runs, so the application still sees the flag's
			// value during that call.
			mAbstractActivityOpened = false;
		}
		else {
			hasStarted = true;
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		checkIfAbstractActivity(intent);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		checkIfAbstractActivity(intent);
		super.startActivityForResult(intent, requestCode);
	}

	private void checkIfAbstractActivity(Intent intent) {
		ComponentName name = intent.getComponent();

		// Reset first, so an intent with no explicit component, or one naming another package,
		// leaves the flag false.
		mAbstractActivityOpened = false;
		if (name != null && name.getPackageName() != null
				&& name.getPackageName().equals(getPackageName())) {
			mAbstractActivityOpened = true;
		}
	}

	@Override
	public boolean isAbstractActivityOpened() {
		return mAbstractActivityOpened;
	}
	
	public boolean isApplicationInBackground() {
		// Casts without the instanceof check used elsewhere, so the application must be an
		// AbstractApplication here.
		return ((AbstractApplication)getApplication()).isApplicationInBackground();
	}
}
