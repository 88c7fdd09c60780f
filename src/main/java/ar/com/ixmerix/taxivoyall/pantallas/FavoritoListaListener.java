/*
 * Callback that receives the id of a favourite tapped in the list.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

public interface FavoritoListaListener {
	public void onFavoritoVer(int id);

}
