/*
 * Stand-in for the maker's servers, which can't be had here: one small HTTP(S) server for this
 * machine, answering from its data file (stubs/server/stubdata.json) and keeping what it is sent.
 *
 *   ROM center (ClientInfo roots, http://romcenter*.example:8080):
 *     POST /service/register      a user id per device (device_id, android_id, mac_address), remembered
 *     POST /service/userfeedback, /service/usercomment, /service/userlog   stored, answer "ok"
 *     POST /service/apkupgrade    the newest "apkupgrade" entry of the package when its versionCode is
 *                                 above the request's version, else null
 *     POST /service/apkflag, /service/apkfile, /service/systemFlag, /ad/adplatform, /ad/splash
 *                                 the data file's entry for the request's key, else null
 *     GET  /reportAdDisplay/{id}, /reportAdClick/{id}   counted, empty answer
 *   Plugins:  POST /PrivateSystem/API/widgets/v1.0/   the data file's "plugins" list
 *   Upload (HTTPS, api.example): POST /PrivateSystem/API/send/   stored, empty answer
 *   Store page (HTTPS, play.google.com): GET /store/apps/details?id=...  the "store" entry's
 *             softwareVersion in a div[itemprop=softwareVersion]
 *   GET /stub/stored/{kind}: what was stored under a kind (register, userfeedback, send, ...), as JSON.
 *   GET /stub/status/{kind}?status=500: requests of that kind are stored and answered with that
 *             status (an empty answer), until status=200 is set again.
 *
 * Every request is stored under its kind (the last path segment) with its form fields, its query
 * parameters, its User-ID header and its scheme (http or https). Host names are pointed at 127.0.0.1
 * by stubs/server/hosts (-Djdk.net.hosts.file=...); the HTTPS certificate (stubs/server/stubserver.p12,
 * for play.google.com and api.example) is trusted with -Djavax.net.ssl.trustStore=... . Start: see
 * README ("Backend stand-in").
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    public static final String DIR = "stubs/server";

    private final JsonObject data;
    private final Map<String, List<Map<String, String>>> stored = new HashMap<>();
    private final Map<String, String> userIds = new HashMap<>();
    private final Map<String, Integer> statuses = new HashMap<>();
    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpServer http;
    private HttpsServer https;

    private StubServer(JsonObject data) {
        this.data = data;
    }

    /**
     * Starts the server on 127.0.0.1: HTTP on httpPort, HTTPS on httpsPort (skipped when 0), with the
     * data file and keystore found in dir (stubs/server).
     */
    public static StubServer start(Path dir, int httpPort, int httpsPort) throws IOException {
        String json = new String(Files.readAllBytes(dir.resolve("stubdata.json")), StandardCharsets.UTF_8);
        StubServer server = new StubServer(JsonParser.parseString(json).getAsJsonObject());
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server.http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(server.executor);
        if (httpsPort != 0) {
            try {
                server.https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
                server.https.setHttpsConfigurator(new HttpsConfigurator(sslContext(dir.resolve("stubserver.p12"))));
                server.https.createContext("/", server::handle);
                server.https.setExecutor(server.executor);
            } catch (IOException e) {
                server.http.stop(0);
                throw e;
            }
            server.https.start();
        }
        server.http.start();
        return server;
    }

    private static SSLContext sslContext(Path keystore) throws IOException {
        try (InputStream in = Files.newInputStream(keystore)) {
            char[] password = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
        executor.shutdownNow();
    }

    /** What was stored under kind (the last path segment of its route), oldest first. */
    public synchronized List<Map<String, String>> stored(String kind) {
        return new ArrayList<>(stored.getOrDefault(kind, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/stub/stored/")) {
                reply(exchange, 200, "application/json", gson.toJson(stored(path.substring("/stub/stored/".length()))));
                return;
            }
            if (path.startsWith("/stub/status/")) {
                setStatus(path.substring("/stub/status/".length()), Integer.parseInt(exchange.getRequestURI().getQuery().replace("status=", "")));
                reply(exchange, 200, "text/plain", "");
                return;
            }
            Map<String, String> fields = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), fields);
            byte[] body = exchange.getRequestBody().readAllBytes();
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
            String userId = exchange.getRequestHeaders().getFirst("User-ID");
            if (userId != null) {
                fields.put("User-ID", userId);
            }
            fields.put("scheme", exchange instanceof HttpsExchange ? "https" : "http");
            String[] segments = path.split("/");
            String kind = segments.length == 0 ? "" : segments[segments.length - 1];
            if (path.startsWith("/reportAdDisplay/") || path.startsWith("/reportAdClick/")) {
                kind = segments[1];
                fields.put("id", segments[2]);
            }
            store(kind, fields);
            Integer status = status(kind);
            if (status != null) {
                reply(exchange, status, "text/plain", "");
                return;
            }
            answer(exchange, path, kind, fields);
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private synchronized void store(String kind, Map<String, String> fields) {
        stored.computeIfAbsent(kind, k -> new ArrayList<>()).add(fields);
    }

    private synchronized void setStatus(String kind, int status) {
        if (status == 200) {
            statuses.remove(kind);
        } else {
            statuses.put(kind, status);
        }
    }

    private synchronized Integer status(String kind) {
        return statuses.get(kind);
    }

    private void answer(HttpExchange exchange, String path, String kind, Map<String, String> fields) throws IOException {
        switch (path) {
            case "/service/register":
                reply(exchange, 200, "application/json", gson.toJson(register(fields)));
                return;
            case "/service/userfeedback":
            case "/service/usercomment":
            case "/service/userlog":
                reply(exchange, 200, "application/json", "\"ok\"");
                return;
            case "/service/apkupgrade":
                reply(exchange, 200, "application/json", gson.toJson(upgrade(fields)));
                return;
            case "/service/apkflag":
                json(exchange, section("apkflag").get(String.valueOf(fields.get("key_position"))));
                return;
            case "/service/apkfile":
                json(exchange, section("apkfile").get(String.valueOf(fields.get("file_type"))));
                return;
            case "/service/systemFlag":
                json(exchange, section("systemFlag").get(String.valueOf(fields.get("app_package"))));
                return;
            case "/ad/adplatform":
                json(exchange, section("adplatform").get(String.valueOf(fields.get("ad_id"))));
                return;
            case "/ad/splash":
                json(exchange, data.get("splash"));
                return;
            case "/PrivateSystem/API/widgets/v1.0/":
                json(exchange, data.get("plugins"));
                return;
            case "/PrivateSystem/API/send/":
                reply(exchange, 200, "application/json", "");
                return;
            case "/store/apps/details":
                JsonElement app = section("store").get(String.valueOf(fields.get("id")));
                if (app == null) {
                    reply(exchange, 404, "text/html", "<html><body>Not found</body></html>");
                } else {
                    reply(exchange, 200, "text/html; charset=utf-8", "<html><body><div itemprop=\"softwareVersion\">"
                            + app.getAsJsonObject().get("softwareVersion").getAsString() + "</div></body></html>");
                }
                return;
            default:
                if (kind.equals("reportAdDisplay") || kind.equals("reportAdClick")) {
                    reply(exchange, 200, "application/json", "");
                } else {
                    reply(exchange, 404, "text/plain", "no route " + path);
                }
        }
    }

    private synchronized String register(Map<String, String> fields) {
        String device = fields.get("device_id") + "|" + fields.get("android_id") + "|" + fields.get("mac_address");
        return userIds.computeIfAbsent(device, d -> "u-" + (userIds.size() + 1));
    }

    private JsonElement upgrade(Map<String, String> fields) {
        int current;
        try {
            current = Integer.parseInt(fields.get("version"));
        } catch (NumberFormatException e) {
            current = Integer.MAX_VALUE;
        }
        JsonObject newest = null;
        for (JsonElement e : data.getAsJsonArray("apkupgrade")) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.get("app_package").getAsString().equals(fields.get("app_package"))
                    && entry.get("versionCode").getAsInt() > current
                    && (newest == null || entry.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt())) {
                newest = entry;
            }
        }
        return newest == null ? JsonNull.INSTANCE : newest;
    }

    private JsonObject section(String name) {
        JsonObject section = data.getAsJsonObject(name);
        return section == null ? new JsonObject() : section;
    }

    private void json(HttpExchange exchange, JsonElement element) throws IOException {
        reply(exchange, 200, "application/json", gson.toJson(element == null ? JsonNull.INSTANCE : element));
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** java -cp gson.jar stubs/server/stubserver/StubServer.java: serves until killed. */
    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(System.getProperty("stubserver.dir", DIR));
        int httpPort = Integer.getInteger("stubserver.port", 8080);
        int httpsPort = Integer.getInteger("stubserver.httpsPort", 443);
        start(dir, httpPort, httpsPort);
        System.out.println("stub server on 127.0.0.1:" + httpPort + " (https " + httpsPort + "), data " + dir.resolve("stubdata.json"));
    }
}
