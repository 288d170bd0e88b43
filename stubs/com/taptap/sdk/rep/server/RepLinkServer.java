// Replacement for the link service that TapTapRep.open asks: a small HTTP server on loopback.
// GET /rep/v1/link?client_id=..&url=.. answers from its input: an unknown client id gives error
// invalid_client, a missing or non-http(s) link gives invalid_request, else the app scheme link
// (uri), the web link (url) and the ch_src prefix derived from the client id.
package com.taptap.sdk.rep.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class RepLinkServer {

    public static final String PATH = "/rep/v1/link";
    public static final String APP_SCHEME = "taprep";

    private final Set<String> clientIds;
    private HttpServer server;

    public RepLinkServer(Collection<String> clientIds) {
        this.clientIds = new HashSet<>(clientIds);
    }

    public RepLinkServer(String... clientIds) {
        this(Arrays.asList(clientIds));
    }

    /** Starts on 127.0.0.1 at port (0 = any free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** e.g. http://127.0.0.1:8710 */
    public synchronized String getBaseUrl() {
        if (server == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, error("invalid_request", "only GET is served"));
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String clientId = query.get("client_id");
            if (clientId == null || !clientIds.contains(clientId)) {
                send(exchange, 400, error("invalid_client", "unknown client_id: " + clientId));
                return;
            }
            String link = query.get("url");
            String scheme = null;
            try {
                scheme = link == null || link.trim().isEmpty() ? null : URI.create(link.trim()).getScheme();
            } catch (IllegalArgumentException ignored) {
            }
            if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                send(exchange, 400, error("invalid_request", "missing or invalid url: " + link));
                return;
            }
            link = link.trim();
            String uri = APP_SCHEME + "://open?url=" + URLEncoder.encode(link, "UTF-8");
            send(exchange, 200, "{\"uri\":" + quote(uri) + ",\"url\":" + quote(link)
                    + ",\"ch_src_prefix\":" + quote("rep_" + clientId) + "}");
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null || raw.isEmpty()) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static String error(String err, String description) {
        return "{\"error\":" + quote(err) + ",\"error_description\":" + quote(description) + "}";
    }

    private static String quote(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** java -cp target/classes com.taptap.sdk.rep.server.RepLinkServer PORT CLIENT_ID... */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: RepLinkServer PORT CLIENT_ID...");
            System.exit(2);
        }
        RepLinkServer linkServer = new RepLinkServer(Arrays.asList(args).subList(1, args.length));
        linkServer.start(Integer.parseInt(args[0]));
        System.out.println("link service at " + linkServer.getBaseUrl());
    }
}
