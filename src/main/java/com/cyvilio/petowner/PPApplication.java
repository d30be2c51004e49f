/*
 * Holds a static reference to the application, starts Intercom, the network manager and the
 * gallery manager, and tracks the started activity and the count of resumed activities.
 * Process-wide start and stop events are posted on EventBus. On each process start with a
 * signed-in user, it loads remote config to decide whether to open the force update screen, and
 * refreshes the selected pet's data.
 */
package com.cyvilio.petowner;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.cyvilio.petowner.activity.ForceUpdateActivity;
import com.cyvilio.petowner.broadcast.BroadcastData;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.manager.DataManager;
import com.cyvilio.petowner.manager.GalleryManager;
import com.cyvilio.petowner.manager.NetworkManager;
import com.cyvilio.petowner.util.DateUtils;

import io.intercom.android.sdk.Intercom;

import org.greenrobot.eventbus.EventBus;

/**
 * {@link PPApplication} is the base application for our app.
 */

public class PPApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Set in onCreate; getContext returns null before then.
     */
    private static PPApplication context;
    /**
     * Class of the last started activity, cleared whenever any activity stops; the force update
     * check reads it to avoid opening that screen over itself.
     */
    private Class currentActivityClass = null;
    /**
     * Incremented on resume and decremented on pause, so isAnyActivityVisible is true while any
     * activity is resumed.
     */
    private static int activitiesCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Intercom.initialize(this, BuildConfig.INTERCOM_API_KEY, BuildConfig.INTERCOM_APP_ID);
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        NetworkManager.getInstance().start(this);
        GalleryManager.getInstance().init(this);
    }

    public static PPApplication getContext() {
        return context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        //App in background
        EventBus.getDefault().post(new BroadcastData("APP_WENT_BACKGROUND"));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        //App in foreground
        EventBus.getDefault().post(new BroadcastData("APP_WENT_FOREGROUND"));

        // With no user, nothing is fetched or refreshed.
        if(DataManager.getInstance().getUser() != null) {
            DataManager.getInstance().initRemoteConfig((data) -> {
                // Open the force update screen unless it is already showing
                if (currentActivityClass != ForceUpdateActivity.class) {
                    Boolean needsForceUpdate = DataManager.getInstance().getNeedsForceUpdate();
                    // The boxed value may be null, and null counts as no forced update.
                    if (needsForceUpdate != null && needsForceUpdate) {
                        Intent intent = new Intent(this, ForceUpdateActivity.class);
                        // NEW_TASK is needed because the activity is started from the application,
                        // not from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            });

            Pet currentPet = DataManager.getInstance().getSelectedPet();
            if (currentPet != null && currentPet.getDashboardData() != null) {
                // If the dashboard data is for today's start of day, all pet data is reloaded with
                // an empty callback; otherwise collars are requested and PET_DATA_UPDATED is
                // posted with the pet read before the request.
                if (currentPet.getDashboardData().getCurrentDataDayStartInMillis() == DateUtils.getStartOfDay(DateUtils.now())) {
                    DataManager.getInstance().getAllPetsData(false, (data) -> { });
                } else {
                    DataManager.getInstance().requestCollars((data) -> {
                        EventBus.getDefault().post(new BroadcastData("PET_DATA_UPDATED", currentPet));
                    });
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityStarted(Activity activity) { currentActivityClass = activity.getClass(); }

    @Override
    public void onActivityResumed(Activity activity) { activitiesCount++; }

    @Override
    public void onActivityPaused(Activity activity) { activitiesCount--; }

    @Override
    public void onActivityStopped(Activity activity) { currentActivityClass = null; }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

    public static boolean isAnyActivityVisible() {
        return activitiesCount > 0;
    }
}
