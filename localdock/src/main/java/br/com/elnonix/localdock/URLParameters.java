/*
 * Each name maps to an array of values: the put variants replace a name's values and add appends
 * one. getURLParameters renders the map as name=value pairs joined with "&", and setURLParameters
 * rebuilds the map from a query string. Pair order follows the HashMap, not insertion order.
 */
package br.com.elnonix.localdock;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds parameter names and values and converts them to and from a URL query string.
 */
public class URLParameters {

    public static final String DEFAULT_ENCODING = "UTF-8";
    private Map<String, String[]> parameters = new HashMap();
    private String encoding;

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEncoding() {
        // Falls back to UTF-8 while no encoding has been set.
        if (encoding == null) {
            return DEFAULT_ENCODING;
        }
        return encoding;
    }

    public URLParameters encoding(String encoding) {
        setEncoding(encoding);
        return this;
    }

    public URLParameters put(String parameterName, String parameterValue) {
        parameters.put(parameterName, new String[]{parameterValue});
        return this;
    }

    public URLParameters put(String parameterName, String[] parameterValues) {
        parameters.put(parameterName, parameterValues);
        return this;
    }

    public URLParameters putAll(Map<String, String[]> map) {
        for (String parameter : map.keySet()) {
            parameters.put(parameter, map.get(parameter));
        }
        return this;
    }

    public URLParameters put(Map<String, String> map) {
        for (String parameter : map.keySet()) {
            parameters.put(parameter, new String[]{map.get(parameter)});
        }
        return this;
    }

    public URLParameters put(String parameterName, Object parameterValue) {
        parameters.put(parameterName, new String[]{parameterValue.toString()});
        return this;
    }

    public String get(String parameterName) {
        String[] value = parameters.get(parameterName);
        // Returns null both for a missing name and for one stored with an empty array.
        if (value == null || value.length == 0) {
            return null;
        }
        return value[0];
    }

    public String[] getAll(String parameterName) {
        return parameters.get(parameterName);
    }

    public String getURLParameters() throws UnsupportedEncodingException {
        StringBuilder out = new StringBuilder();

        for (String key : parameters.keySet()) {
            // Null values are skipped, and only values are URL-encoded, not names. For example, q
            // with values "a b" and "c" gives "q=a+b&q=c".
            for (String value : parameters.get(key)) {
                if (value != null) {
                    if (out.length() > 0) {
                        out.append("&");
                    }

                    out.append(key);
                    out.append("=");
                    out.append(URLEncoder.encode(value, getEncoding()));
                }
            }
        }
        return out.toString();
    }

    public URLParameters add(String key, String value) {
        // Copies the old values into a new array with the new value at the end, so an array taken
        // earlier from getAll is left unchanged.
        ArrayList<String> list = new ArrayList<String>();
        String[] values = this.parameters.get(key);
        if (values != null) {
            list.addAll(Arrays.asList(values));
        }
        list.add(value);
        put(key, list.toArray(new String[0]));
        return this;
    }

    public void setURLParameters(String url) throws UnsupportedEncodingException {
        parameters = new HashMap();
        // verifica se a URL tem a parte "?" deve ser retirada
        int p = url.indexOf("?");
        if (p >= 0) {
            url = url.substring(p + 1);
        }
        for (String pair : url.split("&")) {
            String[] keyValue = pair.split("=");
            try {
                // A pair without "=" throws on keyValue[1] and, like a failed decode, is stored
                // with an empty value. For example, "?a=1&b&a=2" gives a=["1","2"] and b=[""].
                add(keyValue[0], URLDecoder.decode(keyValue[1], getEncoding()));
            } catch (Exception e) {
                add(keyValue[0], "");
            }
        }
    }
}
