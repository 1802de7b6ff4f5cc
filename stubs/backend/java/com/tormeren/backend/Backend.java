/*
 * Stand-in for the app's server, which can't be had: a small HTTP server on 127.0.0.1 at a free
 * port. It serves the paths of the app's Retrofit interfaces, keeps its data in memory (seeded
 * from data/backend-data.json) and does the real work on it. The app reaches it through
 * AppConfig's base URL. Each area registers its paths in its own *Routes class.
 */
package com.tormeren.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Backend {

    /** One path's work: the request's query and form fields in, the response's data out. */
    public interface Handler {
        Object handle(Request request) throws ApiError;
    }

    /** A refusal the app shows: the status and message go into the response body. */
    public static class ApiError extends Exception {
        public final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }
    }

    /** The areas' route classes; each has a static register(Backend). */
    private static final String[] ROUTES = {"AdRoutes", "GameRoutes", "MainRoutes", "LoginRoutes",
            "CommunityRoutes", "DeviceRoutes", "FloatRoutes", "ApexRoutes", "UploadRoutes"};

    public final Gson gson = new Gson();
    public final JsonObject data;
    /** Signed-in users by token (id, username, avatar): LoginRoutes signs in, the other areas ask. */
    public final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer server;
    private ServerSocket files;

    public Backend() {
        InputStream in = Backend.class.getResourceAsStream("/backend-data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (String name : ROUTES) {
            try {
                Class.forName("com.tormeren.backend." + name).getMethod("register", Backend.class).invoke(null, this);
            } catch (ClassNotFoundException absent) {
                // that area serves no paths yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    /** A path as the Retrofit interface writes it, without the leading slash. */
    public void on(String method, String path, Handler handler) {
        handlers.put(method + " " + path, handler);
    }

    /** The seed data of one area, by its key in backend-data.json. */
    public JsonElement seed(String key) {
        return data.get(key);
    }

    /** Starts on 127.0.0.1 at a free port and answers the base URL the app is pointed at. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        files = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread filesThread = new Thread(this::serveFiles, "backend-files");
        filesThread.setDaemon(true);
        filesThread.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The base URL of the byte answers (files) as a file server sends them, with "Content-Length"
     * spelt so: HttpServer writes "Content-length", and the JVM's HttpURLConnection hands its header
     * map on in the spelling it got, where a downloader (Aria) looks the length up by its usual name.
     */
    public String filesUrl() {
        return "http://127.0.0.1:" + files.getLocalPort() + "/";
    }

    public void stop() {
        server.stop(0);
        try {
            files.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void serveFiles() {
        while (!files.isClosed()) {
            try (Socket socket = files.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                String[] line = in.readLine().split(" ");
                while (!in.readLine().isEmpty()) {
                    // the request's headers: none is needed
                }
                String path = line[1].replaceFirst("^/+", "").replaceFirst("\\?.*", "");
                Handler handler = handlers.get("GET " + path);
                Object result = handler == null ? null : handler.handle(new Request(line[0], path));
                byte[] bytes = result instanceof byte[] ? (byte[]) result : new byte[0];
                String status = result instanceof byte[] ? "200 OK" : "404 Not Found";
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                        + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                if (!"HEAD".equals(line[0])) {
                    out.write(bytes);
                }
            } catch (Exception e) {
                // the server was stopped, or a client went away
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Request request = new Request(exchange.getRequestMethod(), path);
        for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = readAll(exchange.getRequestBody());
        String type = request.headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(request.body, StandardCharsets.UTF_8), request.params);
        }
        Handler handler = handlers.get(request.method + " " + path);
        int code = 200;
        JsonObject body = new JsonObject();
        if (handler == null) {
            code = 404;
            body.addProperty("status", 404);
            body.addProperty("message", "no such path: " + path);
        } else {
            try {
                Object result = handler.handle(request);
                if (result instanceof byte[]) {
                    // as a file server answers: downloaders (Aria) stop on a file without a type
                    exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                    send(exchange, 200, (byte[]) result);
                    return;
                }
                body.addProperty("status", 0);
                body.addProperty("message", "ok");
                body.add("data", gson.toJsonTree(result));
            } catch (ApiError e) {
                body.addProperty("status", e.status);
                body.addProperty("message", e.getMessage());
            }
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        send(exchange, code, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
