// Stand-in for the host SDK: its reporting server keeps what it receives.
package com.instabug.library;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReportingServer {
    public static final List<String> received = new CopyOnWriteArrayList<>();

    public static boolean send(String report) {
        return received.add(report);
    }
}
