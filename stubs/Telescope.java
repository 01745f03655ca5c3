/*
 * Stand-in for the Telescope web application, which can't be had here: only the two services that
 * the dock calls, on http://localhost:PORT/telescope/app/...
 * - ProDockInstance registers the "key" parameter (query or form body) for the session of the
 *   JSESSIONID cookie and answers with what it registered (SendKey, TelescopeService).
 * - PrintQueue: a POST with ?printer=P queues its body for P; a GET with printer and token answers
 *   and removes the oldest body queued for that printer, empty when there is none (the print spool).
 * Run: java stubs/Telescope.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class Telescope {
    private static final Map<String, String> keysBySession = new ConcurrentHashMap<>();
    private static final Map<String, Queue<byte[]>> queues = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", Telescope::handle);
        server.start();
        System.out.println("Telescope stand-in on http://localhost:" + port + "/telescope/app");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        if (path.endsWith("/ProDockInstance")) {
            if (!query.containsKey("key")) {
                query.putAll(parse(new String(body, StandardCharsets.UTF_8).trim()));
            }
            answer = register(query.get("key"), parse(exchange.getRequestHeaders().getFirst("Cookie")));
        } else if (path.endsWith("/PrintQueue")) {
            Queue<byte[]> queue = queues.computeIfAbsent(String.valueOf(query.get("printer")),
                    printer -> new ArrayDeque<>());
            synchronized (queue) {
                if ("POST".equals(exchange.getRequestMethod())) {
                    queue.add(body);
                    answer = ("queued " + body.length + " bytes for " + query.get("printer") + "\n")
                            .getBytes(StandardCharsets.UTF_8);
                } else {
                    answer = queue.isEmpty() ? new byte[0] : queue.remove();
                    System.out.println("PrintQueue: " + answer.length + " bytes to printer "
                            + query.get("printer") + " (token " + query.get("token") + ")");
                }
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] register(String key, Map<String, String> cookies) {
        String session = cookies.get("JSESSIONID");
        String previous = keysBySession.put(String.valueOf(session), String.valueOf(key));
        String registered = (String.valueOf(key).equals(previous) ? "registered again" : "registered")
                + " key " + key + " for session " + session + " (cookies " + cookies + ")";
        System.out.println(registered);
        return (registered + "\n").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads "a=1&b=2" and cookie lines such as "A=1;B=2".
     */
    private static Map<String, String> parse(String text) {
        Map<String, String> values = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("[&;]")) {
                int p = pair.indexOf('=');
                String name = p < 0 ? pair : pair.substring(0, p);
                String value = p < 0 ? "" : pair.substring(p + 1);
                values.put(URLDecoder.decode(name.trim(), StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
