/*
 * Holds the description and price of one product in the price list, both fixed when it is built.
 */
package br.com.elnonix.localdock.tc;

/**
 * Um produto da lista de preços.
 */
public class Produto {

	private final String descricao;
	private final Double preco;

	public Produto(String descricao, Double preco) {
		this.descricao = descricao;
		this.preco = preco;
	}

	public String getDescricao() {
		return descricao;
	}

	public Double getPreco() {
		return preco;
	}

}
