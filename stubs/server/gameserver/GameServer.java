package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's server, a plain static web host: serves a folder (stubs/www) at the paths
 * the launcher asks for, on the port of the base URL it is given. In .json files "{base}" becomes
 * that base address, so the URLs they hold reach this server whatever its port. Unknown paths get
 * 404. put() serves other bytes at a path, for tests that need other data.
 */
public class GameServer {
    public final HttpServer http;
    public final String base;
    public final Path root;
    public final Map<String, byte[]> replaced = new ConcurrentHashMap<>();

    public GameServer(Path root, String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        this.root = root;
        this.base = "http://" + uri.getHost() + ":" + uri.getPort();
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void put(String path, String body) {
        replaced.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        http.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = replaced.get(path);
        Path file = root.resolve(path.substring(1)).normalize();
        if (body == null && file.startsWith(root) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        }
        if (body != null && path.endsWith(".json")) {
            body = new String(body, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".json") ? "application/json" : "application/octet-stream");
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * Serves stubs/www at the URL given (default: GAME_SERVER_URL) until stopped.
     */
    public static void main(String[] args) throws IOException {
        String url = args.length > 0 ? args[0] : System.getenv("GAME_SERVER_URL");
        GameServer server = new GameServer(Paths.get("stubs/www").toAbsolutePath(), url);
        System.out.println("serving " + server.root + " at " + server.base + "/");
    }
}
