/*
 * Services built on this base answer with plain text content.
 */
package br.com.elnonix.localdock;

public abstract class TextService extends BasicService {
    @Override
    public String getContentType() {
        return "text/plain";
    }
}
