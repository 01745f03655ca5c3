/*
 * Builds a Printer from the url, printer, local and token parameters posted by PrintersAdd, adds
 * it to the shared Config and saves it. It then reuses Printers to render the updated list in the
 * same response.
 */
package br.com.elnonix.localdock.services;

import br.com.elnonix.localdock.Config;
import br.com.elnonix.localdock.HtmlService;
import br.com.elnonix.localdock.Printer;
import br.com.elnonix.localdock.RequestContext;

import java.io.IOException;

public class PrintersAddConnect extends HtmlService {

    @Override
    public void run(RequestContext ctx) {
        String url = ctx.getParameter("url");
        String remote = ctx.getParameter("printer");
        String local = ctx.getParameter("local");
        String token = ctx.getParameter("token");
        
        Printer printer = new Printer();
        printer.setUrl(url);
        printer.setRemoteName(remote);
        printer.setLocalName(local);
        printer.setToken(token);
        
        Config cfg = Config.getInstance();
        cfg.addPrinter(printer);
        // addPrinter has already run, so a failing save only prints the exception here instead of
        // the listing.
        try {
            cfg.save();
            
            Printers printers = new Printers();
            // Hands this request's context to the reused Printers instance before its run writes
            // output.
            printers.setContext(ctx);
            printers.run(ctx);
        } catch (IOException ex) {
            ctx.pl(ex);
        }
    }
    
}
