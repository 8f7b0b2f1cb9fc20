// Stand-in for the host's platform API: the host hands its UI services in here at start.
package com.katalon.platform.api.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApplicationManager {

    private static final ApplicationManager INSTANCE = new ApplicationManager();

    private final UIServiceManager uiServiceManager = new UIServiceManager();

    public static ApplicationManager getInstance() {
        return INSTANCE;
    }

    public UIServiceManager getUIServiceManager() {
        return uiServiceManager;
    }

    public static class UIServiceManager {

        private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

        public Object getService(Class<?> type) {
            return services.get(type);
        }

        public void register(Class<?> type, Object service) {
            services.put(type, service);
        }
    }
}
