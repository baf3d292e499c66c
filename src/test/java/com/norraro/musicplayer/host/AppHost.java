/*
 * Drives the app under Robolectric as a device would. launch resets the host's lists and starts
 * the splash activity; after that, each step advances the main looper and acts on what the app
 * asked for. An activity started in the app's own package goes onto sStack, with its request kept
 * at the same index in sRequests. An intent for another package goes to sExternalIntents, and
 * started services go to a single ServiceController. finishActivities then removes finishing
 * activities and hands results back. All state is static and shared by every test, which is why
 * launch clears it first.
 */
package com.norraro.musicplayer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.ComponentCaller;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.norraro.musicplayer.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part of running the app, and no more: a mounted external storage, the media
 * information of what the player opens, the activity stack (started activities, results and
 * finished ones) and the app's service, which takes each started service intent.
 */
public final class AppHost {
    /** The length of media the stand-in server does not serve, such as a downloaded file. */
    public static final int DEFAULT_DURATION = 200000;
    /**
     * Looper time advanced by each step. waitFor's timeout counts wall-clock time, which is
     * separate from this.
     */
    private static final long STEP_MS = 100;

    /**
     * Ordered bottom to top. Index i here and index i in sRequests belong to the same activity.
     */
    private static final List<ActivityController<? extends Activity>> sStack = new ArrayList<>();
    /**
     * A request code of -1 marks an activity that was not started for a result.
     */
    private static final List<ShadowActivity.IntentForResult> sRequests = new ArrayList<>();
    private static final List<Intent> sExternalIntents = new ArrayList<>();
    private static ServiceController<? extends Service> sService;
    /**
     * Keeps growing across launches, so each startCommand gets a new id.
     */
    private static int sStartId;

    private AppHost() {
    }

    /**
     * Turns the checked IOException from getInstance into an unchecked one, so callers and lambdas
     * need no throws clause.
     */
    public static StandInServer server() {
        try {
            return StandInServer.getInstance();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its launcher activity, as a user does. */
    public static void launch() {
        // Drops what an earlier test left in the static lists. The old controllers are discarded
        // without being destroyed.
        sStack.clear();
        sRequests.clear();
        sExternalIntents.clear();
        sService = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A launch starts online on Wi-Fi, and a test can go offline afterwards.
        setOnline(true);
        // The shadow player asks this for each data source. The server's duration is used when it
        // is positive; otherwise DEFAULT_DURATION is used, so a source the server reports as 0
        // plays for 200000 ms. The 50 is the preparation delay in ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            // The DataSource keeps its string key in a private field.
            long duration = server().getDuration(ReflectionHelpers.getField(dataSource, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(duration > 0 ? (int) duration : DEFAULT_DURATION, 50);
        });
        // -1 means not started for a result, so finishing it delivers nothing.
        start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class), -1);
    }

    /** A device on Wi-Fi, or one with no network at all. */
    public static void setOnline(boolean isOnline) {
        // A connected Wi-Fi info is built on each call and set as active only when online. A null
        // active network is how the app sees no connectivity.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Gives the network the type name WIFI, which the app reports as its connection type.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(isOnline ? wifi : null);
    }

    /** One turn of the host: the main looper runs 100 ms, then started activities and services. */
    public static void step() {
        // Delayed messages that fall due within 100 ms run now, so a handler posted with a longer
        // delay needs several steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.IntentForResult request;
        // The for-result queue is read to get the request code, and the entry for the same start
        // is taken off the plain queue to keep the two queues in step.
        while ((request = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            // Only an explicit component in the app's package is run here. An implicit intent,
            // such as a chooser or a browser view, is only recorded.
            if (request.intent.getComponent() != null
                    && request.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                start(request.intent, request.requestCode);
            } else {
                sExternalIntents.add(request.intent);
            }
        }
        Intent service;
        // Services are started after activities, in the order the app started them.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            startService(service);
        }
        // Runs last, so an activity that finished during this turn is removed in the same step.
        finishActivities();
    }

    /** Steps until the condition holds; false when it still fails after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        // The condition is checked after every step. The do-while makes at least one step even
        // when the timeout is zero or negative.
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The pause lets work on other threads move forward between steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public static boolean waitFor(BooleanSupplier condition) {
        // The default timeout is 15000 ms of wall-clock time.
        return waitFor(condition, 15000);
    }

    /** The activity on top, or its current tab when it is the tab screen. */
    public static Activity top() {
        if (sStack.isEmpty()) {
            return null;
        }
        // The tab screen is an ActivityGroup, so the activity of its selected tab is returned in
        // its place.
        Activity activity = sStack.get(sStack.size() - 1).get();
        return activity instanceof ActivityGroup ? ((ActivityGroup) activity).getCurrentActivity() : activity;
    }

    /** The open activity of this class, a tab's activity included, or null. */
    public static <T extends Activity> T find(Class<T> activityClass) {
        // Searches from the bottom of the stack, so the oldest match wins when the same class is
        // open twice.
        for (ActivityController<? extends Activity> controller : sStack) {
            Activity activity = controller.get();
            if (activityClass.isInstance(activity)) {
                return activityClass.cast(activity);
            }
            if (activity instanceof ActivityGroup) {
                // The group's LocalActivityManager keeps its children in a private list, and each
                // record's activity field holds the child. isInstance skips a null child.
                List<?> records = ReflectionHelpers.getField(((ActivityGroup) activity).getLocalActivityManager(),
                        "mActivityArray");
                for (Object record : records) {
                    Activity child = ReflectionHelpers.getField(record, "activity");
                    if (activityClass.isInstance(child)) {
                        return activityClass.cast(child);
                    }
                }
            }
        }
        return null;
    }

    /** Intents handed to other apps: the browser, the share chooser. */
    public static List<Intent> externalIntents() {
        // Returns the live list, so later steps add to it and launch empties it.
        return sExternalIntents;
    }

    public static Service service() {
        // Null before any service has started, and again after launch.
        return sService != null ? sService.get() : null;
    }

    private static void start(Intent intent, int requestCode) {
        Class<? extends Activity> activityClass;
        try {
            // The intent needs an explicit component, and the class is loaded by name.
            activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Follows device order: the old top pauses, setup creates, starts and resumes the new one,
        // and then the old top stops.
        ActivityController<? extends Activity> previous = sStack.isEmpty() ? null : sStack.get(sStack.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        sStack.add(Robolectric.buildActivity(activityClass, intent).setup());
        // Stored at the same index as the controller so finishActivities can pair the two.
        sRequests.add(new ShadowActivity.IntentForResult(intent, requestCode));
        if (previous != null) {
            previous.stop();
        }
    }

    private static void finishActivities() {
        // Walks from the top down, so removing index i leaves the lower indexes unchanged.
        for (int i = sStack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = sStack.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            // Only the top activity is still resumed. Lower entries were paused and stopped when
            // they were covered.
            boolean isTop = i == sStack.size() - 1;
            if (isTop) {
                controller.pause().stop();
            }
            controller.destroy();
            sStack.remove(i);
            ShadowActivity.IntentForResult request = sRequests.remove(i);
            // When the top leaves, the new top receives the result if one was requested, then
            // restarts and resumes. For example, A starts B with code 5 and B finishes with
            // RESULT_OK: B is destroyed, and A gets 5, RESULT_OK and B's data before it resumes.
            if (isTop && !sStack.isEmpty()) {
                ActivityController<? extends Activity> caller = sStack.get(sStack.size() - 1);
                if (request.requestCode >= 0) {
                    deliverResult(caller.get(), request.requestCode, shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                }
                caller.restart().resume();
            }
        }
    }

    // a tab's activity gets its result through the tab screen, which knows it by its tab tag
    private static void deliverResult(Activity caller, int requestCode, int resultCode, Intent data) {
        // A null who delivers to the caller itself. For a tab screen, the current tab's tag is
        // passed, so the tab selected when the result arrives receives it.
        String who = caller instanceof TabActivity ? ((TabActivity) caller).getTabHost().getCurrentTabTag() : null;
        // dispatchActivityResult is hidden, so it is called by reflection. Its signature here ends
        // with a ComponentCaller and a string, which are passed null and "host".
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "dispatchActivityResult",
                ClassParameter.from(String.class, who), ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
                ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "host"));
    }

    private static void startService(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The first matching service is used. An intent that no service takes fails at once
        // instead of being dropped.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            throw new IllegalStateException("No service takes " + intent);
        }
        // One service instance is kept. A new one is built only the first time, or after the old
        // one stopped itself, and the stopped one is destroyed first.
        if (sService == null || shadowOf(sService.get()).isStoppedBySelf()) {
            if (sService != null) {
                sService.destroy();
            }
            try {
                sService = Robolectric.buildService(
                        Class.forName(services.get(0).serviceInfo.name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Each start goes through onStartCommand with a fresh start id.
        sService.withIntent(intent).startCommand(0, ++sStartId);
    }
}
