package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the weather service, which can't be had here. It serves the two paths the app
 * asks for from stubs/weather.tsv (woeid, name, layout id, tempC, humidity):
 *   GET /search?q=QUERY  one "woeid<TAB>name" line per name holding the query, any case
 *   GET /weather?w=WOEID "layoutId,tempC,humidity", or 404 for an unknown woeid
 * Run from the project's root: java stubs/WeatherServer.java PORT
 */
public final class WeatherServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Weather stub on port " + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        List<String[]> places = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs", "weather.tsv"))) {
            if (!line.startsWith("#")) {
                places.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search", exchange -> {
            String query = parameter(exchange, "q").toLowerCase();
            StringBuilder body = new StringBuilder();
            for (String[] place : places) {
                if (place[1].toLowerCase().contains(query)) {
                    body.append(place[0]).append('\t').append(place[1]).append('\n');
                }
            }
            answer(exchange, 200, body.toString());
        });
        server.createContext("/weather", exchange -> {
            String woeid = parameter(exchange, "w");
            for (String[] place : places) {
                if (place[0].equals(woeid)) {
                    answer(exchange, 200, place[2] + "," + place[3] + "," + place[4] + "\n");
                    return;
                }
            }
            answer(exchange, 404, "unknown woeid\n");
        });
        server.start();
        return server;
    }

    private static String parameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
