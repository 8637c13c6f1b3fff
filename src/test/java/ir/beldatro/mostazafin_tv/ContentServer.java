package ir.beldatro.mostazafin_tv;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves stubs/content from the test JVM where the app's content-server strings point, as the
 * README's static file server does, but sends the HTML files without a Content-Length, and answers
 * 404 for the paths in missing. Counts the requests for each path.
 */
class ContentServer {

    final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
    final Set<String> missing = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    ContentServer(String address) throws Exception {
        URL url = new URL(address);
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.computeIfAbsent(path, key -> new AtomicInteger()).incrementAndGet();
            File file = new File("stubs/content" + path);
            if (file.isFile() && !missing.contains(path)) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, path.endsWith(".html") ? 0 : body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    int count(String path) {
        AtomicInteger count = requests.get(path);
        return count == null ? 0 : count.get();
    }

    void stop() {
        server.stop(0);
    }
}
