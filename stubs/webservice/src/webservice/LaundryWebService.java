// Stands in for the laundry web service (the company's server, which can't be had here): answers the
// app's requests under /LaundryWebserviceTest/WebService/ from its State, serves the catalogue's
// placeholder images under /laundry_box/, and answers the distance matrix the app asks Google for.
// Every path is served alike over http and https, whatever the host.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LaundryWebService {

    private static final String SERVICE = "/LaundryWebserviceTest/WebService/";

    private final Path data = Path.of(System.getProperty("stub.data", "stubs/webservice/data"));
    private final State state = new State(data);
    private final HttpServer http;
    private final HttpsServer https;

    private LaundryWebService(int httpPort, int httpsPort) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("stub.keystore", "target/stub-tls/stub.p12")))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        try {
            https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : List.of(http, https)) {
            server.createContext("/", this::handle);
            server.start();
        }
    }

    /** Serves every path on both ports, from a fresh state read from the data files. */
    public static LaundryWebService start(int httpPort, int httpsPort) throws Exception {
        return new LaundryWebService(httpPort, httpsPort);
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 1 ? Integer.parseInt(args[0]) : 80;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        start(httpPort, httpsPort);
        System.out.println("Laundry web service stand-in: " + SERVICE + "*, /laundry_box/* and /maps/api/distancematrix/json"
                + " on http port " + httpPort + " and https port " + httpsPort);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.startsWith("/laundry_box/")) {
            Path file = data.resolve(path.substring(1));
            if (path.contains("..") || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] image = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
            }
            exchange.close();
            return;
        }
        Object answer;
        try {
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(body, UTF_8), params);
            if (path.startsWith(SERVICE)) {
                synchronized (state) {
                    answer = state.answer(path.substring(SERVICE.length()), params);
                }
            } else if (path.equals("/maps/api/distancematrix/json")) {
                answer = distance(params.get("origins").split(","), params.get("destinations").split(","));
            } else {
                answer = State.fail("Unknown request " + path);
            }
        } catch (RuntimeException e) {
            answer = State.fail("Invalid data: " + e);
        }
        // The app turns every "null" in some answers into "", so none is sent, not even inside a text.
        byte[] json = State.GSON.toJson(answer).replace("null", "\\u006eull").getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(200, json.length);
        exchange.getResponseBody().write(json);
        exchange.close();
    }

    // Form bodies and query strings: pairs joined by '&' (Volley ends them with one), URL-encoded in UTF-8.
    private static void parse(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    // The great-circle distance between two "lat,lng" points, in the shape Google's answer has: its text
    // in metres under a kilometre, else in kilometres with thousands separated ("850 m", "1,234.5 km").
    private static Object distance(String[] from, String[] to) {
        double lat1 = Math.toRadians(Double.parseDouble(from[0])), lng1 = Math.toRadians(Double.parseDouble(from[1]));
        double lat2 = Math.toRadians(Double.parseDouble(to[0])), lng2 = Math.toRadians(Double.parseDouble(to[1]));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
        double km = 2 * 6371.0 * Math.asin(Math.sqrt(h));
        Object element = State.obj("status", "OK",
                "distance", State.obj("text", km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.ENGLISH, "%,.1f km", km),
                        "value", Math.round(km * 1000)));
        return State.obj("status", "OK", "rows", List.of(State.obj("elements", List.of(element))));
    }
}
