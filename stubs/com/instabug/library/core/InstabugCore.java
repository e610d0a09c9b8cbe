// Stand-in for the host SDK.
package com.instabug.library.core;

import com.instabug.library.Feature;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class InstabugCore {
    public static final Set<Feature> enabledFeatures = ConcurrentHashMap.newKeySet();

    public static final Set<Feature> availableFeatures = ConcurrentHashMap.newKeySet();

    public static volatile int startedActivitiesCount;

    public static boolean isFeatureEnabled(Feature feature) {
        return enabledFeatures.contains(feature);
    }

    public static boolean isFeatureAvailable(Feature feature) {
        return availableFeatures.contains(feature);
    }

    public static int getStartedActivitiesCount() {
        return startedActivitiesCount;
    }
}
