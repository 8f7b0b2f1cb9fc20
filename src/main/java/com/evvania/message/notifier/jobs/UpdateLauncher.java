package com.evvania.message.notifier.jobs;

import com.evvania.message.notifier.manager.UpdateManager;

import java.io.File;
import java.io.IOException;

public class UpdateLauncher implements UpdateComponent {

    private final String latestVersion;

    private final String currentVersion;

    public UpdateLauncher(String latestVersion, String currentVersion) {
        this.latestVersion = latestVersion;
        this.currentVersion = currentVersion;
    }

    /**
     * Starts the updater as its own process. It waits for this process to end, then puts the
     * unpacked latest version in place of the install folder's files.
     */
    public void startUpdaterLauncher() throws IOException {
        UpdateManager manager = getUpdateManager();
        new ProcessBuilder(manager.getUpdater().getPath(), String.valueOf(ProcessHandle.current().pid()),
                new File(manager.getUpdateFolder(), latestVersion).getPath(), manager.getInstallFolder().getPath(),
                currentVersion, latestVersion).inheritIO().start();
    }
}
