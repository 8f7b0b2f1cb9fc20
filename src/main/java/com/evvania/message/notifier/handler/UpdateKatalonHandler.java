/*
 * Runs an update as a chain of background work. A job checks for a newer version, a second job
 * downloads it, and a separate thread then cleans up and starts the external updater. After that
 * the user is asked on the UI thread whether to quit so the update can finish. A non-OK result
 * from either job, or a failed launch, ends the chain without a message, while any other outcome
 * of a successful check shows an error dialog.
 */
package com.evvania.message.notifier.handler;

import com.katalon.platform.api.service.ApplicationManager;
import com.katalon.platform.api.ui.UISynchronizeService;
import com.evvania.message.notifier.jobs.CheckForUpdatesJob;
import com.evvania.message.notifier.jobs.DownloadUpdateJob;
import com.evvania.message.notifier.jobs.UpdateLauncher;
import com.evvania.message.notifier.utiil.CleanerUtil;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

public class UpdateKatalonHandler {
    
    /**
     * Looked up on each call; the job listeners below run off the UI thread and reach dialogs only
     * through this service.
     */
    private UISynchronizeService getUiService() {
        return (UISynchronizeService) ApplicationManager.getInstance()
                .getUIServiceManager()
                .getService(UISynchronizeService.class);
    }
    
    public void update() {
        CheckForUpdatesJob job = new CheckForUpdatesJob();
        // A non-user job is not shown in a progress dialog.
        job.setUser(false);
        job.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                // A failed or cancelled check returns here with no message to the user.
                if (!job.getResult().isOK()) {
                    return;
                }
                final CheckForUpdatesJob.CheckForUpdateResult newUpdateResult = job.getUpdateResult();
                // Only NEW_UPDATE_FOUND continues to the download; every other result falls to the
                // error dialog.
                switch (newUpdateResult.getUpdateResult()) {
                    case NEW_UPDATE_FOUND:
                        DownloadUpdateJob updateJob = new DownloadUpdateJob(newUpdateResult);
                        updateJob.setUser(false);
                        updateJob.addJobChangeListener(new JobChangeAdapter() {
                            @Override
                            public void done(IJobChangeEvent event) {
                                // A failed or cancelled download ends silently, before any cleanup
                                // or launch.
                                if (!event.getResult().isOK()) {
                                    return;
                                }
                                try {
                                    // Read before the thread starts; an exception here is caught
                                    // by the outer catch and printed.
                                    String latestVersion = newUpdateResult.getLatestVersionInfo()
                                            .getLatestVersion();

                                    // Cleanup and the updater launch run on their own thread. As
                                    // a daemon thread it does not keep the JVM alive. The confirm
                                    // prompt waits for it and, like a failed download, a failed
                                    // launch ends silently.
                                    boolean[] launched = new boolean[1];
                                    // launched is a one-element array because the lambda can only
                                    // capture effectively final locals, and the array lets the
                                    // thread report a successful launch back.
                                    Thread t = new Thread(() -> {
                                        try {
                                            CleanerUtil.cleanup();
                                            
                                            UpdateLauncher updaterLauncher = new UpdateLauncher(latestVersion,
                                                    newUpdateResult.getCurrentAppInfo().getVersion());
                                            updaterLauncher.startUpdaterLauncher();
                                            launched[0] = true;

                                        } catch (Exception ex) {
                                            System.out.println(ExceptionUtils.getFullStackTrace(ex));
                                        }
                                    });
                                    t.setDaemon(true);
                                    t.start();
                                    // Blocks the job's listener thread until cleanup and launch
                                    // finish; returning from join also makes the thread's write to
                                    // launched[0] visible here.
                                    t.join();
                                    if (!launched[0]) {
                                        return;
                                    }
                                    // syncExec runs the prompt on the UI thread, which
                                    // MessageDialog requires, and waits for the user's answer.
                                    getUiService().syncExec(() -> {
                                        boolean doClose = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
                                            "Latest version is ready",
                                            "You need to close Katalon Studio to finish the updating process, close now ?");
                                        // If the user declines, the application keeps running and
                                        // the updater started above is not stopped.
                                        if (doClose) {
                                            try {
                                                // Quits by command id through the active window's
                                                // handler service; command failures are printed and
                                                // the application stays open.
                                                PlatformUI.getWorkbench()
                                                        .getActiveWorkbenchWindow()
                                                        .getService(IHandlerService.class)
                                                        .executeCommand("com.evvania.katalon.composer.quit", null);
                                            } catch (ExecutionException | NotDefinedException | NotEnabledException
                                                    | NotHandledException e) {
                                                System.out.println(ExceptionUtils.getFullStackTrace(e));
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    System.out.println(ExceptionUtils.getFullStackTrace(e));
                                }
                            }
                        });
                        // Runs after the check has finished, from that job's listener.
                        updateJob.schedule();
                        break;
                    default:
                        // syncExec is needed because this listener runs on a job thread, not the
                        // UI thread.
                        getUiService().syncExec(() -> MessageDialog
                            .openError(Display.getDefault().getActiveShell(),
                                "Something went wrong", 
                                "Auto-updating failed, please visit our website to download the latest version"));
                        break;
                }
            }
        });
        // The listener is attached before scheduling, so the done notification cannot be missed.
        job.schedule();
    }

}
