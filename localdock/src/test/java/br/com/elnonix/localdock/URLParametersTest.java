/*
 * Checks how query strings are encoded and parsed.
 */
package br.com.elnonix.localdock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class URLParametersTest {

    @Test
    public void writesEncodedValuesAndSkipsNullOnes() throws Exception {
        URLParameters parameters = new URLParameters()
                .put("q", new String[]{"a b", null})
                .add("q", "c&d=é");
        // The null value is skipped, the space becomes +, & and = are escaped, and é is sent as
        // its two UTF-8 bytes.
        assertEquals("q=a+b&q=c%26d%3D%C3%A9", parameters.getURLParameters());
    }

    @Test
    public void readsTheQueryAfterTheQuestionMark() throws Exception {
        URLParameters parameters = new URLParameters().put("old", "gone");
        // Parsing replaces earlier entries, reads only what follows the question mark, keeps
        // repeated keys in order and gives a bare key an empty value.
        parameters.setURLParameters("http://host/x?a=1&b&c=x%20y&a=2");
        assertArrayEquals(new String[]{"1", "2"}, parameters.getAll("a"));
        assertEquals("", parameters.get("b"));
        assertEquals("x y", parameters.get("c"));
        assertEquals(null, parameters.get("old"));
    }
}
