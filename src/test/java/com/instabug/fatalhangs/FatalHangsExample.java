/*
 * Lets the main looper answer for a second, then hangs the main thread past the threshold and
 * prints what the server got and how many hangs remain stored.
 */
package com.instabug.fatalhangs;

import com.instabug.library.ReportingServer;

import org.junit.Test;

/**
 * The host's part: setUp() starts the plug-in, and tearDown() sleeps and stops it.
 */
public class FatalHangsExample extends FatalHangsPluginTest {
    @Test
    public void run() throws Exception {
        post("features", "fetched");
        answer(1000);
        blockMainThread();
        System.out.println("The reporting server received: " + ReportingServer.received);
        System.out.println("Hangs still stored: " + storedHangs());
    }
}
