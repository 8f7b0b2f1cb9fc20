/*
 * Ties the deprecation dialog to the plugin lifecycle. On activation it starts a schedule that
 * shows the dialog at once and then every two hours, and it subscribes the same handler to
 * "PROJECT/OPENED" events. On deactivation it cancels the schedule and unsubscribes.
 */
package com.evvania.message.notifier.plugin;

import com.katalon.platform.api.Plugin;
import com.katalon.platform.api.extension.PluginActivationListener;
import com.evvania.message.notifier.handler.OpenProjectEventHandler;

import java.util.concurrent.ScheduledFuture;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class MessageNotifierPluginActivationListener implements PluginActivationListener {
    
    private OpenProjectEventHandler openProjectEventHandler;
    
    private ScheduledFuture<?> scheduledFuture;
    
    @Override
    public void afterActivation(Plugin plugin) {
        openProjectEventHandler = new OpenProjectEventHandler();
        // The future is kept so beforeDeactivation can stop the repeats.
        scheduledFuture = openProjectEventHandler.scheduleOpenDeprecatingDialogAtFixedRate();
        getEventBroker().subscribe("PROJECT/OPENED", openProjectEventHandler);
    }

    private IEventBroker getEventBroker() {
        // The broker comes from this bundle's OSGi service context and is fetched again on each
        // call.
        BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
        IEclipseContext eclipseContext = EclipseContextFactory.getServiceContext(bundleContext);
        return eclipseContext.get(IEventBroker.class);
    }

    @Override
    public void beforeDeactivation(Plugin plugin) {
        // false lets a run already in progress, such as a dialog still open, finish rather than
        // being interrupted.
        scheduledFuture.cancel(false);
        // Unsubscribes the same handler object that afterActivation subscribed.
        getEventBroker().unsubscribe(openProjectEventHandler);
    }

}
