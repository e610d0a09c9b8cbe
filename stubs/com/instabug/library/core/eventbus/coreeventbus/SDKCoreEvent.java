// Stand-in for the host SDK.
package com.instabug.library.core.eventbus.coreeventbus;

public record SDKCoreEvent(String getType, String getValue) {
}
