/*
 * Mutable data holder with five private fields, each exposed through a plain getter and setter
 * that does no checking.
 */
package test;

import java.util.Date;

public class Pessoa {
    private String nome;
    private Date dataNascimento;
    /**
     * Boxed Double, so the weight stays null until it is set, while ativo starts as false.
     */
    private Double peso;
    private boolean ativo;
    private Casa casa;

    public String getNome() {
        return nome;
    }

    /**
     * Returns the stored Date itself, so a caller who changes it also changes this object.
     */
    public Date getDataNascimento() {
        return dataNascimento;
    }

    public Double getPeso() {
        return peso;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public Casa getCasa() {
        return casa;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setDataNascimento(Date dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public void setPeso(Double peso) {
        this.peso = peso;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public void setCasa(Casa casa) {
        this.casa = casa;
    }
}
