/*
 * Serves each request by creating, through reflection and its no-argument constructor, the Service
 * class named by the request's command. A missing class, or one that is not a Service, gets a 404
 * with a plain message. Otherwise the status and content type are sent before the service runs, so
 * a failure can be reported only in the body and through setStatus.
 */
package br.com.elnonix.localdock;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Runs the service named by the command of each request: /tdown/Printers runs
 * br.com.elnonix.localdock.services.Printers.
 */
public class Handler implements HttpHandler {

    private static final String SERVICES_PACKAGE = "br.com.elnonix.localdock.services.";
    private TrayIconMenu trayIconMenu;

    public void setTrayIconMenu(TrayIconMenu trayIconMenu) {
        this.trayIconMenu = trayIconMenu;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        RequestContext ctx = new RequestContext(exchange);
        ctx.setTrayIcon(trayIconMenu);
        String command = ctx.getCommand();
        Service service;
        try {
            service = (Service) Class.forName(SERVICES_PACKAGE + command)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException ex) {
            byte[] message = ("Command not found: " + command).getBytes();
            exchange.sendResponseHeaders(404, message.length);
            ctx.write(message);
            ctx.close();
            return;
        }
        service.setContext(ctx);
        exchange.getResponseHeaders().set("Content-Type",
                service.getContentType() + "; charset=" + Charset.defaultCharset().name());
        // Length 0 makes the body chunked, so the service can write any amount, but the status can
        // no longer change.
        exchange.sendResponseHeaders(200, 0);
        try {
            service.run(ctx);
        } catch (Exception ex) {
            ctx.pl("ERROR: " + ex.getMessage());
            ctx.setStatus(ex);
        }
        ctx.close();
    }
}
