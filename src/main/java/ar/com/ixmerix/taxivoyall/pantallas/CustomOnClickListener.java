package ar.com.ixmerix.taxivoyall.pantallas;

import android.view.View;

/**
 * Pasa el click de un boton de una fila, junto con la posicion de la fila, al OnCustomClickListener.
 */
public class CustomOnClickListener implements View.OnClickListener {
	private final OnCustomClickListener callback;
	/**
	 * Fixed when the listener is made, so a row that changes position needs a new listener.
	 */
	private final int posicion;

	public CustomOnClickListener(OnCustomClickListener callback, int posicion) {
		this.callback = callback;
		this.posicion = posicion;
	}

	@Override
	public void onClick(View v) {
		callback.OnCustomClick(v, posicion);
	}
}
