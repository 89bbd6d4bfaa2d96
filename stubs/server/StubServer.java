/*
 * Stand-in for the config server and the purchase-verification server, which can't be had here
 * (see README). From the project's root: java stubs/server/StubServer.java [port]
 *
 * GET /advertise/tab_json?appid=A&country=C answers the JSON kept for app A in
 * stubs/server/apps/A.json, or 404 for an unknown app.
 * POST /verify answers {"code":"201"}: this server never reports a real purchase.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves two HTTP endpoints on one loopback-bound HttpServer: config maps the appid query field to
 * a JSON file under APPS, verify returns one fixed reply, and both respond through answer, which
 * labels every body as JSON.
 */
public class StubServer {
    /**
     * The path is relative to the working directory, which is why the server must start from the
     * project's root.
     */
    static final Path APPS = Path.of("stubs", "server", "apps");

    public static void main(String[] args) throws IOException {
        // A non-numeric port argument throws NumberFormatException and the server never starts.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        // Binding to the loopback address keeps it reachable only from the same machine; backlog 0
        // takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/advertise/tab_json", StubServer::config);
        server.createContext("/verify", StubServer::verify);
        server.start();
        System.out.println("stub server: http://127.0.0.1:" + port);
    }

    static void config(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String appId = query.getOrDefault("appid", "");
        Path file = APPS.resolve(appId + ".json");
        // The pattern rejects an empty or missing appid and any name with '.' or '/', so "../x"
        // gives 404 before the file is checked.
        boolean known = appId.matches("[A-Za-z0-9_-]+") && Files.isRegularFile(file);
        // A request without a country field prints "country null".
        System.out.println("stub server: config for " + appId + " (country " + query.get("country") + "): " + (known ? 200 : 404));
        if (known) {
            answer(exchange, 200, Files.readAllBytes(file));
        } else {
            answer(exchange, 404, ("unknown app " + appId).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void verify(HttpExchange exchange) throws IOException {
        // Any method other than POST gets 405 with no body.
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, new byte[0]);
            return;
        }
        // The body is decoded only for the log line; the reply does not depend on it.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply = "{\"code\":\"201\"}";
        System.out.println("stub server: verify " + form(body) + ": " + reply);
        answer(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * "a=1&b" gives {a=1, b=""}, a repeated name keeps its last value, '+' decodes to a space, and
     * a malformed % escape throws IllegalArgumentException.
     */
    static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // A length of -1 tells HttpExchange there is no body, since 0 would start a chunked
        // response.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        // Closing the response stream finishes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
