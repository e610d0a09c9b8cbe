// Stand-in for the host SDK.
package com.instabug.library.core.plugin;

/**
 * Empty here, while the SDK's Plugin declares lifecycle methods for plugins.
 */
public abstract class Plugin {
}
