// Stand-in for the host SDK.
package com.instabug.library;

public enum Feature {
    CRASH_REPORTING, FATAL_HANGS
}
