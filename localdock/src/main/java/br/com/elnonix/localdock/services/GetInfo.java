package br.com.elnonix.localdock.services;

import br.com.elnonix.localdock.Config;
import br.com.elnonix.localdock.Constants;
import br.com.elnonix.localdock.RequestContext;
import br.com.elnonix.localdock.TextService;

/**
 * About: the version of the dock, the active build and the Telescope URL.
 */
public class GetInfo extends TextService {

    @Override
    public void run(RequestContext ctx) {
        Config cfg = Config.getInstance();
        ctx.pl("Telescope local dock");
        ctx.pl("Version = " + Constants.getVersion());
        ctx.pl("Active build = " + cfg.getActiveBuild());
        ctx.pl("Telescope URL = " + cfg.getBaseUrl());
    }
}
