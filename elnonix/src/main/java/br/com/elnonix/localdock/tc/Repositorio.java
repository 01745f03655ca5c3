/*
 * Holds a product catalog keyed by trimmed, uppercased code, each entry a description and price,
 * loaded from a tab-separated cache file or downloaded from a configured URL. A daemon timer
 * started at class load runs Atualizador at a fixed rate from time zero. atualizar downloads the
 * list and rewrites the cache, and lookups read the cache lazily while nothing is loaded.
 */
package br.com.elnonix.localdock.tc;

import br.com.elnonix.localdock.Config;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class Repositorio {

	private static final Repositorio repositorio = new Repositorio();

	static {
		Timer timer = new Timer(true);
		timer.scheduleAtFixedRate(new Atualizador(), 0, getTempoAtualizacao());
	}

	public static Repositorio getInstance() {
		return repositorio;
	}

	private static long getTempoAtualizacao() {
		// recupera o tempo em minutos e transforma para milisegundos
		return Config.getLong("TEMPO_ATUALIZACAO_LISTA", 900L) * 1000 * 60;
	}

	private Repositorio() {
	}

	public Produto consulta(String codigo) {
		if (codigo == null)
			return null;
		// The code is normalized the same way as the keys in ler, so " ab1 " finds AB1.
		return getCatalogo().get(codigo.trim().toUpperCase());
	}

	public Map<String, Produto> getCatalogo() {
		if (mapaProdutos == null)
			lerCache();

		// vazio enquanto nem o cache nem a lista foram lidos
		return mapaProdutos != null ? mapaProdutos : new HashMap<String, Produto>();
	}

	public void lerCache() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(getFileName()), Charset
							.forName("UTF-8")));
			ler(reader);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	public void salvarCache() throws IOException {
		String delimiter = getFieldDelimiter();
		FileWriter fw = new FileWriter(getFileName(), Charset.forName("UTF-8"));
		// Requires a loaded map. Each line is code, description and price separated by tabs, the
		// format ler reads back.
		for (String codigo : mapaProdutos.keySet()) {
			Produto produto = mapaProdutos.get(codigo);
			fw.write(codigo + delimiter + produto.getDescricao() + delimiter
					+ produto.getPreco() + "\n");
		}
		fw.close();
	}

	public final void atualizar() throws IOException {
		// The download runs first, so if it fails the exception skips salvarCache and the file on
		// disk is kept.
		lerEligo();
		salvarCache();
	}

	private void lerEligo() throws MalformedURLException, IOException {
		System.out.print("Lendo preços do Eligo...");
		URL url = new URL(getUrlEligo());
		URLConnection conn = url.openConnection();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn
				.getInputStream(), Charset.forName("UTF-8")))) {
			ler(reader);
		}
		System.out.println(" OK!");
	}

	private void ler(BufferedReader reader) throws IOException {
		Map<String, Produto> newmap = new HashMap<String, Produto>();

		String line;
		String delimiter = getFieldDelimiter();
		while ((line = reader.readLine()) != null) {
			String[] parts = line.split(delimiter);
			// String.split drops trailing empty fields, so a line ending in an empty price has
			// fewer than three parts and is skipped.
			if (parts.length != 3)
				continue;
			String codigo = parts[0].trim().toUpperCase();
			String descricao = parts[1];
			try {
				Double preco = Double.parseDouble(parts[2]);
				Produto produto = new Produto(descricao, preco);
				// Example: ab1<tab>Bolt<tab>2.50 stores AB1 with Bolt and 2.5; a later line with
				// the same code overwrites it.
				newmap.put(codigo, produto);
			} catch (NumberFormatException ex) {
				System.out.println("Preço inválido para o produto " + codigo
						+ " - " + descricao + "!");
			}
		}
		reader.close();
		// The map is assigned only after the whole input is parsed, so an exception mid-read keeps
		// the previous catalog.
		mapaProdutos = newmap;
	}

	private String getFileName() {
		return Config.DOCK_CONFIG_PATH + "precos.txt";
	}

	private String getFieldDelimiter() {
		return "\t";
	}

	private String getUrlEligo() {
		return Config.getString("URL_ATUALIZACAO_LISTA");
	}

	private Map<String, Produto> mapaProdutos;

}
