package com.evvania.message.notifier.plugin;

import static org.junit.Assert.assertEquals;

import com.evvania.message.notifier.Fixture;

import java.util.Arrays;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;

import standin.Launcher;
import standin.VendorServer;

/**
 * The plug-in in the host stand-in's OSGi framework and workbench, started as its launcher starts
 * them, with one project folder to open.
 */
public class ActivationIT {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dialogOpensOnActivationAndOnProjectOpenedUntilDeactivation() throws Exception {
        // Only the server is started here; the launcher makes the install folder under host.home
        // itself.
        VendorServer server = Fixture.server("6.3.3");
        System.setProperty("host.home", tmp.getRoot().getPath());
        String project = tmp.newFolder("project").getPath();
        Thread host = new Thread(() -> {
            try {
                Launcher.run(new String[] { project });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Daemon, so a host that is still running doesn't keep the test JVM alive.
        host.setDaemon(true);
        host.start();
        assertEquals(2, Fixture.await(server, "retiringDialogOpened", 2));

        // The open dialogs hold the event deliveries: close them, newest first, as the user would.
        Object workbench = bundle("org.eclipse.ui.workbench").loadClass("org.eclipse.ui.PlatformUI")
                .getMethod("getWorkbench").invoke(null);
        Object display = workbench.getClass().getMethod("getDisplay").invoke(workbench);
        // syncExec runs the closing on the UI thread, which SWT requires for touching shells, and
        // returns only once the closing has run.
        display.getClass().getMethod("syncExec", Runnable.class).invoke(display, (Runnable) () -> {
            try {
                Object[] shells = (Object[]) display.getClass().getMethod("getShells").invoke(display);
                for (int i = shells.length - 1; i >= 0; i--) {
                    // JFace sets a Window as its shell's data; shells with null or other data are
                    // skipped.
                    Object dialog = shells[i].getClass().getMethod("getData").invoke(shells[i]);
                    if (dialog != null
                            && dialog.getClass().getSimpleName().equals("DeprecatingVersionDialog")) {
                        dialog.getClass().getMethod("close").invoke(dialog);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(2, Fixture.await(server, "retiringDialogClosed", 2));

        Class<?> hostApplication = bundle("host.standin").loadClass("standin.HostApplication");
        hostApplication.getMethod("deactivate").invoke(null);
        hostApplication.getMethod("openProject", String.class).invoke(null, project);
        // Waits for a third opening but expects the count to stay at 2, so when this step passes
        // it takes the full ten seconds.
        assertEquals(2, Fixture.await(server, "retiringDialogOpened", 3));
    }

    private static Bundle bundle(String name) {
        // findFirst().get() throws NoSuchElementException when no bundle has that symbolic name.
        return Arrays.stream(EclipseStarter.getSystemBundleContext().getBundles())
                .filter(bundle -> name.equals(bundle.getSymbolicName())).findFirst().get();
    }
}
