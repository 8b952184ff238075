/*
 * Stand-in for the Norrino backend (the app's REST server, which can't be had here): an HTTP server on 127.0.0.1
 * that serves the calls of rest.ApiInterface and the media store, with its data and rules in Store.
 */
package com.norrino.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {

    /** A request as the handlers see it: path parameters, query, form fields, JSON body and the caller. */
    private static class Req {
        final Map<String, String> path = new HashMap<>();
        Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        JsonObject body = new JsonObject();
        Store.User user;

        String p(String name) {
            return path.get(name);
        }
    }

    private interface Handler {
        /** The JSON answered with 200, or null for 204 (no content). */
        JsonElement handle(Req r);
    }

    private static class Route {
        String method;
        String[] parts;
        boolean auth;
        Handler handler;
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private volatile boolean verbose;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("seed.json is not on the classpath beside BackendServer");
            }
            store = new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject(), base);
        }
        store.sponsorImages().forEach((key, color) -> store.media.put(key, png(color)));
        addRoutes();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "norrino-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
    }

    /** Starts the server on 127.0.0.1 at port (0: a free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Backend stand-in could not start on port " + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server in the foreground: port from the first argument, 8765 by default. */
    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        s.verbose = true;
        System.out.println("Norrino backend stand-in listening on http://127.0.0.1:" + s.getPort() + "/");
    }

    private void addRoutes() {
        // accounts and the lists the app reads before login
        route("POST", "api/login", false, r -> store.login(r.form));
        route("POST", "api/signup", false, r -> store.signUp(r.form));
        route("POST", "api/reset-password", false, r -> store.resetPassword(r.form));
        route("GET", "api/splash", false, r -> store.splash());
        route("GET", "api/terms", true, r -> store.terms());
        route("GET", "api/sponsors", true, r -> store.sponsors());
        // places
        route("GET", "api/states", true, r -> store.stateList());
        route("GET", "api/states/{id}/lgas", true, r -> store.childList(r.p("id"), 1));
        route("GET", "api/lgas/{id}/wards", true, r -> store.childList(r.p("id"), 2));
        route("GET", "api/wards/{id}/polling-units", true, r -> {
            JsonElement docs = store.childList(r.p("id"), 3);
            return Store.obj("docs", docs, "total", docs.getAsJsonArray().size());
        });
        // events
        route("GET", "api/incident-types", true, r -> store.incidentTypeList());
        route("GET", "api/incidents", true, r -> store.eventList(r.query, null));
        route("POST", "api/incidents", true, r -> store.reportEvent(r.user, r.body));
        route("GET", "api/incidents/mine", true, r -> {
            r.query.putIfAbsent("limit", "1000000");
            return store.eventList(r.query, r.user);
        });
        route("GET", "api/incidents/{id}", true, r -> store.eventDetail(r.p("id")));
        route("GET", "api/incidents/{id}/comments", true, r -> store.comments(r.p("id"), r.query));
        route("POST", "api/incidents/{id}/comments", true, r -> store.postComment(r.user, r.p("id"), r.form));
        // results ({type}: presidential or governorship)
        route("GET", "api/results/home", true, r -> store.home());
        route("GET", "api/results/{type}/mine", true, r -> store.myResults(r.user, type(r)));
        route("GET", "api/results/{type}/detail", true, r -> store.resultDetail(r.user, type(r), r.query));
        route("GET", "api/results/presidential/parties/{partyId}", true,
                r -> store.partyResultPresidential(r.p("partyId")));
        route("GET", "api/results/governorship/states/{stateId}/parties/{partyId}", true,
                r -> store.partyResultGovernor(r.p("stateId"), r.p("partyId")));
        route("GET", "api/results/{type}", true, r -> store.collated(type(r), r.query));
        route("POST", "api/results/{type}", true, r -> store.postResult(r.user, type(r), r.body, false));
        route("POST", "api/results/{type}/agent", true, r -> store.postResult(r.user, type(r), r.body, true));
        route("PUT", "api/results/{type}/{id}", true, r -> store.updateResult(r.user, type(r), r.p("id"), r.body));
        route("PUT", "api/results/{type}/agent/{id}", true,
                r -> store.updateResult(r.user, type(r), r.p("id"), r.body));
        route("GET", "api/parties", true, r -> store.partyList(r.query));
    }

    private void route(String method, String path, boolean auth, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.parts = path.split("/");
        route.auth = auth;
        route.handler = handler;
        routes.add(route);
    }

    private static int type(Req r) {
        switch (r.p("type")) {
            case "presidential":
                return 1;
            case "governorship":
                return 2;
            default:
                throw new Store.ApiError(404, "Unknown election type: " + r.p("type"));
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int code;
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            if (rawPath.startsWith("/media/")) {
                String key = decode(rawPath.substring("/media/".length()));
                if (ex.getRequestMethod().equals("PUT")) {
                    store.media.put(key, in);
                    code = 200;
                    out = Store.obj("key", key).toString().getBytes(StandardCharsets.UTF_8);
                } else if (store.media.containsKey(key)) {
                    code = 200;
                    out = store.media.get(key);
                    contentType = mediaType(key);
                } else {
                    throw new Store.ApiError(404, "No media under " + key);
                }
            } else {
                JsonElement answer = dispatch(ex, rawPath, in);
                code = answer == null ? 204 : 200;
                out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Store.ApiError e) {
            code = e.code;
            out = Store.obj("message", e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (IllegalStateException | UnsupportedOperationException | NumberFormatException | JsonParseException e) {
            code = 400;
            out = Store.obj("message", "Invalid request: " + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 500;
            out = Store.obj("message", "Server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean noBody = code == 204 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, noBody ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!noBody) {
                os.write(out);
            }
        }
    }

    private JsonElement dispatch(HttpExchange ex, String rawPath, byte[] in) {
        String[] parts = rawPath.replaceAll("^/+|/+$", "").split("/");
        for (Route route : routes) {
            if (!route.method.equals(ex.getRequestMethod()) || route.parts.length != parts.length) {
                continue;
            }
            Req r = new Req();
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++) {
                String part = decode(parts[i]);
                if (route.parts[i].startsWith("{")) {
                    r.path.put(route.parts[i].substring(1, route.parts[i].length() - 1), part);
                } else {
                    match = route.parts[i].equals(part);
                }
            }
            if (!match) {
                continue;
            }
            r.query = params(ex.getRequestURI().getRawQuery());
            String body = new String(in, StandardCharsets.UTF_8).trim();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("application/x-www-form-urlencoded")) {
                r.form = params(body);
            } else if (!body.isEmpty()) {
                r.body = JsonParser.parseString(body).getAsJsonObject();
            }
            if (route.auth) {
                r.user = store.auth(ex.getRequestHeaders().getFirst("Authorization"));
            }
            return route.handler.handle(r);
        }
        throw new Store.ApiError(404, "Not found: " + ex.getRequestMethod() + " " + rawPath);
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                m.put(decodeParam(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decodeParam(pair.substring(eq + 1)));
            }
        }
        return m;
    }

    /** A path segment: '+' stays itself. */
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** A query or form value: '+' is a space. */
    private static String decodeParam(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String mediaType(String key) {
        String k = key.toLowerCase();
        return k.endsWith(".png") ? "image/png" : k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg"
                : k.endsWith(".mp4") ? "video/mp4" : k.endsWith(".3gp") ? "video/3gpp" : "application/octet-stream";
    }

    /** A 96 x 96 PNG of one colour ("#RRGGBB"): the sponsors' logos. */
    private static byte[] png(String color) {
        int size = 96, rgb = Integer.parseInt(color.substring(1), 16);
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        png.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        png.writeBytes(data);
        png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
