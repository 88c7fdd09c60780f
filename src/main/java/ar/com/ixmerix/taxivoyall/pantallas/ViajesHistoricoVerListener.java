/*
 * Lets the detail screen hand back the trip chosen for a new request.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import ar.com.ixmerix.taxivoyall.db.Favoritos;

public interface ViajesHistoricoVerListener {
	public void onViajeHistoricoVerPedirViaje(Favoritos historial);
}
