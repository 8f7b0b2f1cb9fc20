package com.evvania.message.notifier;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.VendorServer;

/**
 * What the host keeps for the plug-in (an install folder with version 6.3.3, the stored email) and
 * the vendor's server stand-in, offering the given version.
 */
public class Fixture {

    public static VendorServer start(File folder, String offered, String email) throws IOException {
        Files.writeString(new File(folder, ".eclipseproduct").toPath(), "version=6.3.3\n");
        if (email != null) {
            Files.writeString(new File(folder, "app.properties").toPath(), "email=" + email + "\n");
        }
        System.setProperty("osgi.install.area", folder.toURI().toString());
        System.setProperty("osgi.configuration.area", folder.toURI().toString());
        return server(offered);
    }

    public static VendorServer server(String offered) throws IOException {
        VendorServer server = new VendorServer(0, offered, Paths.get("stubs/release"));
        System.setProperty("notifier.api.url", server.getApiUrl());
        return server;
    }

    /**
     * Waits up to ten seconds for the given number of events with the action, and counts them.
     */
    public static long await(VendorServer server, String action, int count) throws InterruptedException {
        for (int i = 0; i < 100 && count(server, action) < count; i++) {
            Thread.sleep(100);
        }
        return count(server, action);
    }

    private static long count(VendorServer server, String action) {
        return server.events.stream().filter(event -> event.contains("\"action\":\"" + action + "\"")).count();
    }
}
