/*
 * Lists the saved favourites from DbFavoritos through FavoritosAdapter. Tapping a row passes that
 * favourite's id to the listener set with setFavoritoListener, which must be set before any tap.
 * The adapter sends each row's delete button back through OnCustomClick with the row position.
 * Deleting clears the favourite flag on the matching history trips, removes the record and
 * rebuilds the list.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.db.DbFavoritos;
import ar.com.ixmerix.taxivoyall.db.DbViajesHistorial;
import ar.com.ixmerix.taxivoyall.db.Favoritos;
import ar.com.ixmerix.taxivoyall.db.ViajesHistorial;
import ar.com.ixmerix.taxivoyall.main.Start;

import java.util.ArrayList;

public class FavoritosLista extends AbstractFragment implements AdapterView.OnItemClickListener, OnCustomClickListener{
	public static final String TAG = "FavoritosLista";
	private FavoritoListaListener favoritoListener;
	/**
	 * Replaced by actualizar on each load together with the adapter, so adapter positions index
	 * into the current contents.
	 */
	ArrayList<Favoritos> list;
	
	   @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	    }
	   
	    public void setFavoritoListener(FavoritoListaListener l) {
	        favoritoListener = l;
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        final View view = inflater.inflate(R.layout.favoritos_lista, container, false);
	        Start.enmenu = true;
	        actualizar(view);
	        return view;
	    }
	    
	    /**
	     * Reads the favourites afresh and attaches a new adapter, so the list reflects deletions
	     * without notifying the old adapter.
	     */
	    private void actualizar(View view) {
	        DbFavoritos db = new DbFavoritos();
	        list = db.getFavoritos();
	        ListView mylistview = (ListView) view.findViewById(R.id.favoritosListViewMain);
	        FavoritosAdapter mensajeAdapter = new FavoritosAdapter(getActivity(),list,this);
	        mylistview.setOnItemClickListener(this);
	        mylistview.setAdapter(mensajeAdapter);
	    }

	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	    	int id = list.get(position).getId();
	        favoritoListener.onFavoritoVer(id);
	    }

		@Override
		public void OnCustomClick(View aView, int position) {
			if (aView.getId()==R.id.favoritosBtnEliminar){
				//quita de favoritos
				DbFavoritos dbf = new DbFavoritos();
				
				Favoritos vf = list.get(position);
				//traer el viaje asociado y cambiar propiedad favorito
				DbViajesHistorial dbh = new DbViajesHistorial();
				
				// The favourite's id is used as the history trip id for this lookup.
				ViajesHistorial vh = dbh.getViaje(vf.getId());
				vh.setFavorito(false);
				//busco los viajes que coincida con los campos para que todos dejen de ser favoritos
				dbh.quitarFav(vf.getCalle(), vf.getAltura());
				dbh.actualizar(vh);
				
				dbf.borrar(vf.getId()); //borro el registro
				
				dbf.actualizar(vf);
				
				// getView returns the view built in onCreateView, so the same ListView receives
				// the reloaded list.
				actualizar(this.getView());
			}
		}



}
