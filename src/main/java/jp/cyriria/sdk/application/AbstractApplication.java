/*
 * Runs a one-minute repeating timer that sends batched action logs through ActionLogCoreService,
 * and tells registered listeners when the app moves between foreground and background. Activities
 * pass their onPause and onResume to onActivityPause and onActivityResume, and listeners are
 * notified only when isAbstractActivityOpened returns false. onCreate starts the timer and
 * registers one listener. On pause that listener stops the timer, and on resume it sends logs at
 * once and starts a new timer. The static context field exposes the application context to code
 * that has none.
 */
package jp.cyriria.sdk.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.cyriria.sdk.activities.IAbstractActivity;
import jp.cyriria.sdk.services.ActionLogCoreService;
import jp.cyriria.sdk.services.ActionLogCoreService_;

public class AbstractApplication extends Application {

    private static String TAG = "AbstractApplication";

    /**
     * Created on the first add, so it stays null if nothing was ever added, and then both activity
     * hooks do nothing.
     */
    private ArrayList<ApplicationLifecycleCallbacks> mListeners;

    /**
     * Null until onCreate runs; getAppContext returns this field.
     */
    public static Context context;

    /**
     * Set before the pause callbacks run and cleared only after the resume callbacks finish, so
     * listeners read true during both.
     */
    private boolean mInBackground = false;

    /**
     * Milliseconds, used as both the first delay and the repeat interval.
     */
    private static int TIMER_PERIOD = 60 * 1000;// 1分毎にTimerFire;

    private Timer actionLogTimer;

    public void addApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks listener) {
        if (mListeners == null) {
            mListeners = new ArrayList<ApplicationLifecycleCallbacks>();
        }
        mListeners.add(listener);
    }

    public void removeApplicationLifecycleCallbacks(ApplicationLifecycleCallbacks listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    public interface ApplicationLifecycleCallbacks {
        void onApplicationPause();

        void onApplicationResume();
    }

    @Override
    public void onCreate() {

        super.onCreate();

        context = getApplicationContext();

        // Load the AsyncTask class from the main thread
        try {
            // The exception is ignored, and startup continues either way.
            Class.forName("android.os.AsyncTask");
        }
        catch (ClassNotFoundException e) {
        }

        launchTimer();

        ApplicationLifecycleCallbacks listener = new AbstractApplication.ApplicationLifecycleCallbacks() {

            @Override
            public void onApplicationResume() {
                Log.v(TAG, " You just came from the background");
                ActionLogCoreService actionLogService = ActionLogCoreService_
                        .getInstance_(AbstractApplication.this);
                // The flag is cleared before the immediate send that a return to the foreground
                // triggers.
                actionLogService.isSending = false;
                actionLogService.sendLumpActionLog();
                launchTimer();
            }

            @Override
            public void onApplicationPause() {
                Log.v(TAG, "You just went into the background");
                stopTimer();
            }
        };
        addApplicationLifecycleCallbacks(listener);
        Log.v(TAG, "onCreate ::: add Application Lifecycle Callbacks");
    }

    /**
     * Each call makes a new Timer with its own thread and overwrites the field. With 60,000 ms the
     * first send runs one minute after the call and then once a minute.
     */
    private void launchTimer() {
        actionLogTimer = new Timer();
        actionLogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.v(TAG, "Timer schedule fire!!!");
                ActionLogCoreService actionLogService = ActionLogCoreService_
                        .getInstance_(AbstractApplication.this);
                actionLogService.sendLumpActionLog();
            }
        }, TIMER_PERIOD, TIMER_PERIOD);
    }

    /**
     * Cancel drops all scheduled runs, and nulling the field makes a second call do nothing.
     */
    private void stopTimer() {
        if (actionLogTimer != null) {
            actionLogTimer.cancel();
            actionLogTimer = null;
        }
    }

    /**
     * Implement in onPause() on each IAbstractActivity.
     *
     * @param activity the IAbstractActivity implemented on AbstractActivity.
     */
    public void onActivityPause(IAbstractActivity activity) {
        if (!activity.isAbstractActivityOpened()) {
            if (mListeners != null) {
                mInBackground = true;
                for (ApplicationLifecycleCallbacks callback : mListeners) {
                    callback.onApplicationPause();
                }
            }
        }
    }

    /**
     * Implement in onResume() on each IAbstractActivity.
     *
     * @param activity the IAbstractActivity implemented on AbstractActivity.
     */
    public void onActivityResume(IAbstractActivity activity) {
        if (!activity.isAbstractActivityOpened()) {
            if (mListeners != null) {
                for (ApplicationLifecycleCallbacks callback : mListeners) {
                    callback.onApplicationResume();
                }
                // Cleared after the loop, unlike the pause path, which sets the flag before its
                // loop.
                mInBackground = false;
            }
        }
    }

    public boolean isApplicationInBackground() {
        return mInBackground;
    }

    public static Context getAppContext() {
        return context;
    }
}
