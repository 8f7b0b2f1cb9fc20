// Stand-in for the vendor's server, on 127.0.0.1: answers the update check with the version that it
// offers, serves that version's archive, built at start from a release folder, and takes usage
// events, which it prints. Arguments: port, offered version, release folder.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

/**
 * Builds the gzip tar once in memory before the server starts, with a .eclipseproduct entry
 * holding the offered version followed by the top-level entries of the release folder, read
 * without descending into subfolders. Every context answers 200 with its body's exact length.
 * Usage events are also kept in the events list, so code in the same process can read them.
 */
public class VendorServer {

    public final List<String> events = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    public VendorServer(int port, String version, Path release) throws IOException {
        byte[] archive = archive(version, release);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/update/latest",
                exchange -> reply(exchange, "{\"latestVersion\": \"" + version + "\"}"));
        server.createContext("/api/update/" + version + ".tar.gz", exchange -> reply(exchange, archive));
        server.createContext("/api/product/usage", exchange -> {
            String event = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("Usage event: " + event);
            events.add(event);
            reply(exchange, "{}");
        });
        server.start();
    }

    public String getApiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] archive(String version, Path release) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(bytes))) {
            add(tar, ".eclipseproduct", ("version=" + version + "\n").getBytes(StandardCharsets.UTF_8));
            try (var files = Files.list(release)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    add(tar, file.getFileName().toString(), Files.readAllBytes(file));
                }
            }
        }
        return bytes.toByteArray();
    }

    private static void add(TarArchiveOutputStream tar, String name, byte[] content) throws IOException {
        TarArchiveEntry entry = new TarArchiveEntry(name);
        entry.setSize(content.length);
        tar.putArchiveEntry(entry);
        tar.write(content);
        tar.closeArchiveEntry();
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        reply(exchange, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        VendorServer server = new VendorServer(Integer.parseInt(args[0]), args[1], Paths.get(args[2]));
        System.out.println("Vendor server stand-in at " + server.getApiUrl() + ", offering " + args[1]);
    }
}
