/*
 * Stand-in for the masjid's server and the other hosts the code names (its file host, the UK address
 * lookup and the adhan timings), which can't be had here. Run: java StubServer.java DATA_DIR KEYSTORE PASSWORD.
 * It listens on 80 (HTTP) and 443 (TLS, with the keystore's key) for every host name.
 * GET answers the data file at the request's path under DATA_DIR, or 404 when there is none.
 * POST keeps the posted form fields of add_donation, add_ticket, add_program, subscribe_list, store_reg_id
 * and add_event_log and answers with the record it stored; search_donor answers the stored donations
 * whose fields equal every posted field; any other POST gets 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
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
import java.util.Set;
import java.util.StringJoiner;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final Set<String> STORED = Set.of("add_donation", "add_ticket", "add_program",
            "subscribe_list", "store_reg_id", "add_event_log");
    /**
     * Kept in memory for the server's whole run and shared by every test. Ids count from 1 for
     * each endpoint.
     */
    static final Map<String, List<Map<String, String>>> records = new HashMap<>();
    static Path data;

    public static void main(String[] args) throws Exception {
        data = Paths.get(args[0]);
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The same password opens the store and its key, so both must match.
        keyStore.load(new FileInputStream(args[1]), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Both servers share one handler, so HTTP and HTTPS give the same answers.
        for (HttpServer server : List.of(http, https)) {
            server.createContext("/", StubServer::answer);
            server.start();
        }
        System.out.println("stub server ready");
    }

    /**
     * The two servers answer on separate threads, and synchronized keeps them from changing
     * records at once.
     */
    static synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The last path segment, ignoring one trailing slash: "/plus/api/add_donation/" gives
        // "add_donation".
        String name = path.substring(path.lastIndexOf('/', path.length() - 2) + 1).replace("/", "");
        String body = null;
        if (exchange.getRequestMethod().equals("GET")) {
            // Slashes at both ends are dropped so the path resolves under DATA_DIR:
            // "/apk/version.txt" gives "apk/version.txt".
            Path file = data.resolve(path.replaceAll("^/+|/+$", ""));
            if (Files.isRegularFile(file))
                body = Files.readString(file);
        } else {
            // Any method other than GET is read as a form post.
            Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (name.equals("search_donor")) {
                StringJoiner found = new StringJoiner(",", "[", "]");
                for (Map<String, String> donation : records.getOrDefault("add_donation", List.of()))
                    if (donation.entrySet().containsAll(fields.entrySet()))
                        found.add(json(donation));
                body = found.toString();
            } else if (STORED.contains(name)) {
                List<Map<String, String>> kept = records.computeIfAbsent(name, k -> new ArrayList<>());
                Map<String, String> record = new LinkedHashMap<>();
                // The id is put first, so a posted field named id replaces it.
                record.put("id", String.valueOf(kept.size() + 1));
                record.putAll(fields);
                kept.add(record);
                body = json(record);
            }
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                (path.endsWith(".txt") ? "text/plain" : "application/json") + "; charset=utf-8");
        // The length is known up front because the whole body is already built.
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            // With limit 2, an '=' inside a value is kept. A pair without '=' is dropped, so an
            // empty body gives no fields, and a repeated key keeps its last value.
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2)
                fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        return fields;
    }

    static String json(Map<String, String> record) {
        StringJoiner object = new StringJoiner(",", "{", "}");
        record.forEach((key, value) -> object.add(quote(key) + ":" + quote(value)));
        return object.toString();
    }

    static String quote(String text) {
        // Only backslash and double quote are escaped.
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
