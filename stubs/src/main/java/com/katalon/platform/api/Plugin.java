// Stand-in for the host's platform API: the plug-in that the host hands to its listeners.
package com.katalon.platform.api;

public interface Plugin {
}
