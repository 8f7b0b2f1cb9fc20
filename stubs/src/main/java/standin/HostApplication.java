// Stand-in for the host IDE: an Eclipse application that runs the workbench, activates the plug-ins
// whose descriptor registers an activation listener, sends PROJECT/OPENED for each project folder
// named on its command line, and deactivates the plug-ins when the workbench closes.
package standin;

import com.katalon.platform.api.Plugin;
import com.katalon.platform.api.extension.PluginActivationListener;
import com.katalon.platform.api.service.ApplicationManager;
import com.katalon.platform.api.ui.UISynchronizeService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

public class HostApplication implements IApplication {

    private static final Plugin PLUGIN = new Plugin() {
    };

    private static final List<PluginActivationListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public Object start(IApplicationContext context) {
        Display display = PlatformUI.createDisplay();
        ApplicationManager.getInstance().getUIServiceManager()
                .register(UISynchronizeService.class, new UISynchronizeService());
        String[] projects = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        int code = PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
            @Override
            public String getInitialWindowPerspectiveId() {
                return null;
            }

            @Override
            public void postStartup() {
                activate();
                for (String project : projects) {
                    openProject(project);
                }
            }

            @Override
            public boolean preShutdown() {
                deactivate();
                return true;
            }
        });
        display.dispose();
        return code;
    }

    @Override
    public void stop() {
    }

    public static void activate() {
        for (IConfigurationElement element : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("host.standin.pluginActivationListener")) {
            try {
                PluginActivationListener listener = (PluginActivationListener) element
                        .createExecutableExtension("class");
                listeners.add(listener);
                listener.afterActivation(PLUGIN);
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deactivate() {
        for (PluginActivationListener listener : listeners) {
            listener.beforeDeactivation(PLUGIN);
        }
        listeners.clear();
    }

    public static void openProject(String folder) {
        PlatformUI.getWorkbench().getService(IEventBroker.class).post("PROJECT/OPENED", folder);
    }

    /**
     * The quit command's handler: closes the workbench, which ends the application.
     */
    public static class Quit extends AbstractHandler {

        @Override
        public Object execute(ExecutionEvent event) {
            PlatformUI.getWorkbench().close();
            return null;
        }
    }
}
