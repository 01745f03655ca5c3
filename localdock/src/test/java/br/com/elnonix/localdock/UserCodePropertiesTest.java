/*
 * Checks that UserCodeProperties reads attribute values from a code tag line, whether quoted or
 * not, and falls back to fixed values when parentId and hashcode are absent.
 */
package br.com.elnonix.localdock;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UserCodePropertiesTest {

    @Test
    public void readsTheAttributesOfTheTagAndKeepsDefaultsForMissingOnes() {
        UserCodeProperties tag = new UserCodeProperties(
                "   // <code id=\"5\" parentId=\"2\" hashcode=\"a1b2\">");
        assertEquals("5", tag.getId());
        assertEquals("2", tag.getParentId());
        assertEquals("a1b2", tag.getOriginalHashCode());
        // The line has three spaces before the comment marker, and 3 is the expected indentation.
        assertEquals(3, tag.getIdentation());

        UserCodeProperties plain = new UserCodeProperties("<code id=7>");
        assertEquals("7", plain.getId());
        assertEquals("0", plain.getParentId());
        assertEquals("", plain.getOriginalHashCode());
        // A line that starts directly with the tag is expected to give -1, not 0.
        assertEquals(-1, plain.getIdentation());
    }
}
