// Stand-in for the app's backend server, which can't be had here: a small HTTP server on
// 127.0.0.1 that the tests and the start run. It registers devices by id (a new one has no paid
// time left; only giveTime, called by a test, adds some), serves each mode's lines from
// lines.json, listens on the line ports that file lists (so that pings reach those lines and fail
// on the others), answers checkIp by whether the caller's address is one it counts as reached
// through a line, and serves the pay page.
package backendstub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendStub {
    private final HttpServer server;
    private final List<ServerSocket> lines = new ArrayList<>();
    private final JsonObject data;
    private volatile Set<String> lineAddresses = new HashSet<>();
    private final Map<String, Long> endTimes = new ConcurrentHashMap<>();
    /** How many times the lines were asked for. */
    public final AtomicInteger lineRequests = new AtomicInteger();

    private BackendStub(int port) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                BackendStub.class.getResourceAsStream("/lines.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        for (com.google.gson.JsonElement linePort : data.getAsJsonArray("listen")) {
            ServerSocket socket = new ServerSocket(linePort.getAsInt(), 50, loopback);
            lines.add(socket);
            Thread acceptor = new Thread(() -> {
                while (!socket.isClosed()) {
                    try (Socket ignored = socket.accept()) {
                        // A line answers by accepting the connection.
                    } catch (IOException closed) {
                        return;
                    }
                }
            });
            acceptor.setDaemon(true);
            acceptor.start();
        }
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/login", this::login);
        server.createContext("/lines", this::lines);
        server.createContext("/checkIp", exchange -> send(exchange, 200, "application/json",
                String.valueOf(this.lineAddresses.contains(exchange.getRemoteAddress().getAddress().getHostAddress()))));
        server.createContext("/pay", this::pay);
        server.start();
    }

    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port);
    }

    /** The setting of which callers' addresses count as reached through a line; none at first. */
    public void countAsLine(String... addresses) {
        lineAddresses = new HashSet<>(Arrays.asList(addresses));
    }

    /** Gives the device paid time from now on. */
    public void giveTime(String androidId, long millis) {
        endTimes.put(androidId, System.currentTimeMillis() + millis);
    }

    public void stop() throws IOException {
        server.stop(0);
        for (ServerSocket socket : lines) socket.close();
    }

    private void login(HttpExchange exchange) throws IOException {
        String androidId = query(exchange, "androidId");
        if (androidId == null || androidId.isEmpty()) {
            send(exchange, 400, "text/plain", "androidId missing");
            return;
        }
        long endTime = endTimes.computeIfAbsent(androidId, id -> System.currentTimeMillis());
        JsonObject account = new JsonObject();
        account.addProperty("androidId", androidId);
        account.addProperty("endTime", endTime);
        send(exchange, 200, "application/json", account.toString());
    }

    private void lines(HttpExchange exchange) throws IOException {
        lineRequests.incrementAndGet();
        String mode = query(exchange, "mode");
        if (mode == null || mode.equals("listen") || !data.has(mode)) {
            send(exchange, 404, "text/plain", "no such mode");
            return;
        }
        send(exchange, 200, "application/json", data.get(mode).toString());
    }

    private void pay(HttpExchange exchange) throws IOException {
        String androidId = String.valueOf(query(exchange, "androidId"));
        Long endTime = endTimes.get(androidId);
        boolean paid = endTime != null && endTime > System.currentTimeMillis();
        send(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>购买</h1><p>账号 " + androidId
                + (paid ? "：已付费</p>" : "：未付费</p>") + "</body></html>");
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
