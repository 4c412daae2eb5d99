/*
 * Tracks the most recently resumed Activity through lifecycle callbacks registered on the
 * Application. init must run once before getInstance, which throws otherwise. The resume callback
 * replaces the tracked reference, and the destroy callback drops it only when the destroyed
 * Activity is the tracked one. clear resets the state by hand.
 */
package org.welvelix.receiver;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class TopActivityManager {

    /**
     * The reference is weak, so a tracked Activity can still be garbage collected, and
     * getTopActivity may then return null before onActivityDestroyed runs.
     */
    private WeakReference<Activity> mTopActivityRef;
    
    private volatile static TopActivityManager sInstance;

    private TopActivityManager(Application application){
        application.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }

    /**
     * Double-checked locking on the volatile sInstance lets only the first call register
     * callbacks; later calls, even with another Application, change nothing.
     */
    public static void init(Application application){
        if (sInstance == null) {
            synchronized (TopActivityManager.class) {
                if (sInstance == null) {
                    sInstance = new TopActivityManager(application);
                }
            }
        }
    }

    public static TopActivityManager getInstance(){
        if (sInstance == null) {
            throw new IllegalStateException("You must call TopActivityManager.init() first");
        }
        return sInstance;
    }

    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks =
            new SimpleActivityLifecycleCallbacks() {

                @Override
                public void onActivityResumed(Activity activity) {
                    super.onActivityResumed(activity);
                    //打开Activity
                    setTopActivity(activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    super.onActivityDestroyed(activity);
                    // This is an identity check: destroying any other Activity leaves the
                    // reference alone. Once the tracked one goes, nothing is tracked until another
                    // Activity resumes.
                    if(mTopActivityRef != null && mTopActivityRef.get() == activity){
                        //最顶部Activity的移除
                        mTopActivityRef.clear();
                        mTopActivityRef = null;
                    }
                }
            };

    private void setTopActivity(Activity activity) {
        // A new reference is made only when a different Activity resumes, so resuming the same one
        // again keeps the old reference.
        if (mTopActivityRef == null || !activity.equals(mTopActivityRef.get())) {
            mTopActivityRef = new WeakReference<>(activity);
        }
    }

    public Activity getTopActivity() {
        if (mTopActivityRef != null) {
            return mTopActivityRef.get();
        }
        return null;
    }

    public void clear(){
        if(mTopActivityRef != null ){
            //置空
            mTopActivityRef.clear();
            mTopActivityRef = null;
        }
    }

    /**
     * No-op adapter, so the anonymous callbacks override just the resumed and destroyed events.
     */
    private static class SimpleActivityLifecycleCallbacks
            implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }
}
