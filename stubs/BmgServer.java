/*
 * Stand-in for the BMG back-end server (a Spring Boot service that can't be had here), for the tests and the
 * README's example. It keeps JSON objects in memory, a list per controller (the first path segment):
 * POST or PUT /{controller}/{method} stores the JSON body (an object or an array), replacing the one with the same id
 * (415 when the Content-Type is not JSON, as a Spring @RequestBody method answers);
 * GET /{controller}/{method}?k=v filters on fields (v may be comma-separated), a method ending in List gives all,
 * any other the first; DELETE /{controller}/{method}/{id}/... removes by id, 404 when nothing was removed.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BmgServer {
    private static final ObjectMapper mapper = new ObjectMapper();

    private static final Map<String, List<ObjectNode>> store = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", BmgServer::handle);
        server.start();
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        System.out.println(method + " " + ex.getRequestURI() + " token=" + ex.getRequestHeaders().getFirst("token"));
        String[] parts = ex.getRequestURI().getRawPath().substring(1).split("/");
        List<ObjectNode> list = store.computeIfAbsent(parts[0], k -> new ArrayList<>());
        if ("POST".equals(method) || "PUT".equals(method)) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (null == type || !type.startsWith("application/json")) {
                send(ex, 415, "text/plain", "unsupported media type " + type);
                return;
            }
            JsonNode body = mapper.readTree(ex.getRequestBody());
            for (JsonNode node : body.isArray() ? body : Arrays.asList(body)) {
                list.removeIf(o -> o.path("id").asText().equals(node.path("id").asText()));
                list.add((ObjectNode) node);
            }
            send(ex, 200, "application/json", mapper.writeValueAsString(body));
        } else if ("GET".equals(method)) {
            ArrayNode found = mapper.createArrayNode();
            String query = ex.getRequestURI().getRawQuery();
            for (ObjectNode o : list) {
                if (matches(o, query)) {
                    found.add(o);
                }
            }
            boolean all = parts.length > 1 && parts[1].endsWith("List");
            send(ex, 200, "application/json", all ? found.toString() : found.size() > 0 ? found.get(0).toString() : "");
        } else if ("DELETE".equals(method)) {
            List<String> ids = Arrays.asList(parts).subList(Math.min(2, parts.length), parts.length);
            if (list.removeIf(o -> ids.contains(o.path("id").asText()))) {
                send(ex, 200, "application/json", "true");
            } else {
                send(ex, 404, "text/plain", "no record with id " + ids);
            }
        } else {
            send(ex, 405, "text/plain", "method not allowed");
        }
    }

    private static boolean matches(ObjectNode o, String query) throws IOException {
        if (null == query || query.isEmpty()) {
            return true;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            JsonNode field = o.get(URLDecoder.decode(kv[0], "UTF-8"));
            if (null == field || !Arrays.asList(value.split(",")).contains(field.asText())) {
                return false;
            }
        }
        return true;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
