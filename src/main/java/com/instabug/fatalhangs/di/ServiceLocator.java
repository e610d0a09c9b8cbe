/*
 * Gives the plug-in its context, store, detector threads and executor. The executor has exactly
 * one thread, so tasks run one at a time in submission order, and tests wait for earlier work by
 * waiting on an empty task. Each getStore or getSyncManager call builds a new, stateless
 * FatalHangsStore, and createDetector returns a thread that has not been started.
 */
package com.instabug.fatalhangs.di;

import android.content.Context;

import com.instabug.fatalhangs.FatalHangDetector;
import com.instabug.fatalhangs.FatalHangsStore;
import com.instabug.fatalhangs.model.FatalHang;
import com.instabug.library.Instabug;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public final class ServiceLocator {
    public static final ServiceLocator INSTANCE = new ServiceLocator();

    private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

    public Context getContext() {
        return Instabug.getApplicationContext();
    }

    public Thread createDetector(Function1<FatalHang, Unit> callback) {
        return new FatalHangDetector(callback);
    }

    public FatalHangsStore getStore() {
        return new FatalHangsStore();
    }

    public FatalHangsStore getSyncManager() {
        return getStore();
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }
}
