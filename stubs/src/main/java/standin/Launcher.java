// Stand-in for the host IDE's launcher: starts Equinox with the host's bundles and the plug-ins, and
// runs the host application. Settings, as system properties: host.home, the install folder (made at
// the first start with version 6.3.3 and the updater); email, stored for the plug-in; host.bundles,
// the folder of the host's bundles; host.plugins, the plug-in jars; proxy.option, proxy.type,
// proxy.address and proxy.port, the proxy preferences. Arguments: the project folders to open.
package standin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

public class Launcher {

    public static void main(String[] args) throws Exception {
        System.exit(run(args));
    }

    public static int run(String[] args) throws Exception {
        File home = new File(System.getProperty("host.home", "target/ide")).getAbsoluteFile();
        File configuration = new File(home, "configuration");
        configuration.mkdirs();
        File product = new File(home, ".eclipseproduct");
        if (!product.exists()) {
            Files.writeString(product.toPath(), "version=6.3.3\n");
        }
        File updater = new File(home, "updater");
        Files.writeString(updater.toPath(), "#!/bin/sh\nexec '" + System.getProperty("java.home") + "/bin/java' -cp '"
                + new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                + "' standin.Updater \"$@\"\n");
        updater.setExecutable(true);
        if (System.getProperty("email") != null) {
            store(new File(configuration, "app.properties"), "email", System.getProperty("email"));
        }

        StringBuilder bundles = new StringBuilder();
        for (File jar : new File(System.getProperty("host.bundles", "target/bundles")).listFiles()) {
            String name = jar.getName();
            if (!name.startsWith("org.eclipse.osgi-")) {
                bundles.append(",reference:file:").append(jar.getAbsolutePath())
                        .append(name.startsWith("org.apache.felix.scr-") ? "@2:start"
                                : name.startsWith("org.eclipse.core.runtime-") ? "@4:start" : "");
            }
        }
        for (String plugin : System.getProperty("host.plugins", "target/message-notifier-1.0.0.jar")
                .split(File.pathSeparator)) {
            bundles.append(",reference:file:").append(new File(plugin).getAbsolutePath()).append("@4:start");
        }
        EclipseStarter.setInitialProperties(Map.of("osgi.bundles", bundles.substring(1),
                "osgi.install.area", home.toURI().toString(),
                "osgi.configuration.area", configuration.toURI().toString(),
                "osgi.instance.area", new File(home, "workspace").toURI().toString(),
                "osgi.clean", "true",
                "eclipse.consoleLog", "true",
                "eclipse.application", "host.standin.app"));
        // run gives null when the application fails.
        Object result = EclipseStarter.run(args, null);
        return result instanceof Integer ? (Integer) result : 1;
    }

    private static void store(File file, String key, String value) throws IOException {
        Properties properties = new Properties();
        properties.setProperty(key, value);
        try (Writer writer = new FileWriter(file)) {
            properties.store(writer, null);
        }
    }
}
