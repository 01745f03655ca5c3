/*
 * Holds a color string and an Integer number with getters and setters, and compares two houses
 * field by field.
 */
package test;

public class Casa {
    private String cor;
    private Integer numero;

    /**
     * Compares color then number with String and Integer equals; a null argument or unset field
     * throws NullPointerException.
     */
    public boolean equals(Casa c){
        return this.cor.equals(c.getCor()) && this.numero.equals(c.getNumero());
    }

    public String getCor() {
        return cor;
    }

    public Integer getNumero() {
        return numero;
    }

    public void setNumero(Integer numero){
        this.numero = numero;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }
}
