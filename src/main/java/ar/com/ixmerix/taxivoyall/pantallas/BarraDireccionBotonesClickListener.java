package ar.com.ixmerix.taxivoyall.pantallas;

/**
 * Callbacks from BarraDireccionFragment's send and menu buttons to the host activity.
 */
public interface BarraDireccionBotonesClickListener {
	public void onTaxiClickListener();
	public void onMenuClickListener();
}
