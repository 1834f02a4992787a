/*
 * Stand-in for the recommendation server that the app fetches its font list from, which can't be
 * had here. Run from the project folder: java stubs/RecommendServer.java
 * It listens on localhost at the port of the app's recommend_base_url setting and serves
 *   GET /recommend?key=...  {"data":{"recommendList":[...]}} from stubs/recommend-data.json
 *                           (400 without a key), cacheable for five minutes;
 *   GET /images/<file>      the fonts' images from stubs/images.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecommendServer {

    public static void main(String[] args) throws IOException {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")),
                StandardCharsets.UTF_8);
        Matcher url = Pattern.compile("name=\"recommend_base_url\">http://localhost:(\\d+)/<").matcher(strings);
        if (!url.find()) {
            throw new IllegalStateException("no recommend_base_url with a localhost port in strings.xml");
        }
        int port = Integer.parseInt(url.group(1));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/recommend", RecommendServer::recommend);
        server.createContext("/images/", RecommendServer::image);
        server.start();
        System.out.println("RecommendServer listening on http://localhost:" + port + "/");
    }

    private static void recommend(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (!"GET".equals(exchange.getRequestMethod()) || query == null || !query.matches("(.*&)?key=[^&]+(&.*)?")) {
            send(exchange, 400, "application/json", "{\"error\":\"a key is needed\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String fonts = new String(Files.readAllBytes(Paths.get("stubs/recommend-data.json")), StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Cache-Control", "public, max-age=300");
        send(exchange, 200, "application/json; charset=utf-8",
                ("{\"data\":{\"recommendList\":" + fonts.trim() + "}}").getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        Path file = Paths.get("stubs/images", name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
