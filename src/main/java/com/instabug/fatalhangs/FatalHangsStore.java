/*
 * Persists hangs in the private preferences file "fatal_hangs", keyed by the hang time in
 * milliseconds as text, so two hangs in the same millisecond keep only the later trace. Writes use
 * commit, so they are on disk when the call returns. sync takes its context from ServiceLocator
 * instead of from the caller.
 */
package com.instabug.fatalhangs;

import android.content.Context;
import android.content.SharedPreferences;

import com.instabug.fatalhangs.di.ServiceLocator;
import com.instabug.fatalhangs.model.FatalHang;
import com.instabug.library.ReportingServer;

import java.util.Map;

/**
 * Keeps fatal hangs in the app's shared preferences, each stack trace under its time.
 */
public final class FatalHangsStore {
    public void save(FatalHang fatalHang, Context context) {
        preferences(context).edit().putString(String.valueOf(fatalHang.time()), fatalHang.stackTrace()).commit();
    }

    public void clear(Context context) {
        preferences(context).edit().clear().commit();
    }

    // Sends each hang and drops those that the reporting server accepts.
    public void sync() {
        SharedPreferences preferences = preferences(ServiceLocator.INSTANCE.getContext());
        for (Map.Entry<String, ?> hang : preferences.getAll().entrySet()) {
            // When send returns false the entry stays stored and is offered again on the next
            // sync.
            if (ReportingServer.send("Fatal hang at " + hang.getKey() + "\n" + hang.getValue())) {
                preferences.edit().remove(hang.getKey()).commit();
            }
        }
    }

    /**
     * Package-private so tests count stored hangs in this same file.
     */
    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("fatal_hangs", Context.MODE_PRIVATE);
    }
}
