// Stand-in for the host's platform API: a plug-in's descriptor registers one of these with the host.
package com.katalon.platform.api.extension;

import com.katalon.platform.api.Plugin;

public interface PluginActivationListener {

    void afterActivation(Plugin plugin);

    void beforeDeactivation(Plugin plugin);
}
