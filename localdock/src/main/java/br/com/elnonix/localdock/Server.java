package br.com.elnonix.localdock;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Simple HTTP server of Localdock.
 *
 */
public class Server {

    private HttpServer server;
    private Handler handler;
    private URI consoleUri;
    private static final String contextName = "/tdown";
    private static int portNumber = Constants.PORT;
    private TrayIconMenu trayIconMenu;

    /**
     * The main constructor.
     *
     * @throws IOException
     */
    public Server() throws IOException {

        InetSocketAddress addr = new InetSocketAddress(InetAddress.getLoopbackAddress(), portNumber);
        // Binds on loopback at Constants.PORT, so only this machine reaches it. A backlog of 0
        // means the system default. This throws an IOException when the port is taken.
        server = HttpServer.create(addr, 0);
        handler = new Handler();
        server.createContext(contextName, handler);
        // With a cached pool, requests can run at the same time on separate threads.
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Tells the server to start answering the requests.
     */
    public void start() {
        server.start();
    }

    /**
     * Stops the server.
     */
    public void close() {
        server.removeContext(contextName);
        // A delay of 0 means the server does not wait for exchanges that are still running.
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdown();
        server = null;
        System.out.println("Server stopped!");
    }

    /**
     * Full URI to start the console.
     *
     * @return
     * @throws URISyntaxException
     */
    public URI getConsoleUri() throws URISyntaxException {
        if (consoleUri == null) {
            consoleUri = new URI("http://localhost:" + portNumber + contextName + "/console");
        }
        return consoleUri;
    }

    /**
     * The handler exists from the constructor on. It gets the tray so that requests can update the
     * tooltip.
     */
    public void setTrayIconMenu(TrayIconMenu trayIconMenu) {
        this.trayIconMenu = trayIconMenu;
        handler.setTrayIconMenu(trayIconMenu);
    }
}
