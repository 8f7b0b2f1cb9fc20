/*
 * Fetches the update server's /latest JSON as a LatestVersionInfo through Gson, reads the running
 * version through VersionUtil, and keeps a CheckForUpdateResult that getUpdateResult returns
 * afterwards. isNewer picks between the two result values by comparing the dot-separated versions
 * as numbers. Callers should join the job and check its status first. The result is assigned
 * inside the try, so a failure while fetching or parsing leaves it at its earlier value, which is
 * null on a fresh job.
 */
package com.evvania.message.notifier.jobs;

import com.evvania.message.notifier.models.ApplicationInfo;
import com.evvania.message.notifier.models.LatestVersionInfo;
import com.evvania.message.notifier.utiil.VersionUtil;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Asks the update server for its latest version and compares it with the running one. A server that
 * can't be reached or answers badly ends the job with an error status.
 */
public class CheckForUpdatesJob extends Job implements UpdateComponent {

    private CheckForUpdateResult updateResult;

    public CheckForUpdatesJob() {
        super("Check for updates");
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        try (Reader reader = new InputStreamReader(
                new URL(getUpdateManager().getUpdateServerUrl() + "/latest").openStream(), StandardCharsets.UTF_8)) {
            LatestVersionInfo latest = new Gson().fromJson(reader, LatestVersionInfo.class);
            ApplicationInfo current = VersionUtil.getCurrentVersion();
            // An empty response makes Gson give null, and a missing field or a missing install
            // version gives a null string; each of these throws a NullPointerException that the
            // catch turns into the error status.
            updateResult = new CheckForUpdateResult(isNewer(latest.getLatestVersion(), current.getVersion())
                    ? UpdateResultValue.NEW_UPDATE_FOUND : UpdateResultValue.UP_TO_DATE, latest, current);
            return Status.OK_STATUS;
        } catch (Exception e) {
            return new Status(IStatus.ERROR, "com.evvania.message.notifier", "The update check failed", e);
        }
    }

    /**
     * Compares part by part as numbers; a missing part counts as 0.
     */
    private static boolean isNewer(String latest, String current) {
        // Comparing "6.10.0" with "6.3.3" gives 6 = 6, then 10 > 3, so it is newer; a string
        // comparison would put "10" before "3".
        String[] latestParts = latest.split("\\.");
        String[] currentParts = current.split("\\.");
        // Runs to the longer length, so "6.3" against "6.3.3" compares 0 with 3 in the last step
        // and is not newer; equal versions reach false.
        for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
            int compared = Integer.compare(part(latestParts, i), part(currentParts, i));
            if (compared != 0) {
                return compared > 0;
            }
        }
        return false;
    }

    private static int part(String[] parts, int index) {
        // A part that isn't a number, such as "0-beta" or the empty middle part of "6..3", makes
        // parseInt throw, and run reports that as an error.
        return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
    }

    public CheckForUpdateResult getUpdateResult() {
        return updateResult;
    }

    public enum UpdateResultValue {
        NEW_UPDATE_FOUND, UP_TO_DATE
    }

    public static class CheckForUpdateResult {

        private final UpdateResultValue updateResult;

        private final LatestVersionInfo latestVersionInfo;

        private final ApplicationInfo currentAppInfo;

        public CheckForUpdateResult(UpdateResultValue updateResult, LatestVersionInfo latestVersionInfo,
                ApplicationInfo currentAppInfo) {
            this.updateResult = updateResult;
            this.latestVersionInfo = latestVersionInfo;
            this.currentAppInfo = currentAppInfo;
        }

        public UpdateResultValue getUpdateResult() {
            return updateResult;
        }

        public LatestVersionInfo getLatestVersionInfo() {
            return latestVersionInfo;
        }

        public ApplicationInfo getCurrentAppInfo() {
            return currentAppInfo;
        }
    }
}
