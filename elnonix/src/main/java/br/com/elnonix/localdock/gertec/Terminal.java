/*
 * Runs the conversation with one connected terminal on its own thread. It first does a handshake:
 * it sends #ok, reads the terminal's type|version, sends #alwayslive and waits for #alwayslive_ok.
 * Then it loops over incoming messages. Product codes are answered through Consulta, #config02 is
 * parsed into the public fields, and #restartsoft_ok shows a dialog. Each single socket read is
 * taken as one whole message. Any exception ends the conversation, and the socket is then closed.
 */
package br.com.elnonix.localdock.gertec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.InetAddress;
import java.net.Socket;

import javax.swing.JOptionPane;

/**
 * Comunicates with one terminal.
 */
public class Terminal extends Thread {

    private Socket sock;
    public InetAddress IP;
    private BufferedInputStream in;
    private BufferedOutputStream out;
    private boolean conectado;
    private Consulta consulta;
    private String tipo;
    private String versao;
//////comando
    private byte tamIpServ;
    /**
     * These public fields are filled only by a #config02 message, each text preceded by one ASCII
     * digit giving its length.
     */
    public String ipServ;
    private byte tamIpTerm;
    public String ipTerm;
    private byte tamMask;
    public String Mask;
    private byte tamTxt1;
    public String txt1;
    private byte tamTxt2;
    public String txt2;
    private byte tamTxt3;
    public String txt3;
    private byte tamTxt4;
    public String txt4;
    public byte tempExib;
/////////fim comando

    Terminal(Socket sockCliente, String version) throws Exception {

        sock = sockCliente;
        in = new BufferedInputStream(sock.getInputStream());
        out = new BufferedOutputStream(sock.getOutputStream());
        consulta = new Consulta(version);
    }

    private String lerSocket() throws Exception {

        // Reads at most 255 bytes in one call. The decoded text is then cut to the byte count,
        // which equals the char count only when each byte decodes to one char.
        byte[] vetor = new byte[255];
        int qtdLida = in.read(vetor);
        String comando = new String(vetor);
        return comando.substring(0, qtdLida);
    }

    public void escreveSocket(String comando) throws Exception {

        byte[] vetor = comando.getBytes();
        out.write(vetor);
        out.flush();
    }

    @Override
    public String toString() {

        return IP.toString().substring(1) + "/" + tipo.toUpperCase() + "|" + versao;
    }

    @Override
    public void run() {

        IP = sock.getInetAddress();
        try {
            escreveSocket("#ok");

            String comandoRecebido = lerSocket();
            // For #abc|v2 tipo is abc and versao is v2. Without a '|', indexOf returns -1 and
            // substring throws, so conectado stays false and the socket is closed.
            tipo = comandoRecebido.substring(1, comandoRecebido.indexOf('|'));
            versao = comandoRecebido.substring(comandoRecebido.indexOf('|') + 1);
            System.out.println(tipo);
            System.out.println(versao);

            escreveSocket("#alwayslive");
            comandoRecebido = lerSocket();
            // The trim allows trailing whitespace after the reply, and only this exact reply
            // enables the command loop.
            if ("#alwayslive_ok".equals(comandoRecebido.trim())) {
                conectado = true;
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        try {
            // The loop exits only through an exception. For example, when the peer closes, read
            // returns -1 and substring(0, -1) throws.
            while (conectado) {
                String comandoRecebido = lerSocket();
                System.out.println(comandoRecebido);
                // The two specific commands must be tested before the generic '#' branch, because
                // they also start with '#' and would otherwise be looked up as product codes.
                if (comandoRecebido.startsWith("#restartsoft_ok")) {
                    System.out.println(comandoRecebido.substring(1));
                    JOptionPane.showMessageDialog(null, "Terminal Reiniciado");
                } else if (comandoRecebido.startsWith("#config02")) {

                    // "#config02" fills indices 0-8, so index 9 holds the first length digit, and
                    // subtracting 48 ('0') gives its value. With '9' there, ipServ is chars 10-18
                    // and the next digit sits at 19. Each later field starts one past the previous
                    // text.
                    tamIpServ = (byte) (comandoRecebido.charAt(9) - 48);
                    ipServ = comandoRecebido.substring(10, 10 + tamIpServ);
                    System.out.println(ipServ);
                    tamIpTerm = (byte) (comandoRecebido.charAt(10 + tamIpServ) - 48);
                    ipTerm = comandoRecebido.substring(11 + tamIpServ, 11 + tamIpServ + tamIpTerm);
                    System.out.println(ipTerm);
                    tamMask = (byte) (comandoRecebido.charAt(11 + tamIpServ + tamIpTerm) - 48);
                    Mask = comandoRecebido.substring(12 + tamIpServ + tamIpTerm, 12 + tamIpServ + tamIpTerm + tamMask);
                    System.out.println(Mask);
                    tamTxt1 = (byte) (comandoRecebido.charAt(12 + tamIpServ + tamIpTerm + tamMask) - 48);
                    txt1 = comandoRecebido.substring(13 + tamIpServ + tamIpTerm + tamMask, 13 + tamIpServ + tamIpTerm + tamMask + tamTxt1);
                    System.out.println(txt1);
                    tamTxt2 = (byte) (comandoRecebido.charAt(13 + tamIpServ + tamIpTerm + tamMask + tamTxt1) - 48);
                    txt2 = comandoRecebido.substring(14 + tamIpServ + tamIpTerm + tamMask + tamTxt1, 14 + tamIpServ + tamIpTerm + tamMask + tamTxt1 + tamTxt2);
                    System.out.println(txt2);
                    tamTxt3 = (byte) (comandoRecebido.charAt(14 + tamIpServ + tamIpTerm + tamMask + tamTxt1 + tamTxt2) - 48);
                    txt3 = comandoRecebido.substring(15 + tamIpServ + tamIpTerm + tamMask + tamTxt1 + tamTxt2, 15 + tamIpServ + tamIpTerm + tamMask + tamTxt1 + tamTxt2 + tamTxt3);
                    System.out.println(txt3);
                    tamTxt4 = (byte) (comandoRecebido.charAt(15 + tamIpServ + tamIpTerm + tamMask + tamTxt1 + tamTxt2 + tamTxt3) - 48);
                    txt4 = comandoRecebido.substring(16 + tamIpServ + tamIpTerm + tamMask + tamTxt1 + tamTxt2 + tamTxt3, 16 + tamIpServ + tamIpTerm + tamMask + tamTxt1 + tamTxt2 + tamTxt3 + tamTxt4);
                    System.out.println(txt4);
                    // tempExib is a single digit from the last length position, so its range is
                    // 0-9.
                    tempExib = (byte) (comandoRecebido.charAt(16 + tamIpServ + tamIpTerm + tamMask + tamTxt1 + tamTxt2 + tamTxt3 + tamTxt4) - 48);
                    System.out.println(tempExib);

                } else if (comandoRecebido.startsWith("#")) {
                    System.out.println(comandoRecebido.substring(1));
                    // Any other '#' message is a product code, e.g. #7891234 looks up 7891234 and
                    // replies with #nfound or the formatted product. Messages without '#' are only
                    // printed.
                    String cod = comandoRecebido.substring(1);
                    String retCod = consulta.consultaProduto(cod);
                    System.out.println(retCod);
                    escreveSocket(retCod);
                }
            }
        } catch (Exception e) {
            conectado = false;
        }
        try {
            // Reached after a failed handshake or a broken loop, so the socket is closed in both
            // cases.
            sock.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
