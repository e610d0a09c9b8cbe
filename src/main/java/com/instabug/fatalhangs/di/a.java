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

/**
 * Creates the plug-in's parts.
 */
public final class a {
    public static final a a = new a();

    private final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

    public Context a() {
        return Instabug.getApplicationContext();
    }

    public Thread a(Function1<FatalHang, Unit> callback) {
        return new FatalHangDetector(callback);
    }

    public FatalHangsStore b() {
        return new FatalHangsStore();
    }

    public FatalHangsStore c() {
        return b();
    }

    public ThreadPoolExecutor d() {
        return executor;
    }
}
