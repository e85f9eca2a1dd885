/*
 * Stand-in for the app's web site server, for the tests and README's start command: it serves
 * what the data folder holds and has no canned answers. Start: the build makes a PKCS12 keystore
 * (password "changeit", SAN for both host names) and runs the tests with
 *   -Dstub.keystore=<keystore path> -Djdk.net.hosts.file=stubs/hosts
 * then a test calls new StubServer(dataDir).startAll() ... stopAll(). Port 443 needs root.
 */
package com.mivenia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Data folder layout (read on every request):
 *   dataDir/H/domain.php          answer of https://H/app/domain.php
 *   dataDir/notifications.json    JSON array; /admin/api/notifications.php?since=N answers
 *                                 {"success": true, "data": [rows with "id" above N]}
 *   dataDir/H/notifications.php   if present, served verbatim instead of the above
 *   dataDir/H/some/path           any other path, e.g. dataDir/H/app/version.json
 * A missing file answers 404.
 */
public class StubServer {
    private static final Map<String, String> ADDRESSES = Map.of(
            "acmeapp.example", "127.0.0.1",
            "mirror.acmeapp.example", "127.0.0.2");
    private static final int PORT = 443;

    private final Path dataDir;
    private final SSLContext ssl;
    private final Map<String, HttpsServer> servers = new ConcurrentHashMap<>();
    private final Map<String, ServerSocket> hanging = new ConcurrentHashMap<>();

    public StubServer(Path dataDir) {
        this.dataDir = dataDir;
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            char[] password = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
        } catch (Exception e) {
            throw new IllegalStateException("cannot load keystore from -Dstub.keystore", e);
        }
    }

    /** Brings host up (serving HTTPS), replacing whatever ran there before. */
    public synchronized void start(String host) {
        stop(host);
        try {
            HttpsServer server = HttpsServer.create(address(host), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", exchange -> handle(host, exchange));
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.put(host, server);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Makes host hang until stop(host): a plain socket is bound and listening but never accepts,
     * so the kernel completes the TCP handshake (up to the backlog) and nothing ever answers.
     */
    public synchronized void hang(String host) {
        stop(host);
        try {
            ServerSocket socket = new ServerSocket();
            socket.setReuseAddress(true);
            socket.bind(address(host), 50);
            hanging.put(host, socket);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Closes host's port, so new connections are refused. */
    public synchronized void stop(String host) {
        address(host);
        HttpsServer server = servers.remove(host);
        if (server != null) {
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdownNow();
        }
        ServerSocket socket = hanging.remove(host);
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void startAll() { for (String host : ADDRESSES.keySet()) start(host); }

    public void stopAll() { for (String host : ADDRESSES.keySet()) stop(host); }

    private static InetSocketAddress address(String host) {
        String ip = ADDRESSES.get(host);
        if (ip == null) throw new IllegalArgumentException("unknown host " + host);
        return new InetSocketAddress(ip, PORT);
    }

    private void handle(String host, HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Path hostDir = dataDir.resolve(host).toAbsolutePath().normalize();
            Path file = hostDir.resolve(path.substring(1)).normalize();
            if (path.equals("/app/domain.php")) file = hostDir.resolve("domain.php");
            if (path.equals("/admin/api/notifications.php")) {
                file = hostDir.resolve("notifications.php");
                Path rows = dataDir.resolve("notifications.json");
                if (!Files.isRegularFile(file) && Files.isRegularFile(rows)) {
                    String body = notifications(Files.readString(rows), exchange.getRequestURI().getQuery());
                    send(exchange, 200, "application/json", body.getBytes(UTF_8));
                    return;
                }
            }
            if (file.startsWith(hostDir) && Files.isRegularFile(file)) {
                send(exchange, 200, contentType(file.toString()), Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } catch (JSONException | NumberFormatException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(UTF_8));
        }
    }

    /** {"success": true, "data": [rows of the array whose "id" is above the since= parameter]}. */
    private static String notifications(String json, String query) throws JSONException {
        long since = 0;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("since=")) since = Long.parseLong(pair.substring(6));
        }
        JSONArray all = new JSONArray(json);
        JSONArray data = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optLong("id", 0) > since) data.put(all.getJSONObject(i));
        }
        return new JSONObject().put("success", true).put("data", data).toString();
    }

    private static String contentType(String name) {
        if (name.endsWith(".json") || name.endsWith(".php")) return "application/json";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
