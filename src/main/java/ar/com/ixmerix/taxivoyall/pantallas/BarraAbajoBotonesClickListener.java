package ar.com.ixmerix.taxivoyall.pantallas;

/**
 * Callbacks that BarraAbajoFragment's host activity must implement; the bar's buttons call them.
 */
public interface BarraAbajoBotonesClickListener {
	public void onHistoricoClickListener();
	public void onFavoritosClickListener();
	public void onBackClickListener();
	public void onBackClickListenerLocation();
	public void onAyudaClickListener();
}
