// Stand-in for the host's platform API: runs work on the SWT Display's UI thread.
package com.katalon.platform.api.ui;

import org.eclipse.swt.widgets.Display;

public class UISynchronizeService {

    public void syncExec(Runnable runnable) {
        Display.getDefault().syncExec(runnable);
    }

    public void asyncExec(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }
}
