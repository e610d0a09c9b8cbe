// Stand-in for the host SDK.
package com.instabug.library.util;

public final class InstabugSDKLogger {
    /**
     * Prints to standard output; the SDK logs to Logcat.
     */
    public static void v(String tag, String message) {
        System.out.println(tag + ": " + message);
    }
}
