package ar.com.ixmerix.taxivoyall.pantallas;

/**
 * Callbacks from BarraViajeFragment's cancel and menu buttons to the host activity.
 */
public interface BarraViajeBotonesClickListener {
	public void onCancelar();
	public void onMenuClickListener();
}
