/*
 * Host callbacks for VerificarCodigo; onVerificarCodigoDone fires after a correct code.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

public interface VerificarCodigoListener {
    public void onVerificarCodigoDone();
    
    public void verificarCodigoCerrarAplicacion();
}
