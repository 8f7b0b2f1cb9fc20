package com.evvania.message.notifier.utiil;

import com.evvania.message.notifier.models.ApplicationInfo;

public class VersionUtil {

    /**
     * The version that the install folder's .eclipseproduct records.
     */
    public static ApplicationInfo getCurrentVersion() {
        return new ApplicationInfo(ApplicationInfo.read("osgi.install.area", ".eclipseproduct").getProperty("version"));
    }
}
