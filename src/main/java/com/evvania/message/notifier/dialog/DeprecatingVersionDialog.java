/*
 * Shows a title-only dialog warning that Katalon Studio 6.x is obsolete, with an upgrade button
 * and a dismiss button. Usage events go through Trackings when the dialog is built, when either
 * button is pressed and when it closes, and a tracking failure is only printed. The upgrade button
 * hands off to UpdateKatalonHandler, which schedules background jobs and returns at once. Building
 * the buttons also queues a request to bring the shell to the front once the UI event loop runs.
 */
package com.evvania.message.notifier.dialog;

import com.katalon.platform.api.service.ApplicationManager;
import com.katalon.platform.api.ui.UISynchronizeService;
import com.evvania.message.notifier.handler.UpdateKatalonHandler;
import com.evvania.message.notifier.service.Trackings;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class DeprecatingVersionDialog extends Dialog {
    
    /**
     * Used by the constructor, both button listeners and close(); each of those callers catches
     * IOException and GeneralSecurityException from it and prints the trace.
     */
    private Trackings trackings = new Trackings();
    
    /**
     * One per dialog; update() only schedules background jobs, so the dialog can close right after
     * calling it.
     */
    private UpdateKatalonHandler updateHandler = new UpdateKatalonHandler(); 
    
    public DeprecatingVersionDialog(Shell parentShell) {
        super(parentShell);
        try {
            // The opened event is recorded when the object is built, before open() creates the
            // shell.
            trackings.trackRetiringDialogOpened();
        } catch (IOException | GeneralSecurityException e) {
            System.out.print(ExceptionUtils.getStackTrace(e));
        }
    }
    
    private UISynchronizeService getUISynchronizeService() {
        // Looked up from the platform service manager on each call rather than cached.
        return (UISynchronizeService) ApplicationManager.getInstance()
            .getUIServiceManager()
            .getService(UISynchronizeService.class);
    }
    
    private void requestFocus() {
        final Shell shell = getShell();
        // asyncExec defers activation until the UI event loop runs, which for a blocking dialog is
        // after open() has made the shell visible; button creation happens before the shell is
        // shown.
        getUISynchronizeService().asyncExec(new Runnable() {
            public void run() {
                // The dialog may already be closed or never created when the queued runnable runs,
                // so a missing or disposed shell is skipped.
                if (shell != null && !shell.isDisposed()) {
                    shell.forceActive();
                }
            }
        });
    }
    
    
    @Override
    protected void setShellStyle(int newShellStyle) {
        // The requested style, including Dialog's own default, is ignored, and the shell gets only
        // a title bar with no close, minimize or resize controls.
        super.setShellStyle(SWT.TITLE);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite msgComposite = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.LEFT,
                false, false);
        
        // Fixes the preferred width of the message area at 300 pixels.
        gridData.widthHint = 300;
        msgComposite.setLayoutData(gridData);
        
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        gridLayout.verticalSpacing = 20;
        msgComposite.setLayout(gridLayout);
        
        Label titleLabel = new Label(msgComposite, SWT.WRAP);
        titleLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        titleLabel.setText("[Warning] Your Katalon Studio 6.x is obsolete");
        titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        
        Label messageLabel = new Label(msgComposite, SWT.WRAP);
        messageLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        messageLabel.setText(
                  "As of our previous announcement, the sunset of Katalon Studio version 6.x is now in effect. "
                + "You are no longer able to re-activate KS6 on any machine or get support from Katalon team for this version. \n\n"
                + "We recommend you upgrade to KS7 to ensure business continuity and get a stable test automation experience.");
        
        return parent;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Creating both through createButton registers them under OK_ID and CANCEL_ID with
        // Dialog's own close-on-press handling, and their labels are replaced below; the cancel
        // button is the default button.
        createButton(parent, IDialogConstants.OK_ID, "Will be replaced", false);
        createButton(parent, IDialogConstants.CANCEL_ID, "Will be replaced", true);

        Button upgradeButton = getButton(IDialogConstants.OK_ID);
        upgradeButton.setText("Free upgrade now");
        upgradeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                try {
                    // update() only schedules the update check, so tracking and close follow at
                    // once; the caught exceptions come from the tracking call, and a tracking
                    // failure still reaches the close below.
                    updateHandler.update();
                    trackings.trackGetLatestFreeVersion();
                } catch (IOException | GeneralSecurityException e1) {
                    System.out.print(ExceptionUtils.getStackTrace(e1));
                }

                DeprecatingVersionDialog.this.close();
            }
        });
        setButtonLayoutData(upgradeButton);

        Button dismissButton = getButton(IDialogConstants.CANCEL_ID);
        dismissButton.setText("I\u2019ll take my risks");
        dismissButton.setFocus();
        setButtonLayoutData(dismissButton);
        
        // Dialog's own cancel handling already closes the dialog, so this extra listener only
        // records the trackExploreEnterprisePlans event.
        dismissButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                try {
                    trackings.trackExploreEnterprisePlans();
                } catch (IOException | GeneralSecurityException ex) {
                    System.out.print(ExceptionUtils.getStackTrace(ex));
                }
            }
        });
        
        requestFocus();
    }

    /**
     * Every close path records the closed event once, before the shell is disposed. A tracking
     * error does not prevent the close.
     */
    @Override
    public boolean close() {
        // The upgrade listener closes again after Dialog's own OK handling has closed the dialog.
        if (getShell() == null) {
            return super.close();
        }
        try {
            trackings.trackRetiringDialogClosed();
        } catch (IOException | GeneralSecurityException e) {
            System.out.print(ExceptionUtils.getStackTrace(e));
        }
        return super.close();
    }
    
}
