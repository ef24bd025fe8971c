/*
 * Keeps one shared record of the application and of the activity currently resumed, updated by
 * lifecycle callbacks once setApplication has registered the holder. Other threads read the front
 * activity through getCurrentActivity, which the volatile field keeps current.
 */
package t.sdk.tp.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the application and follows its activities, so that the activity in front is known.
 */
public class ApplicationHolder implements Application.ActivityLifecycleCallbacks {
    private static final ApplicationHolder instance = new ApplicationHolder();
    private Application application;
    private volatile Activity currentActivity;

    public static ApplicationHolder getInstance() {
        return instance;
    }

    public void setApplication(Application application) {
        // Passing the same application again is a no-op, so the callbacks are not registered twice
        // with it.
        if (this.application == application) {
            return;
        }
        if (this.application != null) {
            // Switching applications first detaches from the previous one.
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    // The resumed activity, or null when none is in front.
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only when the paused activity is still the recorded one, so a late pause of an
        // older activity leaves a newer resumed one in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
