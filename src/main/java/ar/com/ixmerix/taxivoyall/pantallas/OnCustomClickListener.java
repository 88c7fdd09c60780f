/*
 * Click callback that reports the clicked view together with its position.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.view.View;

public interface OnCustomClickListener {
	void OnCustomClick(View item, int posicion);
}
