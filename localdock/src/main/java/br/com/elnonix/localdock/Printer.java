package br.com.elnonix.localdock;

/**
 * A remote printer of a system, mapped to a local printer.
 */
public class Printer {

    private String url;
    private String remoteName;
    private String localName;
    private String token;
    /**
     * Seconds between two fetches of print data.
     */
    private Integer frequency = 10;

    /**
     * Made from the URL and the remote name, as hex digits, so it can be written into a link as it
     * is.
     */
    public String getKey() {
        return Integer.toHexString((url + "|" + remoteName).hashCode());
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getFrequency() {
        return frequency;
    }

    public void setFrequency(Integer frequency) {
        this.frequency = frequency;
    }
}
