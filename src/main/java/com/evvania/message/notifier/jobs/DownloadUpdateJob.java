package com.evvania.message.notifier.jobs;

import com.evvania.message.notifier.utiil.ExtractUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Downloads the latest version's archive into the update folder and unpacks it there, in a folder
 * named after the version. Any failure ends the job with an error status.
 */
public class DownloadUpdateJob extends Job implements UpdateComponent {

    private final CheckForUpdatesJob.CheckForUpdateResult checkResult;

    public DownloadUpdateJob(CheckForUpdatesJob.CheckForUpdateResult checkResult) {
        super("Download update");
        this.checkResult = checkResult;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        String version = checkResult.getLatestVersionInfo().getLatestVersion();
        File archive = new File(getUpdateManager().getUpdateFolder(), version + ExtractUtils.TAR_EXT);
        try (InputStream in = new URL(getUpdateManager().getUpdateServerUrl() + "/" + archive.getName()).openStream()) {
            FileUtils.copyInputStreamToFile(in, archive);
            ExtractUtils.extract(archive, new File(archive.getParentFile(), version));
            return Status.OK_STATUS;
        } catch (Exception e) {
            return new Status(IStatus.ERROR, "com.evvania.message.notifier", "The download failed", e);
        }
    }
}
