/*
 * Shows a form that pairs a remote printer, given by the url, printer and token request
 * parameters, with a local printer chosen from a dropdown. It posts to PrintersAddConnect, which
 * stores the pairing.
 */
package br.com.elnonix.localdock.services;

import br.com.elnonix.localdock.HtmlService;
import br.com.elnonix.localdock.RequestContext;

import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class PrintersAdd extends HtmlService {

    @Override
    public void run(RequestContext ctx) {
        header("Adicionar impressora remota");
        openForm("PrintersAddConnect");
        readOnlyField("URL Sistema", "url", ctx.getParameter("url"));
        readOnlyField("Impressora remota", "printer", ctx.getParameter("printer"));
        selectField("Impressora local", "local", getLocalPrinters());
        // Carries the token through to PrintersAddConnect, which sets it on the new Printer.
        hiddenField("token", ctx.getParameter("token"));
        openActions();
        submitButton("Salvar","PrintersAddConnect");
        closeActions();
        closeForm();
        footer();
    }

    /**
     * Names every print service returned by the javax.print lookup with no flavor or attribute
     * filter, then appends eight fixed entries, COM1: to COM8:, so the list is never empty.
     */
    private List<String> getLocalPrinters() {
        ArrayList<String> lista = new ArrayList<>();
        PrintService[] pservices = PrintServiceLookup.lookupPrintServices(null, null);
        for (PrintService service: pservices) {
            lista.add(service.getName());
        }
        // TODO Ver essa questão de porta COM
        lista.add("COM1:");
        lista.add("COM2:");
        lista.add("COM3:");
        lista.add("COM4:");
        lista.add("COM5:");
        lista.add("COM6:");
        lista.add("COM7:");
        lista.add("COM8:");
        return lista;
    }
    
}
