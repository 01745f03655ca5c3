/*
 * Calls a named remote service under the configured base URL. Parameters collected with param are
 * sent as a form-encoded request body together with the stored session cookie. The response text
 * is read back in the charset from its Content-Type header, or in the configured fallback charset.
 * setServiceName must be called before getContent.
 */
package br.com.elnonix.localdock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class TelescopeService {

    private String serviceName;
    /**
     * param replaces any earlier value for the same key.
     */
    private URLParameters parameters = new URLParameters();

    public void setServiceName(String name) {
        this.serviceName = name;
    }

    public TelescopeService param(String key, String value) {
        this.parameters.put(key, value);
        return this;
    }

    public String getContent() throws IOException {
        Config cfg = Config.getInstance();
        String baseUrl = cfg.getBaseUrl();
        String addr = baseUrl + "/" + serviceName;

        StringBuilder code = new StringBuilder();
        URL url = new URL(addr);
        URLConnection con = url.openConnection();
        con.setRequestProperty("Cookie", "JSESSIONID=" + Config.getInstance().getSessionId());
        con.setRequestProperty("accept-language", "en-us");
        con.setConnectTimeout(15000);
        con.setReadTimeout(30000);

        // Enabling output and then writing a body makes an HTTP connection send a POST.
        con.setDoOutput(true);
        OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
        wr.write(parameters.getURLParameters());
        wr.close();

        String charset = getCharset(con);

        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                con.getInputStream(), charset))) {
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are rejoined with "\n" whatever endings the server sent, and the final
                // trim drops leading and trailing whitespace.
                code.append(line + "\n");
            }
        }

        return code.toString().trim();
    }

    private String getCharset(URLConnection con) {
        String charset = null;
        String contentType = con.getHeaderField("Content-Type");
        if (contentType != null) {
            // Example: "text/html; charset=ISO-8859-1" yields "ISO-8859-1"; if several charset
            // parts appear, the last one wins.
            for (String parts : contentType.split(";")) {
                String part = parts.trim();
                if (part.startsWith("charset=")) {
                    charset = part.substring("charset=".length());
                }
            }
        }
        if (charset == null) {
            charset = Config.getInstance().getTelescopeCharset();
        }
        return charset;
    }

}
