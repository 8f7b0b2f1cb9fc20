package com.evvania.message.notifier.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evvania.message.notifier.Fixture;
import com.katalon.platform.api.service.ApplicationManager;
import com.katalon.platform.api.ui.UISynchronizeService;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.VendorServer;

public class DeprecatingVersionDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Display display = Display.getDefault();

    @Test
    public void takingTheRisksReportsAndCloses() throws Exception {
        VendorServer server = Fixture.start(tmp.getRoot(), "7.0.0", null);
        DeprecatingVersionDialog dialog = open();
        // Masks the shell style with CLOSE and RESIZE; 0 means the dialog has neither a close
        // button nor resizable edges.
        assertEquals(0, dialog.getShell().getStyle() & (SWT.CLOSE | SWT.RESIZE));
        click(dialog.getShell(), "I\u2019ll take my risks");
        assertNull(dialog.getShell());
        assertEquals(1, Fixture.await(server, "exploreEnterprisePlans", 1));
        assertEquals(1, Fixture.await(server, "retiringDialogClosed", 1));
    }

    @Test
    public void freeUpgradeStartsTheUpdateAndReports() throws Exception {
        VendorServer server = Fixture.start(tmp.getRoot(), "6.3.3", null);
        DeprecatingVersionDialog dialog = open();
        click(dialog.getShell(), "Free upgrade now");
        assertNull(dialog.getShell());
        assertEquals(1, Fixture.await(server, "getLatestVersion", 1));
        // Nothing newer is offered, so the update ends in its error dialog: close it once it shows.
        boolean[] errorShown = new boolean[1];
        // Re-arms itself every 100 ms, because the error dialog appears only after the update
        // check answers. timerExec runs on the UI thread, so the shells can be read and closed
        // there while spinUntil pumps events.
        display.timerExec(100, new Runnable() {
            public void run() {
                Arrays.stream(display.getShells()).filter(shell -> "Something went wrong".equals(shell.getText()))
                        .forEach(shell -> {
                            errorShown[0] = true;
                            shell.close();
                        });
                display.timerExec(100, this);
            }
        });
        spinUntil(() -> errorShown[0]);
    }

    private DeprecatingVersionDialog open() {
        ApplicationManager.getInstance().getUIServiceManager()
                .register(UISynchronizeService.class, new UISynchronizeService());
        DeprecatingVersionDialog dialog = new DeprecatingVersionDialog(null);
        // Without this, JFace's open() would run the dialog's own event loop and return only once
        // the dialog closed.
        dialog.setBlockOnOpen(false);
        dialog.open();
        return dialog;
    }

    /**
     * Pumps the display until done holds or ten seconds pass, sleeping while no event waits, then
     * fails the test if done still doesn't hold.
     */
    private void spinUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        assertEquals(true, done.getAsBoolean());
    }

    /**
     * Searches depth first through nested composites and fires a Selection event at the first
     * button whose text equals the label. A label that isn't found changes nothing, so only the
     * assertions that follow can catch it.
     */
    private static boolean click(Composite parent, String text) {
        for (Control control : parent.getChildren()) {
            if (control instanceof Button && text.equals(((Button) control).getText())) {
                control.notifyListeners(SWT.Selection, new Event());
                return true;
            }
            if (control instanceof Composite && click((Composite) control, text)) {
                return true;
            }
        }
        return false;
    }
}
