/*
 * Sends an authenticated request to one Telescope service and returns the response body as text.
 * The URL is the configured base URL plus the service name, and the configured session ID goes out
 * in two cookies. Callers set the service name, chain param calls, then call getContent. The
 * parameters go in the request body, and the reply is decoded with the charset from Content-Type,
 * or the configured Telescope charset when none is given.
 */
package br.com.elnonix.localdock;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * Encapsulate Telescope calls passing the authentication
 */
public class TelescopeService {
  private String serviceName;
  /**
   * Accumulates across param calls and is never cleared here, so one instance resends every
   * parameter given so far.
   */
  private final URLParameters parameters = new URLParameters();

  public void setServiceName(String name) {
    serviceName = name;
  }

  public TelescopeService param(String key, String value) {
    parameters.put(key, value);
    return this;
  }

  public String getContent() throws IOException {
    Config cfg = Config.getInstance();
    String baseUrl = cfg.getBaseUrl();
    String addr = baseUrl + "/" + serviceName;
    URL url = new URL(addr);
    URLConnection con = url.openConnection();
    con.setRequestProperty("Cookie", createCookies());
    con.setRequestProperty("accept-language", "en-us");
    con.setConnectTimeout(15000);
    con.setReadTimeout(30000);
    // Enabling output makes an HTTP connection send the parameters as a POST body. The writer is
    // closed before the input is opened so the whole request is written first.
    con.setDoOutput(true);
    OutputStream os = con.getOutputStream();
    BufferedWriter w = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
    w.write(parameters.getURLParameters());
    w.close();
    os.close();
    StringBuilder code = new StringBuilder();
    String charset = getCharset(con);
    try (BufferedReader in =
        new BufferedReader(new InputStreamReader(con.getInputStream(), charset))) {
      String line;
      while ((line = in.readLine()) != null) {
        // Lines are rejoined with \n whatever line endings the server used. The trim below drops
        // the last newline and any edge whitespace.
        code.append(line).append("\n");
      }
    }
    return code.toString().trim();
  }

  private String getCharset(URLConnection con) {
    String charset = null;
    String contentType = con.getHeaderField("Content-Type");
    if (contentType != null) {
      for (String parts : contentType.split(";")) {
        String part = parts.trim();
        // The match is case-sensitive, and if several charset parts appear, the last one wins.
        if (part.startsWith("charset=")) {
          charset = part.substring(8);
        }
      }
    }
    if (charset == null) {
      charset = Config.getInstance().getTelescopeCharset();
    }
    return charset;
  }

  private String createCookies() {
    Config cfg = Config.getInstance();
    return createCookies(cfg.getSessionId(), cfg.getBaseUrl());
  }

  private String getSessionCookieName(String baseUrl) {
    String[] parts = baseUrl.split("/");
    return parts[parts.length - 2].toUpperCase() + ".SID";
  }

  /**
   * Create the cookies to pass to the Telescope server.
   *
   * @param sid the session ID to use
   * @param baseUrl the base URL for Telescope service
   * @return the cookies line, with no linebreak at the end
   */
  private String createCookies(String sid, String baseUrl) {
    return "JSESSIONID=" + sid + ";" + getSessionCookieName(baseUrl) + "=" + sid;

  }
}
