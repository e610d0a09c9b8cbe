/*
 * Watches the main thread from its own thread. Each round posts a latch countdown to the main
 * looper and sleeps for the threshold. If the countdown has not run by then, the callback gets a
 * FatalHang with the current time and the main thread's stack, one frame per line. The thread then
 * waits for that countdown, so one hang is reported only once; an interrupt ends the loop.
 */
package com.instabug.fatalhangs;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.instabug.fatalhangs.model.FatalHang;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.concurrent.CountDownLatch;

/**
 * Reports each fatal hang of the main thread once, until interrupted.
 */
public final class FatalHangDetector extends Thread {
    static final long THRESHOLD_MILLIS = 3000;

    private final Function1<FatalHang, Unit> callback;

    public FatalHangDetector(Function1<FatalHang, Unit> callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Looper mainLooper = Looper.getMainLooper();
        try {
            while (true) {
                CountDownLatch answered = new CountDownLatch(1);
                new Handler(mainLooper).post(answered::countDown);
                // A hang that begins just after this round's post was answered is caught at the
                // next round's check, up to twice the threshold (6000 ms) later.
                sleep(THRESHOLD_MILLIS);
                if (answered.getCount() > 0) {
                    callback.invoke(new FatalHang(System.currentTimeMillis(), TextUtils.join("\n", mainLooper.getThread().getStackTrace())));
                    answered.await();
                }
            }
        } catch (InterruptedException e) {
            // Detection ends.
        }
    }
}
