/*
 * Wraps one HttpExchange for a service: it gives the context name and the command after it, writes
 * text or bytes to the response body, reports status to the tray icon, and reads request
 * parameters. Parameters are parsed lazily on the first lookup into a map from name to a list of
 * values, which later lookups reuse. The query string is read first, then, for POST, the first
 * line of the body. setTrayIcon must be called before either setStatus. close ends the response
 * stream, so all writes must come before it.
 */
package br.com.elnonix.localdock;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RequestContext {

    private HttpExchange exchange;
    /**
     * Taken once in the constructor; p, pl and write all go to this same stream.
     */
    private OutputStream responseBody;
    /**
     * Null until the first parameter lookup. Each name keeps its values in parse order: query
     * string first, then POST body.
     */
    private HashMap<String, List<String>> parameters;
    private TrayIconMenu trayIcon;
    
    /**
     * Parameters are not read here, so the request body stays unread until a lookup needs it.
     */
    public RequestContext(HttpExchange exchange) {
        this.exchange = exchange;
        responseBody = exchange.getResponseBody();
    }

    public String getContextName() {
        return exchange.getHttpContext().getPath();
    }

    public String getCommand() {
        // The command is the path after the context and its slash. For example, context "/tdown"
        // and path "/tdown/GetInfo" give "GetInfo"; the bare context path gives "".
        String path = exchange.getRequestURI().getPath();
        return path.substring(Math.min(path.length(), getContextName().length() + 1));
    }

    /**
     * Encodes with the platform default charset, so non-ASCII output depends on the running JVM.
     */
    public void p(Object text) throws IOException {
        responseBody.write(text.toString().getBytes());
    }
    
    public void setStatus(String message) {
        trayIcon.setToolTip(message);
    }

    public void setStatus(Throwable error) {
        trayIcon.setToolTip("ERROR: " + error.getMessage());
    }

    public void write(byte[] b) throws IOException {
        responseBody.write(b);
    }
    
    void close() throws IOException {
        responseBody.close();
    }

    public String getParameter(String name) {
        List<String> list = getParameters(name);
        if (list == null) {
            return null;
        } else {
            // The lookup triggers the one-time parse. A name sent without "=" is stored with a
            // null value, so this returns null for it just as for a missing name.
            return list.get(0);
        }
    }

    /**
     * Returns the first value, or defaultValue when the name was not sent or has no value.
     */
    public String getParameter(String name, String defaultValue) {
        String value = getParameter(name);
        return value == null ? defaultValue : value;
    }

    public List<String> getParameters(String name) {
        if (parameters == null) {
            initParametersMap();
        }
        return parameters.get(name);
    }

    /**
     * Unlike p, an IOException is logged rather than thrown, so the caller carries on after a
     * failed write.
     */
    public void pl(Object string) {
        try {
            p(string + "\n");
        } catch (IOException ex) {
            Logger.getLogger(RequestContext.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void setTrayIcon(TrayIconMenu trayIconMenu) {
        trayIcon = trayIconMenu;
    }

    /**
     * Starts a new map on each call. An IOException while reading the body is logged and leaves
     * the map with whatever pairs were already added.
     */
    public void initParametersMap() {
        parameters = new HashMap();
        try {
            parseGetParameters(exchange);
            parsePostParameters(exchange);
        } catch (IOException ex) {
            Logger.getLogger(RequestContext.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void parseGetParameters(HttpExchange exchange)
            throws UnsupportedEncodingException {

        Map<String, Object> parms = new HashMap();
        URI requestedUri = exchange.getRequestURI();
        String query = requestedUri.getRawQuery();
        parseQuery(query, parms);
        exchange.setAttribute("parameters", parms);
    }

    @SuppressWarnings("unchecked")
    private void parsePostParameters(HttpExchange exchange)
            throws IOException {

        // Reads only the first line of the body, decoded as UTF-8, and parses it like a query
        // string.
        if ("post".equalsIgnoreCase(exchange.getRequestMethod())) {
            Map<String, Object> parms = (Map<String, Object>) exchange.getAttribute("parameters");
            InputStreamReader streamReader = new InputStreamReader(exchange.getRequestBody(), "utf-8");
            BufferedReader reader = new BufferedReader(streamReader);
            String query = reader.readLine();
            parseQuery(query, parms);
        }
    }

    @SuppressWarnings("unchecked")
    private void parseQuery(String query, Map<String, Object> parameters)
            throws UnsupportedEncodingException {

        if (query != null) {
            // Example: "a=1&a=2&b" gives a=["1","2"] and b=[null]. Names and values are
            // URL-decoded with the file.encoding system property.
            String pairs[] = query.split("[&]");

            for (String pair : pairs) {
                String param[] = pair.split("[=]");

                String key = null;
                String value = null;
                if (param.length > 0) {
                    key = URLDecoder.decode(param[0],
                            System.getProperty("file.encoding"));
                }

                if (param.length > 1) {
                    value = URLDecoder.decode(param[1],
                            System.getProperty("file.encoding"));
                }

                // Each pair is appended to the instance map through addParameter, so repeated
                // names keep every value.
                addParameter(key, value);
            }
        }
    }

    public Object getAttribute(String parameter) {
        return exchange.getAttribute(parameter);
    }

    private void addParameter(String key, String value) {
        if (parameters == null) {
            parameters = new HashMap();
        }
        List<String> values = parameters.get(key);
        if (values == null) {
            values = new ArrayList();
            parameters.put(key, values);
        }
        values.add(value);
    }

    /**
     * Renders all parameters on one line in HashMap order. A single value prints as b="x" and
     * several as a=["1" ,"2"]; a null value prints as "null" inside the quotes.
     */
    public String getParameters() {
        if (parameters == null) {
            initParametersMap();
        }
        StringBuilder out = new StringBuilder(200);

        for (String key : parameters.keySet()) {
            if (out.length() > 0) {
                out.append(" ");
            }
            out.append(key).append("=");
            List<String> list = getParameters(key);
            if (list.isEmpty()) {
                out.append("\"\"");
            } else if (list.size() == 1) {
                out.append("\"").append(list.get(0)).append("\"");
            } else {
                out.append("[");
                boolean first = true;
                for (String value : list) {
                    if (first) {
                        first = false;
                    } else {
                        out.append(" ,");
                    }
                    out.append("\"").append(value).append("\"");
                }
                out.append("]");
            }
        }

        return out.toString();
    }
}
