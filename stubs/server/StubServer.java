// Stand-in of the loyalty server: answers the app's form POSTs on 127.0.0.1 with JSON built by State.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves POST /MobileService2/MobileService/&lt;ApiName&gt; (form-urlencoded UTF-8). Every reply is HTTP 200
 * with a JSON object; a refusal is Result:false with ErrorDesc.
 */
public class StubServer {

    private static final String PATH = "/MobileService2/MobileService/";

    private final HttpServer http;

    private StubServer(HttpServer http) {
        this.http = http;
    }

    /**
     * Starts a server with fresh data from the seed file (stubs/server/seed.json, or the path in the
     * system property epoints.seed) on 127.0.0.1 and the given port (0 = a free port).
     */
    public static StubServer start(int port) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("epoints.seed", "stubs/server/seed.json"))),
                StandardCharsets.UTF_8);
        State state;
        try {
            state = new State(seed);
        } catch (JSONException e) {
            throw new IOException("Bad seed file: " + e.getMessage(), e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(PATH, exchange -> {
            String api = exchange.getRequestURI().getPath().substring(PATH.length());
            Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String body;
            try {
                body = state.call(api, params).toString();
            } catch (Exception e) {
                body = "{\"Result\":false,\"ErrorDesc\":" + JSONObject.quote(e.toString()) + "}";
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        http.start();
        return new StubServer(http);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for the system property epoints.web.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH + "%s";
    }

    public void stop() {
        http.stop(0);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Starts the server alone: port from args[0] (default 8080); runs until killed. */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Loyalty server stand-in running; -Depoints.web.url=" + server.getUrl());
        Thread.currentThread().join();
    }
}
