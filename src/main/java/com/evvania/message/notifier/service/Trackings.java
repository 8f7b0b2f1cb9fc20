/*
 * Sends usage events to a remote HTTP API in the background. Each public track method passes a
 * fixed action name to postEventWithAction, which queues a task on a shared thread pool. That task
 * builds a JSON payload from the stored email and the current version, then hands it through post
 * to invoke. invoke opens a connection to the API base URL plus a path, routed through a proxy
 * chosen from the application's proxy preference, then writes the body and reads the reply.
 * Failures are printed to standard output and never reach the caller of a track method.
 */
package com.evvania.message.notifier.service;

import com.google.gson.JsonObject;
import com.katalon.platform.api.network.ApplicationProxyPreference;
import com.katalon.platform.api.util.ProxyUtils;
import com.evvania.message.notifier.models.ApplicationInfo;
import com.evvania.message.notifier.utiil.VersionUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class Trackings {
    private static final String PRODUCTION_URL_API = "https://update.vendor.example/api";

    private static final String POST = "POST";

    private static final String HTTP = "http";

    /**
     * Ten threads at most, and the queue is unbounded, so extra events wait instead of being
     * rejected; the constructor also lets these core threads time out.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 10, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());

    public Trackings() {
        // Senders idle for a minute end, so no thread outlives its events for long.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * The system property notifier.api.url points the vendor's API elsewhere.
     */
    public static String getAPIUrl() {
        return System.getProperty("notifier.api.url", PRODUCTION_URL_API);
    }

    /**
     * The preference's proxy option decides the route: USE_SYSTEM builds a proxy from the stored
     * server fields, and every other option defers to the platform's application proxy. valueOf
     * throws IllegalArgumentException for an option name that matches no constant.
     */
    protected Proxy getProxy() throws URISyntaxException, IOException {
        ApplicationProxyPreference.ProxyInformation proxyInfo = ApplicationProxyPreference.getProxyInformation();
        if (proxyInfo == null) {
            throw new IllegalArgumentException("proxyInfo cannot be null");
        }
 
        ApplicationProxyPreference.ProxyOption proxyOption = ApplicationProxyPreference.ProxyOption
                .valueOf(proxyInfo.getProxyOption());
        switch (proxyOption) {
        case USE_SYSTEM:
            return getSystemProxy(proxyInfo);
        default:
            return ProxyUtils.getApplicationProxy();
        }
    }

    /**
     * Maps the stored server type to a Proxy: SOCKS gives a SOCKS proxy, and HTTP and HTTPS both
     * give an HTTP proxy. Any other type string means a direct connection.
     */
    private Proxy getSystemProxy(ApplicationProxyPreference.ProxyInformation proxyInfo) throws IOException {
        Proxy proxy = Proxy.NO_PROXY;
        try {
            switch (proxyInfo.getProxyServerType()) {
            case "SOCKS":
                return new Proxy(Proxy.Type.SOCKS,
                        new InetSocketAddress(proxyInfo.getProxyServerAddress(), proxyInfo.getProxyServerPort()));
            case "HTTP":
            case "HTTPS":
                return new Proxy(Proxy.Type.HTTP,
                        new InetSocketAddress(proxyInfo.getProxyServerAddress(), proxyInfo.getProxyServerPort()));
            default:
                return Proxy.NO_PROXY;
            }
        } catch (IllegalArgumentException | SecurityException ex) {
            throw new IOException(ex);
        }
    }

    public void trackRetiringDialogClosed() throws IOException, GeneralSecurityException {
        postEventWithAction("retiringDialogClosed");
    }

    public void trackGetLatestFreeVersion() throws IOException, GeneralSecurityException {
        postEventWithAction("getLatestVersion");
    }
    
    public void trackRetiringDialogOpened() throws IOException, GeneralSecurityException {
        postEventWithAction("retiringDialogOpened");
    }
    
    public void trackExploreEnterprisePlans() throws IOException, GeneralSecurityException { 
        postEventWithAction("exploreEnterprisePlans");
    }
    
    /**
     * Returns as soon as the task is queued, so the declared exceptions are not thrown from here.
     * The email and version are read on the pool thread when the task runs, not when this method
     * is called.
     */
    private void postEventWithAction(String action) throws IOException, GeneralSecurityException { 
        executor.submit(() -> {
            try {
                JsonObject payload = new JsonObject();
                String email = ApplicationInfo.getAppProperty("email");
                String ksVersion = VersionUtil.getCurrentVersion().getVersion();
                // A null or empty email is sent as "anonymous", so every event carries a userId.
                payload.addProperty("userId", StringUtils.isEmpty(email) ? "anonymous" : email);
                payload.addProperty("event", "Katalon Studio Used");
                JsonObject properties = new JsonObject(); 
                properties.addProperty("action", action);
                properties.addProperty("ks_version", StringUtils.isEmpty(ksVersion) ? "" : ksVersion);
                payload.add("properties", properties); 
                post(payload.toString());
            } catch (IOException | GeneralSecurityException e) {
                System.out.print(ExceptionUtils.getStackTrace(e));
            }
        });
    }
    
    /**
     * For example, the payload goes to getAPIUrl() + "/product/usage", which is the default base
     * unless the system property overrides it.
     */
    private String post(String payload) throws IOException, GeneralSecurityException {
        return post("/product/usage", payload);
    }

    private String post(String function, String jsonData) throws IOException, GeneralSecurityException {
        return invoke(POST, function, jsonData);
    }

    private HttpURLConnection createConnection(String method, String urlString, Proxy proxy)
            throws IOException, GeneralSecurityException {
        URL url = new URL(urlString);
        HttpURLConnection conn = null;

        if (HTTP.equals(url.getProtocol())) {
            // The given proxy decides the route; Proxy.NO_PROXY connects directly.
            conn = (HttpURLConnection) url.openConnection(proxy);
        } else {
            // Uses the platform's default certificate and hostname checks
            conn = (HttpsURLConnection) url.openConnection(proxy);
        }

        conn.setRequestMethod(method);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setUseCaches(false);
        // Output must be enabled before sendAndReceiveData calls getOutputStream to write the
        // body.
        conn.setDoOutput(true);
        return conn;
    }

    /**
     * Any exception, including a failed proxy lookup, is printed and turned into an empty string.
     * The finally block disconnects whether or not the send succeeded.
     */
    private String invoke(String method, String function, String jsonData) throws IOException,
            GeneralSecurityException {
        HttpURLConnection conn = null;
        try {
            conn = createConnection(method, getAPIUrl() + function, getProxy());
            return sendAndReceiveData(conn, jsonData);
        } catch (Exception ex) {
            System.out.print(ExceptionUtils.getStackTrace(ex));
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The body is written only when it is non-empty. getResponseCode then waits for the server's
     * reply.
     */
    private String sendAndReceiveData(HttpURLConnection conn, String sendingData) throws IOException {
        if (StringUtils.isNotEmpty(sendingData)) {
            try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                wr.writeBytes(sendingData);
            }
        }

        String receivedData = "";
        int responseCode = conn.getResponseCode();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                responseCode >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream()))) {
            StringBuilder data = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                data.append(line);
                // Lines are joined with carriage returns, and trim drops the last one. For
                // example, a reply of "a\nb\n" is returned as "a\rb".
                data.append('\r');
            }
            receivedData = data.toString().trim();
        }
        return receivedData;
    }
}
