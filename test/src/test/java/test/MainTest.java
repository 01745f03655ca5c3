/*
 * Runs Main.main with System.out sent into a buffer, then parses the printed text as a single JSON
 * object and checks its key count and two values.
 */
package test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;

public class MainTest {

    @Test
    public void printsItsJsonObject() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Main.main(new String[0]);
        } finally {
            // Restoring in finally keeps later output on the real console even when main throws.
            System.setOut(out);
        }
        JSONObject json = new JSONObject(printed.toString());
        assertEquals(8, json.length());
        // Dotted names such as this one are whole top-level keys in org.json, not nested lookups.
        assertEquals("blue", json.getString("teste.x.0.color"));
        assertEquals(2, json.getInt("teste.amarelo"));
    }
}
