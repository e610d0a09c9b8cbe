// Stand-in for the host SDK.
package com.instabug.library;

import android.app.ActivityThread;
import android.content.Context;

public final class Instabug {
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
