/*
 * Stand-in for a Gertec price-check terminal, a device: it connects to the dock's terminal server,
 * answers its handshake ("#ok", then "#<type>|<version>"; "#alwayslive", then "#alwayslive_ok"),
 * sends "#<code>" for each code, as a scan would, and prints each answer.
 * Run: java stubs/GertecTerminal.java HOST PORT CODE...
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class GertecTerminal {
    private static InputStream in;
    private static OutputStream out;

    public static void main(String[] args) throws Exception {
        try (Socket socket = new Socket(args[0], Integer.parseInt(args[1]))) {
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(10000);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            expect("#ok");
            send("#TC502|1.0");
            expect("#alwayslive");
            send("#alwayslive_ok");
            // the server reads one message at a time, so the first scan comes a moment later
            Thread.sleep(300);
            for (int i = 2; i < args.length; i++) {
                send("#" + args[i]);
                System.out.println(args[i] + " -> " + receive());
            }
        }
    }

    private static void expect(String message) throws IOException {
        String received = receive();
        if (!received.equals(message)) {
            throw new IOException("expected " + message + ", got " + received);
        }
        System.out.println("handshake: " + received);
    }

    private static void send(String message) throws IOException {
        out.write(message.getBytes("US-ASCII"));
        out.flush();
    }

    private static String receive() throws IOException {
        byte[] buffer = new byte[255];
        int read = in.read(buffer);
        if (read < 0) {
            throw new IOException("the server closed the connection");
        }
        return new String(buffer, 0, read, "US-ASCII");
    }
}
