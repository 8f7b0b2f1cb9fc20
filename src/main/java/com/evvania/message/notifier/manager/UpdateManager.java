package com.evvania.message.notifier.manager;

import com.evvania.message.notifier.service.Trackings;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * What the update jobs share: the update server, the install folder, the folder that updates go
 * into and the updater that the install ships.
 */
public class UpdateManager {

    private static final UpdateManager INSTANCE = new UpdateManager();

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public String getUpdateServerUrl() {
        return Trackings.getAPIUrl() + "/update";
    }

    public File getInstallFolder() {
        try {
            return new File(new URL(System.getProperty("osgi.install.area")).getPath());
        } catch (MalformedURLException e) {
            throw new IllegalStateException("No install folder", e);
        }
    }

    public File getUpdateFolder() {
        return new File(getInstallFolder(), "update");
    }

    public File getUpdater() {
        return new File(getInstallFolder(), "updater");
    }
}
