/*
 * Runs a fatal-hang detector thread while crash reporting is enabled, fatal hangs are available
 * and at least one activity has started, saving each detected hang and then syncing the stored
 * hangs. start only subscribes to SDK core events, and does so on the shared executor. A features
 * "fetched" or "updated" event either starts detection or stops it and clears cached hangs, while
 * a network "activated" event queues a sync. wake and sleep start and interrupt the detector, and
 * stop disposes the event subscription. The detector field is the shared state: non-null means a
 * detector was started and not yet stopped.
 */
package com.instabug.fatalhangs;

import android.content.Context;

import com.instabug.fatalhangs.di.ServiceLocator;
import com.instabug.fatalhangs.model.FatalHang;
import com.instabug.library.Feature;
import com.instabug.library.Instabug;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.core.eventbus.coreeventbus.SDKCoreEvent;
import com.instabug.library.core.eventbus.coreeventbus.SDKCoreEventSubscriber;
import com.instabug.library.core.plugin.Plugin;
import com.instabug.library.util.InstabugSDKLogger;

import io.reactivex.disposables.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.ThreadPoolExecutor;

public final class FatalHangsPlugin extends Plugin {
    public static final Companion Companion = new Companion(null);

    private static final String TAG = "FatalHangsPlugin";

    private Disposable disposable;

    /**
     * Checked before creating a detector so at most one is started by this plugin until it is
     * stopped.
     */
    private Thread fatalHangDetectorThread;

    private final Function1<FatalHang, Unit> onFatalHangDetectedCallback = new OnFatalHangDetectedCallback();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Stores a detected fatal hang and then tries to sync the stored hangs.
     */
    private final class OnFatalHangDetectedCallback extends Lambda<Unit> implements Function1<FatalHang, Unit> {
        OnFatalHangDetectedCallback() {
            super(1);
        }

        @Override
        public Unit invoke(FatalHang fatalHang) {
            // Saving comes first so the sync that follows can include this hang.
            ServiceLocator.INSTANCE.getStore().save(fatalHang, Instabug.getApplicationContext());
            syncFatalHangs();
            return Unit.INSTANCE;
        }
    }

    private final void clearCachedFatalHangs() {
        ThreadPoolExecutor executor = ServiceLocator.INSTANCE.getExecutor();
        // Without an executor the stored hangs are left in place.
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    ServiceLocator.INSTANCE.getStore().clear(ServiceLocator.INSTANCE.getContext());
                }
            });
        }
    }

    private final boolean hasStartedActivities() {
        return InstabugCore.getStartedActivitiesCount() > 0;
    }

    private static final void handleStart(FatalHangsPlugin fatalHangsPlugin) {
        fatalHangsPlugin.subscribeOnSDKEvents();
    }

    private final void startFatalHangsDetectionIfPossible() {
        // If no activity has started yet, nothing happens here; detection can still begin on a
        // later wake or features event.
        if (isFeatureEnabled() && this.fatalHangDetectorThread == null && hasStartedActivities()) {
            Thread thread = ServiceLocator.INSTANCE.createDetector(this.onFatalHangDetectedCallback);
            thread.start();
            this.fatalHangDetectorThread = thread;
        }
    }

    private final void stopFatalHangsDetection() {
        Thread thread = this.fatalHangDetectorThread;
        if (thread != null) {
            // Interrupting only asks the thread to stop. The field is cleared at once, so a later
            // start can create a new detector even if the old one is still winding down.
            thread.interrupt();
        }
        this.fatalHangDetectorThread = null;
    }

    private final void subscribeOnSDKEvents() {
        // The disposable is kept so stop can cancel this subscription.
        this.disposable = SDKCoreEventSubscriber.subscribe(event -> handleSDKCoreEvent(this, event));
    }

    private static final void handleSDKCoreEvent(FatalHangsPlugin fatalHangsPlugin, SDKCoreEvent event) {
        String type = event.getType();
        if ("features".equals(type)) {
            InstabugSDKLogger.v(TAG, "FEATURE event with value " + event.getValue() + " received");
            // Only these two values act. For example, "fetched" with the feature off stops the
            // detector and deletes cached hangs, while "updated" with it on starts detection if
            // the other conditions hold.
            if ("fetched".equals(event.getValue()) || "updated".equals(event.getValue())) {
                if (fatalHangsPlugin.isFeatureEnabled()) {
                    fatalHangsPlugin.startFatalHangsDetectionIfPossible();
                    return;
                }
                fatalHangsPlugin.stopFatalHangsDetection();
                fatalHangsPlugin.clearCachedFatalHangs();
            }
        } else if ("network".equals(type) && "activated".equals(event.getValue())) {
            ThreadPoolExecutor executor = ServiceLocator.INSTANCE.getExecutor();
            if (executor != null) {
                // The sync is queued on the executor instead of running on the thread that
                // delivered the event.
                executor.execute(() -> syncFatalHangsOnNetworkActivated(fatalHangsPlugin));
            }
        }
    }

    private static final void syncFatalHangsOnNetworkActivated(FatalHangsPlugin fatalHangsPlugin) {
        fatalHangsPlugin.syncFatalHangs();
    }

    private final void syncFatalHangs() {
        // Serializes syncs coming from detection and from network activation
        synchronized (TAG) {
            // The feature state is read again at each sync, so a hang saved just before the
            // feature is disabled is stored but not synced here.
            if (isFeatureEnabled()) {
                ServiceLocator.INSTANCE.getSyncManager().sync();
            }
        }
    }

    public long getLastActivityTime() {
        // Always -1; this plugin tracks no activity time.
        return -1;
    }

    public boolean isFeatureEnabled() {
        return InstabugCore.isFeatureEnabled(Feature.CRASH_REPORTING) && InstabugCore.isFeatureAvailable(Feature.FATAL_HANGS);
    }

    public void sleep() {
        stopFatalHangsDetection();
    }

    public void start(Context context) {
        ThreadPoolExecutor executor = ServiceLocator.INSTANCE.getExecutor();
        if (executor != null) {
            // Subscription happens later on the executor. With no executor, features events are
            // never received, and only wake can start detection.
            executor.execute(() -> handleStart(this));
        }
    }

    public void stop() {
        if (this.disposable != null) {
            this.disposable.dispose();
            this.disposable = null;
        }
    }

    public void wake() {
        startFatalHangsDetectionIfPossible();
    }
}
