// Stand-in for the host's platform API: the application's own proxy setting (MANUAL_CONFIG) as a Proxy.
package com.katalon.platform.api.util;

import com.katalon.platform.api.network.ApplicationProxyPreference;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class ProxyUtils {

    public static Proxy getApplicationProxy() {
        ApplicationProxyPreference.ProxyInformation info = ApplicationProxyPreference.getProxyInformation();
        if (!ApplicationProxyPreference.ProxyOption.MANUAL_CONFIG.name().equals(info.getProxyOption())) {
            return Proxy.NO_PROXY;
        }
        Proxy.Type type = "SOCKS".equals(info.getProxyServerType()) ? Proxy.Type.SOCKS : Proxy.Type.HTTP;
        return new Proxy(type, new InetSocketAddress(info.getProxyServerAddress(), info.getProxyServerPort()));
    }
}
