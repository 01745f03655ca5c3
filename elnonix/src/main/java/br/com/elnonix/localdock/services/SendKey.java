/*
 * Sends this installation's key to a remote server. It makes the given base URL end in /app and,
 * when sid is given, stores the session id and that URL in the shared Config. It then requests
 * ProDockInstance with the key and session cookies, reporting progress to the context. Failures
 * set an error status and are rethrown unchecked.
 */
package br.com.elnonix.localdock.services;

import br.com.elnonix.localdock.Config;
import br.com.elnonix.localdock.RequestContext;
import br.com.elnonix.localdock.TextService;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class SendKey extends TextService {

  @Override
  public void run(RequestContext ctx) {
    String key = null;
    String sid = ctx.getParameter("sid");

    String telescope = ctx.getParameter("url");
    if (!telescope.endsWith("/app"))
      telescope += "/app";

    if (sid != null) {
      Config cfg = Config.getInstance();
      cfg.setSessionId(sid);
      cfg.setBaseUrl(telescope);
    }
    try {
      key = Config.getInstance().getInstallKey();
      ctx.pl("Key = " + key);
      ctx.pl("Sid = " + sid);
      URL url = new URL(telescope + "/ProDockInstance?key=" + key);
      ctx.pl("url = " + url.toString());
      URLConnection conn = url.openConnection();
      conn.setRequestProperty("content-type", "text/plain; charset=utf-8");
      conn.setRequestProperty("Cookie", createCookies(sid, telescope));
      // getContent makes the request actually happen; the response body is not used.
      conn.getContent();
      ctx.setStatus("local key sent to Telescope");
    } catch (IOException ex) {
      ctx.setStatus("Error sending key to Telescope!");
      throw new RuntimeException("Unable to get install key! key=" + key
          + " sid=" + sid + " url=" + telescope + " ex=" + ex.getMessage(), ex);
    }
  }

  private String createCookies(String sid, String telescope) {
    return "JSESSIONID=" + sid + ";" + getSessionCookieName(telescope) + "="
        + sid;
  }

  private String getSessionCookieName(String telescope) {
    String[] parts = telescope.split("/");
    // For a URL ending in /tele/app the last two split parts are tele and app, so the cookie name
    // is TELE.SID.
    return parts[parts.length - 2].toUpperCase() + ".SID";
  }

}
