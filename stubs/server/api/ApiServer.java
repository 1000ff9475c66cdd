/*
 * Stand-in for the video list API, on loopback, built on the JDK's HTTP server. Given a folder of
 * videos and a port (0 takes a free one), it answers LIST_PATH with
 * {"data":[{"url":"http://127.0.0.1:<port>/<file>"},...]} for the files that the folder holds, and
 * serves those files. Every error status carries a body.
 */
package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

public class ApiServer implements AutoCloseable {
    public static final String LIST_PATH = "/videos";

    private final File folder;
    private final HttpServer server;

    public ApiServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The address of a path on this server. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path.substring(1));
        int status = 200;
        byte[] body;
        if (path.equals(LIST_PATH)) {
            StringBuilder items = new StringBuilder();
            String[] names = folder.list();
            Arrays.sort(names);
            for (String name : names) {
                items.append(items.length() == 0 ? "" : ",").append("{\"url\":\"").append(url("/" + name)).append("\"}");
            }
            body = ("{\"data\":[" + items + "]}").getBytes(StandardCharsets.UTF_8);
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else {
            status = 404;
            body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
