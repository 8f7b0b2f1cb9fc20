package com.evvania.message.notifier.models;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * The running application's version, and the properties that the host stores in app.properties in
 * its configuration area.
 */
public class ApplicationInfo {

    private final String version;

    public ApplicationInfo(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public static String getAppProperty(String key) {
        return read("osgi.configuration.area", "app.properties").getProperty(key);
    }

    /**
     * Reads a properties file in the folder that the URL in the given system property names. A
     * missing folder or file gives no properties.
     */
    public static Properties read(String areaProperty, String fileName) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(
                new File(new URL(System.getProperty(areaProperty)).getPath(), fileName))) {
            properties.load(in);
        } catch (IOException e) {
            // Nothing stored.
        }
        return properties;
    }
}
