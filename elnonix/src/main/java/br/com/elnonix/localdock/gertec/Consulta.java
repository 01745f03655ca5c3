package br.com.elnonix.localdock.gertec;

import br.com.elnonix.localdock.tc.Produto;
import br.com.elnonix.localdock.tc.Repositorio;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Looks up the products requested by the terminal.
 */
public class Consulta {

    private final String version;

    Consulta(String version) {
        this.version = version;
    }

    private static final String ESPACOS = "                                        ";   
    
/**
 * Returns "#" + two display fields separated by "|", or "#nfound" when the code is unknown; a null
 * version is treated as "G1".
 */
public String consultaProduto(String codigo) throws Exception {
        Produto produto = Repositorio.getInstance().consulta(codigo);
        String versao = (version == null) ? "G1" : version;
        if (produto != null) {
            System.out.println("Produto = " + produto.getDescricao());
            // The German symbols give a comma as decimal separator, so 12.5 becomes "12,50".
            DecimalFormat df = new DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.GERMAN));
            if (versao.equals("G1")) {
            // Padded with 40 spaces so that the fixed substrings below cannot run past the end.
            String descricao = toBasicAscii(produto.getDescricao()) + ESPACOS;
            String preco = "R$ " + df.format(produto.getPreco());
            String linha1 = descricao.substring(0, 20);
            // Line 2 is 19 characters minus the price, plus a space and the price, so it ends at
            // 20 characters; for "R$ 12,50" (8 characters) it takes characters 20 to 30 of the
            // description.
            String linha2 = descricao.substring(20, 39 - preco.length()) + " " + preco;

            return "#" + linha1 + "|" + linha2;
            } else {
            String descricao = toBasicAscii(produto.getDescricao());
            String preco = "R$ " + df.format(produto.getPreco());
                       
            return "#" + descricao + "|" + preco;
            }
        } else {
            return "#nfound";
        }
}

    /**
     * Basically translate tilda and accentuated characters to standard Ascii characters.
     * @param text the original text to convert
     * @return the new string, without any non-ascii character.
     */
    public static String toBasicAscii(String text){
        // Each character of the first string maps to the character at the same index in the
        // second; both strings must be the same length.
        return translate(text,
                "\u00e7\u00e3\u00f5\u00e1\u00e9\u00ed\u00f3\u00fa\u00e0\u00e8\u00ec\u00f2\u00e4\u00eb\u00ef\u00f6\u00fc\u00e2\u00ea\u00f4\u00fb\u00c7\u00c3\u00d5\u00c1\u00c9\u00cd\u00d3\u00da\u00c0\u00c8\u00cc\u00d2\u00d9\u00c4\u00cb\u00cf\u00d6\u00dc\u00c2\u00ca\u00d4\u00db\u00ba\u00b0\u00aa\u00b9\u00b2\u00b3"
                , 
                "caoaeiouaeioaeiouaeouCAOAEIOUAEIOUAEIOUAEOUooa123");
    }

    /**
     * Translate specific characters from a name to other.
     * @param text the text to translate
     * @param replaceFrom the characters to be replaced
     * @param replaceTo the characters that replace
     * @return the string with the characters translated.
     */
    public static String translate(String text, String replaceFrom, String replaceTo){
        String out = text;
        for (int i = 0; i < replaceFrom.length(); i++){
            // Applied one character at a time, so a replacement that also appears later in
            // replaceFrom would be replaced again.
            out = out.replace(replaceFrom.charAt(i), replaceTo.charAt(i));
        }
        return out;
    }

}
