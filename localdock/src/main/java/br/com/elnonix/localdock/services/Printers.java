/*
 * Lists the configured printers as an HTML table, one row per entry in the shared Config's printer
 * map. Each row links to PrintersDelete with that printer's key. PrintersAddConnect and
 * PrintersDelete also run this page to show the updated list.
 */
package br.com.elnonix.localdock.services;

import br.com.elnonix.localdock.Config;
import br.com.elnonix.localdock.HtmlService;
import br.com.elnonix.localdock.Printer;
import br.com.elnonix.localdock.RequestContext;

public class Printers extends HtmlService {

    @Override
    public void run(RequestContext ctx) {        
        header("Impressão");
        ctx.pl("<table border=1><tr><th>URL Sistema</th><th>Impressora sistema</th><th>Impressora local</th><th>Frequencia</th><th></th></tr>");
        for (Printer printer: Config.getInstance().getPrinters().values()) {
            // Text columns are escaped; frequency and key are written as they are.
            ctx.pl("<tr><td>"+escape(printer.getUrl())+"</td>"
                 +"<td>"+escape(printer.getRemoteName())+"</td>"
                 +"<td>"+escape(printer.getLocalName())+"</td>"
                 +"<td>"+printer.getFrequency()+"</td>"
                 +"<td><a href=\"PrintersDelete?key="+printer.getKey()+"\">Excluir</a></td>"
                 +"</tr>");
        }
        ctx.pl("</table>");
        footer();
    }
    
}
