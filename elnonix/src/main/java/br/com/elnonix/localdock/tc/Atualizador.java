package br.com.elnonix.localdock.tc;

import java.io.IOException;
import java.util.TimerTask;

/**
 * Atualiza a lista de preços do repositório a cada execução do timer.
 */
public class Atualizador extends TimerTask {

	@Override
	public void run() {
		try {
			Repositorio.getInstance().atualizar();
		} catch (IOException e) {
			System.out.println(e.toString());
		}
	}

}
