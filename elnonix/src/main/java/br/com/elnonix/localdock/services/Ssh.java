/*
 * Runs a local command built from the SSH_COMMAND config template, filling in ip, port, login and
 * password from request parameters that default to empty strings. Nothing runs when the property
 * is unset; errors set the status and are rethrown unchecked.
 */
package br.com.elnonix.localdock.services;

import br.com.elnonix.localdock.Config;
import br.com.elnonix.localdock.HtmlService;
import br.com.elnonix.localdock.RequestContext;

public class Ssh extends HtmlService {

    @Override
    public void run(RequestContext ctx) {
        String ip = ctx.getParameter("ip", "");
        String porta = ctx.getParameter("porta", "");
        String login = ctx.getParameter("login", "");
        String senha = ctx.getParameter("senha", "");
        ssh(ctx, ip, porta, login, senha);
    }

    private void ssh(RequestContext ctx, String ip, String porta, String login, String senha) {
        Runtime rt = Runtime.getRuntime();
        try {
            Config cfg = Config.getInstance();
            String cmd = cfg.getProperty("SSH_COMMAND");
            if(cmd != null){
                // ip, porta e login nao podem ser interpretados como opcoes do comando
                checkArgument("ip", ip);
                checkArgument("porta", porta);
                checkArgument("login", login);
                // substitui os parametros em cada argumento, para que nao criem argumentos extras
                String[] args = cmd.trim().split("\\s+");
                for (int i = 0; i < args.length; i++) {
                    args[i] = args[i].replace("${ip}", ip).replace("${porta}", porta)
                            .replace("${login}", login).replace("${senha}", senha);
                }
                // The logged line leaves ${senha} unreplaced, so the password stays out of stdout.
                System.out.println("Cmd: " + cmd.replace("${ip}", ip).replace("${porta}", porta)
                        .replace("${login}", login));
                // The process is started and not waited on, and its output is not read.
                rt.exec(args);
            }
        } catch (Exception ex) {
            ctx.setStatus(ex);
            throw new RuntimeException(ex);
        }
    }

    private static void checkArgument(String name, String value) {
        // Null and empty values pass; only a leading dash is rejected.
        if (value != null && value.startsWith("-"))
            throw new IllegalArgumentException("Parametro invalido: " + name);
    }
}
