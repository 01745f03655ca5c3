/*
 * Parses one marker line into id, parentId and hashcode values, plus the column of its first slash
 * as the indentation. Values not found keep "0", "0" and "".
 */
package br.com.elnonix.localdock;

public class UserCodeProperties {

    private String id = "0";
    private String originalHashCode = "";
    private int ident;
    private String parentId = "0";

    public UserCodeProperties(String line) {
        // Text up to the first "<" and a trailing ">" are removed, then space-separated
        // key="value" pairs are read. For example, '  // <uc id="7" hashcode="ab">' gives id 7,
        // hashcode ab and indentation 2.
        String trimmed = line.trim();
        int p1 = trimmed.indexOf("<");
        if (p1 >= 0) {
            trimmed = trimmed.substring(p1 + 1).trim();
        }
        if (trimmed.endsWith(">")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        for (String pair : trimmed.split(" ")) {
            int p2 = pair.indexOf("=");
            if (p2 > 0) {
                String key = pair.substring(0, p2).trim();
                String value = pair.substring(p2 + 1).trim();
                if (value.startsWith("\"")) {
                    value = value.substring(1).trim();
                }
                if (value.endsWith("\"")) {
                    value = value.substring(0, value.length() - 1).trim();
                }
                if ("id".equals(key)) {
                    this.id = value;
                }
                if ("parentId".equals(key)) {
                    this.parentId = value;
                }
                if ("hashcode".equals(key)) {
                    this.originalHashCode = value;
                }
            }

        }

        // Measured on the untrimmed line, and -1 when the line has no slash.
        this.ident = line.indexOf("/");
    }

    public String getId() {
        return this.id;
    }

    public String getOriginalHashCode() {
        return this.originalHashCode;
    }

    public int getIdentation() {
        return this.ident;
    }

    public String getParentId() {
        return parentId;
    }

}
