/*
 * Runs under Robolectric, where the test runs on the main looper's thread. Posted main-thread work
 * runs only when answer() idles the looper, and a sleep in the test is a real main-thread hang.
 * Events enter through the stub bus, and post() then waits for the executor, so the assertions see
 * finished work.
 */
package com.instabug.fatalhangs;

import static com.instabug.fatalhangs.di.ServiceLocator.INSTANCE;
import static com.instabug.library.Feature.*;
import static com.instabug.library.ReportingServer.received;
import static com.instabug.library.core.InstabugCore.*;
import static org.junit.Assert.*;

import com.instabug.fatalhangs.model.FatalHang;
import com.instabug.library.core.eventbus.coreeventbus.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FatalHangsPluginTest {
    final FatalHangsPlugin plugin = new FatalHangsPlugin();

    @Before
    public void setUp() throws Exception {
        enabledFeatures.add(CRASH_REPORTING);
        availableFeatures.add(FATAL_HANGS);
        startedActivitiesCount = 1;
        plugin.start(INSTANCE.getContext());
        // After a null event, the executor wait ensures that work queued before each test has run.
        post(null, null);
    }

    @After
    public void tearDown() {
        plugin.sleep();
        plugin.stop();
        enabledFeatures.clear();
        availableFeatures.clear();
        startedActivitiesCount = 0;
        received.clear();
    }

    /**
     * Subscribers get the event on this thread. The empty task finishes only after every earlier
     * task, since the executor has one thread.
     */
    static void post(String type, String value) throws Exception {
        SDKCoreEventSubscriber.events.onNext(new SDKCoreEvent(type, value));
        INSTANCE.getExecutor().submit(() -> { }).get();
    }

    /**
     * Idles every 50 ms, so 1000 ms gives 20 rounds and the detector's countdown always runs well
     * inside 3000 ms.
     */
    static void answer(long millis) throws InterruptedException {
        for (long i = 0; i < millis; i += 50) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    // Long enough for a hang to be sent, and then for a second report of it.
    static void blockMainThread() throws InterruptedException {
        // 3 * 3000 + 1000 = 10000 ms, during which the main looper runs nothing.
        Thread.sleep(3 * FatalHangDetector.THRESHOLD_MILLIS + 1000);
    }

    static int storedHangs() {
        return FatalHangsStore.preferences(INSTANCE.getContext()).getAll().size();
    }

    static long detectors() throws InterruptedException {
        // Gives detector threads time to start or end before the live ones are counted.
        Thread.sleep(200);
        return Thread.getAllStackTraces().keySet().stream().filter(FatalHangDetector.class::isInstance).count();
    }

    @Test
    public void hungMainThreadIsStoredAndSentOnce() throws Exception {
        post("features", "fetched");
        // 3500 ms of answering covers at least one full round, which must report nothing.
        answer(FatalHangDetector.THRESHOLD_MILLIS + 500);
        assertEquals(0, received.size());
        blockMainThread();
        assertEquals(1, received.size());
        // The stack is the test thread's, which is sitting in blockMainThread.
        assertTrue(received.get(0).contains(".blockMainThread("));
        assertEquals(0, storedHangs());
    }

    @Test
    public void featuresEventWithFeatureOffStopsDetectionAndClearsHangs() throws Exception {
        post("features", "fetched");
        INSTANCE.getStore().save(new FatalHang(1, "trace"), INSTANCE.getContext());
        availableFeatures.clear();
        post("features", "updated");
        // Once fatal hangs are unavailable, a features event must end detection and empty the
        // store.
        assertEquals(0, detectors());
        assertEquals(0, storedHangs());
    }

    @Test
    public void networkActivationSendsStoredHangsOnlyWithFeatureOn() throws Exception {
        INSTANCE.getStore().save(new FatalHang(1, "trace"), INSTANCE.getContext());
        enabledFeatures.clear();
        post("network", "activated");
        assertEquals(1, storedHangs());
        enabledFeatures.add(CRASH_REPORTING);
        post("network", "activated");
        assertEquals("[Fatal hang at 1\ntrace]", received.toString());
        assertEquals(0, storedHangs());
    }

    @Test
    public void sleepStopsDetectionWakeRestartsItAndStopEndsEvents() throws Exception {
        startedActivitiesCount = 0;
        post("features", "fetched");
        // With no started activity, a features event starts no detector.
        assertEquals(0, detectors());
        startedActivitiesCount = 1;
        plugin.wake();
        plugin.wake();
        assertEquals(1, detectors());
        plugin.sleep();
        assertEquals(0, detectors());
        plugin.stop();
        post("features", "fetched");
        // After stop, events are ignored, but wake still starts a detector.
        assertEquals(0, detectors());
        plugin.wake();
        assertEquals(1, detectors());
    }
}
