/*
 * Plain data holder for one entry with two strings, frase and salmo, and a favorito flag;
 * constructors that omit fields leave the strings null and favorito false.
 */
package Control;

public class Salmo {

    private String frase;
    private String salmo;
    private boolean favorito;

    public String getFrase() {
        return frase;
    }

    public void setFrase(String frase) {
        this.frase = frase;
    }

    public String getSalmo() {
        return salmo;
    }

    public void setSalmo(String salmo) {
        this.salmo = salmo;
    }

    public boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }

    /**
     * Both strings stay null until their setters run.
     */
    public Salmo(){

    }

    /**
     * favorito keeps its default of false.
     */
    public Salmo(String frase, String salmo){
        this.frase = frase;
        this.salmo = salmo;
    }

    public Salmo(String frase, String salmo, boolean favorito){
        this.frase = frase;
        this.salmo = salmo;
        this.favorito = favorito;
    }
}
