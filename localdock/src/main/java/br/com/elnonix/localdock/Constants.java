package br.com.elnonix.localdock;

/**
 * Values shared by the server and the tray.
 */
public class Constants {

    /**
     * The port of the HTTP server; the tray's links name localhost:8888.
     */
    public static final int PORT = 8888;

    private static final String VERSION = "1.0.13";

    public static String getVersion() {
        return VERSION;
    }
}
