// Stand-in for the app's server (the one NetWorkUtil calls at http://localhost:8765/aigx/):
// a small HTTP server on the JDK's com.sun.net.httpserver that answers every call of ApiManage
// from the data in stubs/backend/seed.json, kept in memory and changed by the calls (see Calls),
// and serves the files in stubs/backend/files under the seed's filesPath.
package com.solrotra.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class Backend {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Calls calls;
    private final File filesDir;

    private Backend(HttpServer server, Calls calls, File filesDir) {
        this.server = server;
        this.calls = calls;
        this.filesDir = filesDir;
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with the seed stubs/backend/seed.json of the working directory. */
    public static Backend start(int port) throws IOException {
        return start(port, "stubs/backend/seed.json");
    }

    /** Starts with the given seed file; the served files are in the folder "files" next to it. */
    public static Backend start(int port, String seedPath) throws IOException {
        File seed = new File(seedPath).getAbsoluteFile();
        JsonObject data;
        try (Reader r = new InputStreamReader(Files.newInputStream(seed.toPath()), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        File files = new File(seed.getParentFile(), "files");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        Backend b = new Backend(server, new Calls(data, files), files);
        server.createContext("/", b::handle);
        server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/aigx/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to the phone, as the phone would read it; null if none is pending. */
    public String lastSmsCode(String phone) {
        synchronized (calls) {
            return calls.smsCodes.get(phone);
        }
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(8765);
        System.out.println("Backend stand-in listening at " + b.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String files = "/" + calls.filesPath;
            if (path.startsWith(files)) {
                sendFile(ex, path.substring(files.length()));
                return;
            }
            // Calls are served under /aigx/ and at the root (the follow list is asked for at the root).
            String route = path.startsWith("/aigx/") ? path.substring(6) : path.substring(1);
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (query.containsKey("action")) {
                route += "?action=" + query.get("action");
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            JsonObject answer;
            synchronized (calls) {
                answer = calls.call(route, query, body(ex), ex.getRequestHeaders().getFirst("Authorization"),
                        "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/");
            }
            if (answer == null) {
                send(ex, 404, "text/plain;charset=UTF-8", ("No such call: " + route).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        File f = new File(filesDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
            send(ex, 404, "text/plain;charset=UTF-8", ("No such file: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("pdf") ? "application/pdf"
                : ext.equals("apk") ? "application/vnd.android.package-archive"
                : ext.equals("html") ? "text/html;charset=UTF-8"
                : ext.equals("xlsx") ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                : ext.equals("docx") ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
        }
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                q.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }
}
