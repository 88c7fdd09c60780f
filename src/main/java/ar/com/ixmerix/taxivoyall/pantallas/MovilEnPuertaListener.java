/*
 * Host callbacks for the MovilEnPuerta dialog's two buttons.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

public interface MovilEnPuertaListener {
	void onAceptarClick();
	void onCancelarClick();
}
