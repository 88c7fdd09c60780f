/*
 * Callbacks the history list reports user actions through; the list shown here only calls
 * onViajeHistoricoVer.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import ar.com.ixmerix.taxivoyall.db.ViajesHistorial;

public interface ViajesHistoricoListaListener {
	public void onViajeHistoricoVer(long id);
	public void onViajeHistoricoGrupoVer(long id);
	public void onViajeHistoricoGrupoLista(long id);
	public void onViajeHistoricoLongClick(ViajesHistorial viaje);
}
