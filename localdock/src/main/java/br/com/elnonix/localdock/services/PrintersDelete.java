/*
 * Removes the printer named by the key from the Printers delete link, saves the config and
 * re-renders the printer list.
 */
package br.com.elnonix.localdock.services;

import br.com.elnonix.localdock.Config;
import br.com.elnonix.localdock.HtmlService;
import br.com.elnonix.localdock.RequestContext;

import java.io.IOException;

public class PrintersDelete extends HtmlService {

    @Override
    public void run(RequestContext ctx) {
        String key = ctx.getParameter("key");
        Config cfg = Config.getInstance();
        cfg.getPrinters().remove(key);
        // The map is edited directly, so the printers property is refreshed before save is called.
        cfg.updatePrintersProperty();
        try {
            cfg.save();
            Printers printers = new Printers();
            printers.setContext(ctx);
            printers.run(ctx);
        } catch (IOException ex) {
            ctx.pl(ex);
        }
    }

}
