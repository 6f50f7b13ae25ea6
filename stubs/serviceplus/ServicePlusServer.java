/*
 * Replacement for the ServicePlus back end, which no machine here can reach. One file on the JDK
 * alone, run as:
 *
 *     java stubs/serviceplus/ServicePlusServer.java <port> <data dir>
 *
 * It answers the calls the app makes (config, library, issues, subscription products,
 * download_complete, purchases, purchases/delete, archives and images) from the data folder
 * (catalogue.json, content/, images/) and the state it keeps while it runs: a purchase adds an
 * entitlement or an active subscription to the next library reply, a delete drops an active
 * subscription, download reports are counted. "{base}" in the catalogue stands for the address the
 * request came to. Every request is logged on standard output with its status.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServicePlusServer {

    private final Path dataDir;
    private final Map<String, Object> config;
    private final List<Object> issues;
    private final List<Object> subscriptions;
    private final Map<String, Object> library;
    // The state the calls change
    private final List<Object> entitlements = new ArrayList<>();
    private final List<Object> activeSubscriptions = new ArrayList<>();
    private final Map<String, Integer> downloadReports = new HashMap<>();

    @SuppressWarnings("unchecked")
    ServicePlusServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        Map<String, Object> catalogue = (Map<String, Object>) new Json(
                new String(Files.readAllBytes(dataDir.resolve("catalogue.json")), StandardCharsets.UTF_8)).value();
        config = (Map<String, Object>) catalogue.get("config");
        issues = (List<Object>) catalogue.get("issues");
        subscriptions = (List<Object>) catalogue.get("subscription_products");
        library = (Map<String, Object>) catalogue.get("library");
        entitlements.addAll((List<Object>) library.get("entitlements"));
        activeSubscriptions.addAll((List<Object>) library.get("active_subscription_products"));
    }

    public static void main(String[] args) throws IOException {
        final ServicePlusServer server = new ServicePlusServer(Paths.get(args[1]));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        http.createContext("/", exchange -> {
            try {
                server.handle(exchange);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                server.reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        http.start();
        System.out.println("ServicePlus server listening on " + args[0]);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        Map<String, String> form = form(exchange);
        String[] parts = path.substring(1).split("/");
        if (path.equals("/v5/config")) {
            json(exchange, 200, config, base);
        } else if (path.equals("/v5/library")) {
            Map<String, Object> reply = new LinkedHashMap<>(library);
            reply.put("entitlements", entitlements);
            reply.put("active_subscription_products", activeSubscriptions);
            json(exchange, 200, reply, base);
        } else if (parts.length == 3 && parts[0].equals("v5") && (parts[1].equals("issues") || parts[1].equals("subscription_products"))) {
            List<Object> found = new ArrayList<>();
            for (String id : parts[2].split(",")) {
                Map<String, Object> product = find(parts[1].equals("issues") ? issues : subscriptions, "id", id);
                if (product != null) {
                    found.add(product);
                }
            }
            json(exchange, 200, found, base);
        } else if (parts.length == 6 && parts[1].equals("issues") && parts[3].equals("mibs") && parts[5].equals("download_complete")) {
            Map<String, Object> issue = find(issues, "id", parts[2]);
            if (issue == null || !String.valueOf(issue.get("mib_id")).equals(parts[4])) {
                text(exchange, 404, "No such issue archive");
                return;
            }
            String key = parts[2] + "/" + parts[4];
            downloadReports.merge(key, 1, Integer::sum);
            json(exchange, 200, new LinkedHashMap<>(), base);
            System.out.println("  downloads of " + key + ": " + downloadReports.get(key));
        } else if (path.equals("/v5/purchases")) {
            // The app encodes each field once more than the form does
            String receipt = URLDecoder.decode(form.getOrDefault("google_receipt", ""), "UTF-8");
            String type = URLDecoder.decode(form.getOrDefault("purchase_type", ""), "UTF-8");
            Object productId = receipt.isEmpty() ? null : ((Map<?, ?>) new Json(receipt).value()).get("productId");
            Map<String, Object> subscription = findByStoreId(subscriptions, productId);
            Map<String, Object> issue = findByStoreId(issues, productId);
            if (type.equals("subs") && subscription != null) {
                add(activeSubscriptions, subscription.get("id"));
            } else if (issue != null) {
                add(entitlements, issue.get("id"));
            } else {
                text(exchange, 404, "No such product");
                return;
            }
            json(exchange, 201, new LinkedHashMap<>(), base);
        } else if (path.equals("/v5/purchases/delete")) {
            Map<String, Object> subscription = findByStoreId(subscriptions, form.get("google_subscription_id"));
            if (subscription == null || !activeSubscriptions.remove(subscription.get("id"))) {
                text(exchange, 404, "No such active subscription");
                return;
            }
            json(exchange, 200, new LinkedHashMap<>(), base);
        } else if (parts.length == 2 && (parts[0].equals("content") || parts[0].equals("images"))
                && Files.isRegularFile(dataDir.resolve(parts[0]).resolve(parts[1]))) {
            byte[] bytes = Files.readAllBytes(dataDir.resolve(parts[0]).resolve(parts[1]));
            reply(exchange, 200, parts[0].equals("images") ? "image/png" : "application/zip", bytes);
        } else {
            text(exchange, 404, "Not found");
        }
    }

    private static void add(List<Object> ids, Object id) {
        if (!ids.contains(id)) {
            ids.add(id);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> find(List<Object> products, String key, Object value) {
        for (Object product : products) {
            if (String.valueOf(((Map<String, Object>) product).get(key)).equals(String.valueOf(value))) {
                return (Map<String, Object>) product;
            }
        }
        return null;
    }

    /** The product one of whose store product ids is the given one. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> findByStoreId(List<Object> products, Object storeId) {
        for (Object product : products) {
            Map<String, Object> ids = (Map<String, Object>) ((Map<String, Object>) product).get("product_identifiers");
            if (storeId != null && ids.containsValue(storeId)) {
                return (Map<String, Object>) product;
            }
        }
        return null;
    }

    /** The form fields of the query string and of a form body, decoded once. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void json(HttpExchange exchange, int status, Object value, String base) throws IOException {
        String text = Json.write(value).replace("{base}", base);
        reply(exchange, status, "application/json", text.getBytes(StandardCharsets.UTF_8));
    }

    private void text(HttpExchange exchange, int status, String message) throws IOException {
        reply(exchange, status, "text/plain", message.getBytes(StandardCharsets.UTF_8));
    }

    void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A small JSON reader and writer: objects, arrays, strings, numbers, true, false, null. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                for (skip(); s.charAt(i) != '}'; skip()) {
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    map.put(key, value());
                    skip();
                    if (s.charAt(i) == ',') {
                        i++;
                    }
                }
                i++;
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                for (skip(); s.charAt(i) != ']'; skip()) {
                    list.add(value());
                    skip();
                    if (s.charAt(i) == ',') {
                        i++;
                    }
                }
                i++;
                return list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        d = s.charAt(++i);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if (d == 'n') {
                            d = '\n';
                        } else if (d == 't') {
                            d = '\t';
                        }
                    }
                    b.append(d);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            if (word.equals("null")) {
                return null;
            }
            return word.contains(".") ? (Object) Double.valueOf(word) : (Object) Long.valueOf(word);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        static String write(Object value) {
            if (value instanceof Map) {
                StringBuilder b = new StringBuilder("{");
                for (Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<?, ?> e = it.next();
                    b.append(write(e.getKey())).append(':').append(write(e.getValue())).append(it.hasNext() ? "," : "");
                }
                return b.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder b = new StringBuilder("[");
                for (Iterator<?> it = ((List<?>) value).iterator(); it.hasNext(); ) {
                    b.append(write(it.next())).append(it.hasNext() ? "," : "");
                }
                return b.append(']').toString();
            }
            if (value instanceof String) {
                return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
            }
            return String.valueOf(value);
        }
    }
}
