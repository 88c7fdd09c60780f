/*
 * Receives each touch event a MapaCustomMapViewer dispatches, before the map handles it.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.view.MotionEvent;

public interface MapaTouchListener {
	void onTouchFire(MotionEvent ev);
}
