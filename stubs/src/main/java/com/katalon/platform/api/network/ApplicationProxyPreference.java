// Stand-in for the host's platform API: the proxy preferences, which the host stand-in keeps as the
// Java system properties proxy.option, proxy.type, proxy.address and proxy.port.
package com.katalon.platform.api.network;

public class ApplicationProxyPreference {

    public enum ProxyOption {
        NO_PROXY, USE_SYSTEM, MANUAL_CONFIG
    }

    public static ProxyInformation getProxyInformation() {
        return new ProxyInformation();
    }

    public static class ProxyInformation {

        public String getProxyOption() {
            return System.getProperty("proxy.option", ProxyOption.NO_PROXY.name());
        }

        public String getProxyServerType() {
            return System.getProperty("proxy.type", "");
        }

        public String getProxyServerAddress() {
            return System.getProperty("proxy.address", "");
        }

        public int getProxyServerPort() {
            return Integer.getInteger("proxy.port", 0);
        }
    }
}
