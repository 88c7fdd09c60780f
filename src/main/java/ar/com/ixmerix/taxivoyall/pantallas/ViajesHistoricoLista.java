/*
 * Shows the stored trip history and reacts to taps on it. Each refresh goes through actualizar,
 * which reads the trips from DbViajesHistorial into list and binds a new ViajesHistoricoAdapter on
 * that same list, so list positions index straight into it. Row taps go to the registered
 * ViajesHistoricoListaListener, the per-row delete and favorite buttons come back through
 * OnCustomClick, and clearing the whole history is handed to the Start activity.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.db.DbFavoritos;
import ar.com.ixmerix.taxivoyall.db.DbViajesHistorial;
import ar.com.ixmerix.taxivoyall.db.Favoritos;
import ar.com.ixmerix.taxivoyall.db.ViajesHistorial;
import ar.com.ixmerix.taxivoyall.main.Start;

import java.util.ArrayList;

//lista de viajes.
public class ViajesHistoricoLista extends AbstractFragment implements AdapterView.OnItemClickListener,OnCustomClickListener {

	public static final String TAG = "ViajesHistoricoLista";
	private ViajesHistoricoListaListener viajeListener;
	private ViajesHistoricoAdapter mensajeAdapter;
	ArrayList<ViajesHistorial> list;
	public static View laview;
	ImageButton limpiarHistorial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				
		View view = inflater.inflate(R.layout.viajes_historico_lista, container, false);
		
		Start.enmenu=true;
		
	
		// The inflated view is also kept in the static laview field, shared by every instance.
		laview=view;
	
		actualizar(view);
		
		return view;
	}
	
	//registra el listener de la lista
	public void setViajeHistoricoListener(ViajesHistoricoListaListener listener) {
		this.viajeListener = listener;
	}
	
	//cuando hacemos click en un item de la lista
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps directly into list because the adapter was built on the same list;
		// viajeListener must be set before the first tap.
		long idViaje = list.get(position).getIdViaje();
		viajeListener.onViajeHistoricoVer(idViaje);
	}
	
	
	private void actualizar(View view){
		DbViajesHistorial db = new DbViajesHistorial();
		// Called before getViajes, so the trips read reflect whatever it changes.
		db.checkFavRepetidos();
		list = db.getViajes();
			
		ListView mylistview = (ListView) view.findViewById(R.id.historicoListViewMain);
		
		limpiarHistorial = (ImageButton) view.findViewById(R.id.limpiarHistorial);
					
		// A new adapter is built on each refresh instead of updating the old one, which keeps list
		// and the adapter pointing at the same data.
		mensajeAdapter = new ViajesHistoricoAdapter(getActivity().getBaseContext(),list,this);
		
		
                //eventos en los items de la lista
				mylistview.setOnItemClickListener(this);	
		
				mylistview.setAdapter(mensajeAdapter);
				
				//cuando hacemos click en la papelera de la pantalla.
				limpiarHistorial.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						((Start)getActivity()).LimpiarHistTodo();
						
					
					}

				});
				
	}
	
	/**
	 * Deletes every trip in the history and then redraws the list.
	 */
	public void Limpiar(){
		DbViajesHistorial dbh = new DbViajesHistorial();
		dbh.borrarTodos();
		
		actualizar(getView());
	}
	
	public void ForzarActualizar(){
		// Reloads the trips and rebinds the list on the current view without changing any data.
		actualizar(getView());
	}

	
	//cuando hacemos click en los botones de cada fila del historial (eliminar,favoritos).
	@Override
	public void OnCustomClick(View aView, int position) {
		// Both row buttons share this callback, so the tapped view's id decides: the delete
		// button's id removes the trip, and any other id is treated as the favorite button.
		if(aView.getId()== R.id.historicoBtnEliminar){		
		DbViajesHistorial dbh = new DbViajesHistorial();
		
		ViajesHistorial vh = list.get(position);
		
		dbh.borrarViaje(vh.getIdViaje());
		
		dbh.actualizar(vh);
		
		
		actualizar(getView());

		}else{
			
	            // The history record is copied field by field into a new Favoritos, with the trip
	            // id cast to int for the favorite id.
	            ViajesHistorial vh = list.get(position);
	            
	            Favoritos fv= new Favoritos();
	            fv.setId((int)vh.getIdViaje());
	            fv.setAltura(vh.getAltura());
	            fv.setCalle(vh.getCalle());
	            fv.setDetalle(vh.getDetalle());
	            fv.setFecha(vh.getFecha());
	            fv.setPiso(vh.getPiso());
	            fv.setLocalidad(vh.getLocalidad());
	            fv.setProvincia(vh.getProvincia());
	            fv.setPais(vh.getPais());
	            fv.setLatitud(vh.getLatitud());
	            fv.setLongitud(vh.getLongitud());
	            
		 		DbFavoritos dbf = new DbFavoritos();
		 		
		 		// A lookup by street and number whose result has a null street means no favorite
		 		// exists for that address yet, so duplicates are detected by address, not by id.
		 		if (dbf.getFavorito(vh.getCalle(),vh.getAltura()).getCalle() == null){
		 			
		 		
		            dbf.insertar(fv);
		            
		            
		            //actualizar el icono y la tabla viajes historial.
		            DbViajesHistorial dbh = new DbViajesHistorial();
		            
		            // The flag is set on the in-memory record before actualizar writes it back,
		            // and repetidosTabla is called for the same street and number in between.
		            vh.setFavorito(true);
		            dbh.repetidosTabla(vh.getCalle(),vh.getAltura());
		            
		            dbh.actualizar(vh);
		            
		            actualizar(getView());

		             mensajeAdapter.notifyDataSetChanged();  
		          
			}else{
				// Shown when a favorite already exists for this street and number; nothing is
				// written.
				Toast.makeText(getActivity(),"La direcci\u00f3n ya existe en Favoritos", Toast.LENGTH_SHORT).show(); 
			}
			

		}
		
	}

	
	


}
