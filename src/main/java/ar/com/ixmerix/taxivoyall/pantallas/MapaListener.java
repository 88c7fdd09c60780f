/*
 * Callbacks a map screen raises to its host: camera and position changes, marker drags, trip-bar
 * text, resume, activity creation.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

public interface MapaListener {
	void onPositionChanged(String address, int zoom, String bounds, String center, String cameraPosition);
	void onMarkerDrag();
	public void setBarraViajeText(String texto, String tipo);
	void onMapaResume();
	void onActivityCreated();
}
