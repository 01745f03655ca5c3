/*
 * main parses a JSON text with dotted keys and prints it indented three spaces, while teste1
 * round-trips a Pessoa holding a Casa through JSON text, fromJson, and XML under a pessoa root.
 */
package test;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class Main {



    public static void main(String[] args) throws JSONException, ParseException, InstantiationException, IllegalAccessException {
        // Unquoted keys and single-quoted values depend on the lenient JSONObject parser.
        JSONObject json1 = new JSONObject("{teste.azul:1, teste.amarelo:2,teste.x.0.color:blue, teste.x.1.color:red,teste.x.1.weight:bold,array.0:'zero',array.1:'um',array.2:'dois'}");

        System.out.println(json1.toString(3));
    }

    private void teste1() throws JSONException, ParseException, InstantiationException, IllegalAccessException {

        Casa c = new Casa();
        c.setNumero(34);
        c.setCor("Azul");

        Pessoa p = new Pessoa();
        p.setNome("Carlos Mendes");
        // The deprecated Date constructor counts years from 1900 and months from zero.
        p.setDataNascimento(new Date(66,1,19));
        p.setPeso(72.0);
        p.setAtivo(true);
        p.setCasa(c);

        // The bean constructor builds keys from the public getters.
        JSONObject json = new JSONObject(p);

        String str = json.toString();
        System.out.println(str);

        JSONObject j2 = new JSONObject(str);
        Pessoa p3 = j2.fromJson(Pessoa.class);

        System.out.println(p3.getCasa().getCor());

        String strx = XML.toString(j2,"pessoa");
        System.out.println(strx);

        JSONObject j4 = XML.toJSONObject(strx);
        String strx2 = j4.toString(4);
        System.out.println(strx2);


        // XML.toJSONObject nests content under the root tag, so pessoa is unwrapped first.
        Pessoa p4 = j4.getJSONObject("pessoa").fromJson(Pessoa.class);

        System.out.println(p4.getNome());
        System.out.println("4:"+p4.equals(p));

    }

}
