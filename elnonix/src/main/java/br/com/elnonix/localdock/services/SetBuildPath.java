/*
 * Records which build is active and where its files are, persisting both in the shared Config.
 */
package br.com.elnonix.localdock.services;

import br.com.elnonix.localdock.Config;
import br.com.elnonix.localdock.RequestContext;
import br.com.elnonix.localdock.TextService;

import java.io.File;
import java.io.IOException;

public class SetBuildPath extends TextService {

  @Override
  public void run(RequestContext ctx) {
    String buildId = ctx.getParameter("build_id");
    if (buildId == null)
      throw new RuntimeException("Parameter build_id is required!");

    String path = ctx.getParameter("path");
    // Without path nothing changes, not even the active build, though build_id was still required.
    if (path == null)
      return;

    ctx.setStatus("Path set to " + path);
    File file = new File(path);
    Config cfg = Config.getInstance();
    cfg.setActiveBuild(buildId);
    cfg.setBuildPath(file);
    try {
      cfg.save();
    } catch (IOException ex) {
      // The success status set earlier is replaced by the exception before rethrowing.
      ctx.setStatus(ex);
      throw new RuntimeException("Unable do save config!", ex);
    }
  }
}
