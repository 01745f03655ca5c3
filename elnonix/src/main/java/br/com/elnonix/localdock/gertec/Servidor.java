/*
 * Listens for terminal TCP connections and starts one Terminal thread for each socket accepted,
 * keeping every terminal in a list. gettab and getList return that same list. The accept loop
 * never ends: any error is printed and the next connection is awaited.
 */
package br.com.elnonix.localdock.gertec;

import br.com.elnonix.localdock.Config;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Controls connections from the terminal.
 */
public class Servidor extends Thread {

    private ArrayList<Terminal> listaTerminais;
    ServerSocket server;
    private String version;

    public Servidor(Integer port, String ver) throws IOException {
        if (port == null){
            // A null port falls back to the PORTA_TERMINAL_CONSULTA setting, as the tray menu's
            // new Servidor(null, null) relies on.
            port = Config.getInteger("PORTA_TERMINAL_CONSULTA");
        }
        version = ver;
        listaTerminais = new ArrayList<>();
        // The socket is bound here, so a port already in use makes the constructor fail instead of
        // run.
        server = new ServerSocket(port);
    }

    public ArrayList<Terminal> gettab() {
        return listaTerminais;
    }

    @Override
    public void run() {
        while (true) {
            try {
                Socket cliente = server.accept();
                System.out.println("terminal conectado");
                Terminal terminal = new Terminal(cliente, version);
                // The terminal starts its handshake before it is listed, and listed terminals are
                // never removed.
                terminal.start();
                listaTerminais.add(terminal);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    /**
     * Get the list of terminals.
     * @return the terminal list
     */
    public ArrayList<Terminal> getList() {
        return listaTerminais;
    }
}
