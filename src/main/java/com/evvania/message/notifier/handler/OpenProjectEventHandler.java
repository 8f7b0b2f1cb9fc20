package com.evvania.message.notifier.handler;

import com.katalon.platform.api.service.ApplicationManager;
import com.katalon.platform.api.ui.UISynchronizeService;
import com.evvania.message.notifier.dialog.DeprecatingVersionDialog;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Shows the retirement dialog on each PROJECT/OPENED event. It is also shown every two hours when
 * scheduled.
 */
public class OpenProjectEventHandler implements EventHandler {

    @Override
    public void handleEvent(Event event) {
        showDeprecatingDialog();
    }
    
    private void showDeprecatingDialog() {
        // syncExec blocks the calling thread, either the event thread or the scheduler thread,
        // until the blocking dialog is closed.
        getUISynchronizeService().syncExec(() -> {
            DeprecatingVersionDialog dialog = new DeprecatingVersionDialog(Display.getDefault().getActiveShell());
            dialog.setBlockOnOpen(true);
            dialog.open();
        });
    }
    
    private UISynchronizeService getUISynchronizeService() {
        return (UISynchronizeService) ApplicationManager.getInstance()
            .getUIServiceManager()
            .getService(UISynchronizeService.class);
    }
    
    /**
     * The first run is immediate. With one thread and a blocking run, a dialog left open past two
     * hours delays the next run instead of overlapping it. The caller cancels the returned future
     * to stop repeats, which also ends the thread.
     */
    public ScheduledFuture<?> scheduleOpenDeprecatingDialogAtFixedRate() {
        ScheduledThreadPoolExecutor scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
        scheduledExecutorService.setContinueExistingPeriodicTasksAfterShutdownPolicy(true);
        scheduledExecutorService.setRemoveOnCancelPolicy(true);
        Runnable showDialogTask = new Runnable() {
            public void run() {
                showDeprecatingDialog();
            }
        };
        ScheduledFuture<?> scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(showDialogTask, 
                0L, 2L, TimeUnit.HOURS);
        // Shut down with the repeats kept, the executor ends once the future is cancelled.
        scheduledExecutorService.shutdown();
        return scheduledFuture;
    }

}
