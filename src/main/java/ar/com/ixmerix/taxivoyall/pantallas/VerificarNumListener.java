/*
 * Host callback interface for VerificarNumero, with one close-application method.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

public interface VerificarNumListener {
    public void verificarNumCerrarAplicacion();
}
