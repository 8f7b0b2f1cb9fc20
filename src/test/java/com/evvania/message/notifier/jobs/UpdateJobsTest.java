package com.evvania.message.notifier.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvania.message.notifier.Fixture;

import java.nio.file.Files;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void newerVersionIsDownloadedAndUnpacked() throws Exception {
        // 6.10.0 counts as newer only because the parts are compared as numbers (10 > 3).
        Fixture.start(tmp.getRoot(), "6.10.0", null);
        CheckForUpdatesJob check = run(new CheckForUpdatesJob());
        assertEquals(CheckForUpdatesJob.UpdateResultValue.NEW_UPDATE_FOUND, check.getUpdateResult().getUpdateResult());
        assertTrue(run(new DownloadUpdateJob(check.getUpdateResult())).getResult().isOK());
        assertEquals("version=6.10.0\n",
                Files.readString(tmp.getRoot().toPath().resolve("update/6.10.0/.eclipseproduct")));
    }

    @Test
    public void nothingNewerIsAnotherResult() throws Exception {
        // "6.3" is padded to 6.3.0, which is below 6.3.3, so the check succeeds with UP_TO_DATE.
        Fixture.start(tmp.getRoot(), "6.3", null);
        CheckForUpdatesJob check = run(new CheckForUpdatesJob());
        assertTrue(check.getResult().isOK());
        assertEquals(CheckForUpdatesJob.UpdateResultValue.UP_TO_DATE, check.getUpdateResult().getUpdateResult());
    }

    @Test
    public void serverDownIsNotOk() throws Exception {
        // The server is stopped at once, so the check's connection fails.
        Fixture.start(tmp.getRoot(), "7.0.0", null).stop();
        assertFalse(run(new CheckForUpdatesJob()).getResult().isOK());
    }

    private static <T extends Job> T run(T job) throws InterruptedException {
        job.schedule();
        job.join();
        return job;
    }
}
