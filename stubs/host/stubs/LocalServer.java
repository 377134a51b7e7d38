package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the outside servers the app talks to, on this machine's port 443 over HTTPS
 * (stubs/hosts points their names here). Every answer is computed from the files it serves:
 * <ul>
 * <li>the radio directory (/json/...): country codes, tags and languages counted from the
 * stations of stubs/data/radio/stations.json, and station lists by country code, tag or language,
 * honouring hidebroken, order and reverse; each station's stream is served under /stream/;</li>
 * <li>the DJ sample server: /storage/stream/dj/&lt;name&gt; from target/stub-data/dj;</li>
 * <li>the cloud file APIs over target/stub-data/cloud/&lt;service&gt;: Dropbox search and download,
 * Google Drive v3 listing and media download, Microsoft Graph drive listing and download URLs.</li>
 * </ul>
 */
public class LocalServer {

    static final File DATA = new File("target/stub-data");
    private static final File STATIONS = new File("stubs/data/radio/stations.json");
    private static final Gson gson = new Gson();

    private final HttpsServer server;

    LocalServer() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DATA, "tls/server.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/json/")) {
                radio(exchange, path.substring("/json/".length()), query);
            } else if (path.startsWith("/stream/")) {
                file(exchange, new File(DATA, "radio/" + name(path) + ".wav"));
            } else if (path.startsWith("/storage/stream/dj/")) {
                file(exchange, new File(DATA, "dj/" + name(path)));
            } else if (path.startsWith("/download/onedrive/")) {
                // Graph's download URLs carry their own grant, as pre-signed links do.
                file(exchange, new File(cloud("onedrive"), name(path)));
            } else if (!authorized(exchange)) {
                // Any bearer token is accepted unless it is empty or the text "null" (see
                // authorized). The real Dropbox, Drive and Graph APIs check the token itself.
                send(exchange, 401, "{\"error\":\"invalid_access_token\"}");
            } else if (path.equals("/2/files/search")) {
                JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                dropboxSearch(exchange, body.get("query").getAsString());
            } else if (path.equals("/2/files/download")) {
                JsonObject arg = gson.fromJson(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg"), JsonObject.class);
                file(exchange, new File(cloud("dropbox"), name(arg.get("path").getAsString())));
            } else if (path.startsWith("/drive/v3/files")) {
                drive(exchange, path, query);
            } else if (path.startsWith("/v1.0/me/drive/")) {
                graph(exchange, path);
            } else {
                send(exchange, 404, "{}");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, gson.toJson(Map.of("error", String.valueOf(e))));
        }
    }

    // Radio directory

    private static List<Map<String, Object>> stations(Map<String, String> query) throws IOException {
        List<Map<String, Object>> stations;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(STATIONS), StandardCharsets.UTF_8)) {
            stations = gson.fromJson(in, new TypeToken<List<Map<String, Object>>>() { }.getType());
        }
        if ("true".equals(query.get("hidebroken"))) {
            stations.removeIf(s -> ((Number) s.get("lastcheckok")).intValue() != 1);
        }
        return stations;
    }

    private static List<String> values(Map<String, Object> station, String field) {
        List<String> values = new ArrayList<>();
        for (String value : String.valueOf(station.get(field)).split(",")) {
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values;
    }

    private void radio(HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        List<Map<String, Object>> stations = stations(query);
        String host = "https://" + exchange.getRequestHeaders().getFirst("Host");
        for (Map<String, Object> station : stations) {
            // Each station's url and url_resolved point at this server's /stream/ path, not at the
            // station's own stream, so playback reads a local WAV named by stationuuid.
            station.put("url", host + "/stream/" + station.get("stationuuid"));
            station.put("url_resolved", station.get("url"));
        }
        Map<String, String> fields = Map.of("countrycodes", "countrycode", "tags", "tags", "languages", "language");
        if (fields.containsKey(call)) {
            Map<String, Integer> counts = new TreeMap<>();
            for (Map<String, Object> station : stations) {
                for (String value : values(station, fields.get(call))) {
                    counts.merge(value, 1, Integer::sum);
                }
            }
            List<Map<String, Object>> answer = new ArrayList<>();
            counts.forEach((name, count) -> answer.add(new LinkedHashMap<>(Map.of("name", name, "stationcount", count))));
            sort(answer, query);
            send(exchange, 200, gson.toJson(answer));
            return;
        }
        String[] parts = call.split("/", 3);
        if (parts.length == 3 && parts[0].equals("stations")) {
            boolean exact = parts[1].endsWith("exact");
            String by = parts[1].replace("exact", "").replace("by", "");
            String field = Map.of("countrycode", "countrycode", "tag", "tags", "language", "language").get(by);
            String wanted = URLDecoder.decode(parts[2], StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
            List<Map<String, Object>> answer = new ArrayList<>();
            for (Map<String, Object> station : stations) {
                for (String value : values(station, field)) {
                    String v = value.toLowerCase(Locale.ROOT);
                    if (exact ? v.equals(wanted) : v.contains(wanted)) {
                        answer.add(station);
                        break;
                    }
                }
            }
            sort(answer, query);
            send(exchange, 200, gson.toJson(answer));
            return;
        }
        send(exchange, 404, "[]");
    }

    private static void sort(List<Map<String, Object>> rows, Map<String, String> query) {
        // Only hidebroken, order and reverse are read from the query. The directory's limit and
        // offset are ignored, so every matching row is returned.
        String order = query.getOrDefault("order", "name");
        Comparator<Map<String, Object>> comparator = (a, b) -> {
            Object x = a.get(order);
            Object y = b.get(order);
            if (x instanceof Number && y instanceof Number) {
                return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
            }
            return String.valueOf(x).compareToIgnoreCase(String.valueOf(y));
        };
        rows.sort("true".equals(query.get("reverse")) ? comparator.reversed() : comparator);
    }

    // Cloud file APIs

    private static boolean authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") && header.length() > "Bearer ".length()
                && !header.equals("Bearer null");
    }

    private static File cloud(String service) {
        return new File(DATA, "cloud/" + service);
    }

    private static File[] files(String service) {
        File[] files = cloud(service).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private void dropboxSearch(HttpExchange exchange, String text) throws IOException {
        List<Map<String, Object>> matches = new ArrayList<>();
        for (File file : files("dropbox")) {
            if (file.getName().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                Map<String, Object> metadata = new LinkedHashMap<>();
                metadata.put(".tag", "file");
                metadata.put("id", "id:" + file.getName());
                metadata.put("name", file.getName());
                metadata.put("path_lower", "/" + file.getName().toLowerCase(Locale.ROOT));
                metadata.put("path_display", "/" + file.getName());
                metadata.put("size", file.length());
                metadata.put("rev", Long.toHexString(file.lastModified()));
                matches.add(Map.of("metadata", metadata));
            }
        }
        // more is always false and no cursor is sent, so search results never come in pages.
        send(exchange, 200, gson.toJson(Map.of("matches", matches, "more", false)));
    }

    private void drive(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String id = path.length() > "/drive/v3/files/".length() ? name(path) : null;
        if (id != null && "media".equals(query.get("alt"))) {
            file(exchange, new File(cloud("drive"), id));
            return;
        }
        // No nextPageToken is ever sent: pageSize only cuts the list short.
        int limit = Integer.parseInt(query.getOrDefault("pageSize", "100"));
        List<Map<String, Object>> files = new ArrayList<>();
        for (File file : files("drive")) {
            if (files.size() < limit && (id == null || id.equals(file.getName()))) {
                files.add(Map.of("kind", "drive#file", "id", file.getName(), "name", file.getName(),
                        "mimeType", Files.probeContentType(file.toPath()) == null ? "audio/x-wav" : Files.probeContentType(file.toPath())));
            }
        }
        send(exchange, 200, gson.toJson(id == null ? Map.of("kind", "drive#fileList", "files", files) : files.get(0)));
    }

    private void graph(HttpExchange exchange, String path) throws IOException {
        String host = "https://" + exchange.getRequestHeaders().getFirst("Host");
        int search = path.indexOf("search(q='");
        // Only file names are matched against the search text, with none of Graph's search over
        // content and metadata. A path without search(q='...') leaves the text empty and lists
        // every file.
        String text = search < 0 ? "" : URLDecoder.decode(path.substring(search + 10, path.lastIndexOf("')")), StandardCharsets.UTF_8);
        List<Map<String, Object>> value = new ArrayList<>();
        for (File file : files("onedrive")) {
            if (file.getName().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", file.getName());
                item.put("name", file.getName());
                item.put("size", file.length());
                item.put("parentReference", Map.of("path", "/drive/root:"));
                item.put("@microsoft.graph.downloadUrl", host + "/download/onedrive/" + file.getName());
                value.add(item);
            }
        }
        send(exchange, 200, gson.toJson(Map.of("value", value)));
    }

    // Plumbing

    private static String name(String path) {
        return URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void file(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "{}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/x-wav");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
