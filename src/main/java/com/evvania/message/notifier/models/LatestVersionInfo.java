package com.evvania.message.notifier.models;

/**
 * The update server's answer to the update check.
 */
public class LatestVersionInfo {

    private String latestVersion;

    public String getLatestVersion() {
        return latestVersion;
    }
}
