/*
 * Stand-in for the photo search server, which can't be had here: a small local HTTP server that
 * answers the app's search request (GET /api with q, key, safesearch, image_type, page, per_page)
 * in the shape the app reads (total, totalHits, hits with previewURL, webformatURL,
 * largeImageURL), from the catalog beside it (catalog.txt: an image file and its words a line),
 * and serves those images under /images/.
 * Run: java -cp target/classes searchserver.SearchServer [port] [catalog folder]
 */
package searchserver;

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
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class SearchServer {

    /** Starts on the loopback address; port 0 picks a free one. */
    public static HttpServer start(int port, Path folder) throws IOException {
        List<String[]> catalog = new ArrayList<>();
        for (String line : Files.readAllLines(folder.resolve("catalog.txt"))) {
            String[] parts = line.split(":", 2);
            if (parts.length == 2) {
                catalog.add(new String[] {parts[0].trim(), parts[1].trim().toLowerCase(Locale.ROOT)});
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api", exchange -> search(exchange, catalog));
        server.createContext("/images/", exchange -> {
            Path file = folder.resolve("images").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(file)) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void search(HttpExchange exchange, List<String[]> catalog) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        if (query.getOrDefault("key", "").isEmpty()) {
            send(exchange, 400, "[ERROR 400] Invalid or missing API key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The catalog holds photos only.
        boolean photos = query.getOrDefault("image_type", "all").matches("all|photo");
        // Every word of the query must be among an image's words.
        List<String> words = Arrays.asList(query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+"));
        List<String> found = new ArrayList<>();
        for (String[] entry : catalog) {
            if (photos && (words.equals(List.of("")) || Arrays.asList(entry[1].split("\\s+")).containsAll(words))) {
                found.add(entry[0]);
            }
        }
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "20"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
        StringBuilder hits = new StringBuilder();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            String url = base + found.get(i);
            hits.append(hits.length() == 0 ? "" : ",").append(String.format(
                    "{\"id\":%d,\"previewURL\":\"%s\",\"webformatURL\":\"%s\",\"largeImageURL\":\"%s\"}", i + 1, url, url, url));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, String.format("{\"total\":%d,\"totalHits\":%d,\"hits\":[%s]}",
                found.size(), found.size(), hits).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/searchserver"));
        System.out.println("Search server on http://localhost:" + server.getAddress().getPort() + "/");
    }
}
