/*
 * Runs a real HttpServer on a free port and sends one POST to /tdown/Cmd with a query and a
 * two-line body, recording what RequestContext returns for each lookup. The list is checked after
 * the server stops, so every value is added before the handler answers.
 */
package br.com.elnonix.localdock;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RequestContextTest {

    @Test
    public void readsTheQueryThenTheFirstLineOfAPostBody() throws Exception {
        List<Object> seen = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/tdown", exchange -> {
            RequestContext ctx = new RequestContext(exchange);
            seen.add(ctx.getCommand());
            seen.add(ctx.getParameters("a"));
            seen.add(ctx.getParameter("b"));
            seen.add(ctx.getParameter("b", "none"));
            seen.add(ctx.getParameter("c", "none"));
            seen.add(ctx.getParameter("d"));
            seen.add(ctx.getParameter("missing", "none"));
            exchange.sendResponseHeaders(200, -1);
            ctx.close();
        });
        server.start();
        try {
            URL url = new URL("http://localhost:" + server.getAddress().getPort()
                    + "/tdown/Cmd?a=1&a=2&b");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            try (OutputStream out = con.getOutputStream()) {
                // Only the first body line is read, so d stays null. The values of a come from the
                // query first (1, 2) and then from the body (3), and %20 in c decodes to a space.
                out.write("a=3&c=x%20y\nd=second+line".getBytes("UTF-8"));
            }
            assertEquals(200, con.getResponseCode());
        } finally {
            server.stop(0);
        }
        // A bare b counts as absent here: it gives null, and the default applies.
        assertEquals(Arrays.asList("Cmd", Arrays.asList("1", "2", "3"), null, "none", "x y", null,
                "none"), seen);
    }
}
