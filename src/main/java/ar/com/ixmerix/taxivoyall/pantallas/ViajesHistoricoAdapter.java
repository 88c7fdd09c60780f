/*
 * Feeds a ListView with trip history rows from the ViajesHistorial list given at construction,
 * which it keeps by reference. getView inflates a row only when no recycled one is offered, caches
 * its views in a MensajeViewHolder stored as the row's tag, and on every call fills in the date,
 * detail, address and favorite icon for the position. Taps on the delete and favorite buttons go
 * to the OnCustomClickListener with the row position, and the receiver tells the buttons apart by
 * view id.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.db.ViajesHistorial;
import ar.com.ixmerix.taxivoyall.utiles.Fecha;

import java.util.ArrayList;

public class ViajesHistoricoAdapter extends BaseAdapter{
	private ArrayList<ViajesHistorial> mensajesList;
	private LayoutInflater mInflater;
	private OnCustomClickListener callback;
    private Context context;	
	
	public ViajesHistoricoAdapter(Context context,ArrayList<ViajesHistorial> presults,OnCustomClickListener cr) {
		mensajesList = presults;
		mInflater = LayoutInflater.from(context);
		callback=cr;
    	this.context=context;
	}
	
	//aca aplico estilo a las filas del listview con el xml.
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MensajeViewHolder holder;
		// A null convertView means no recycled row is available, so only then is the layout
		// inflated and its views looked up; findViewById runs once per row view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.viajes_historico_lista_items, parent,false );

			holder = new MensajeViewHolder();
			holder.fecha = (TextView) convertView.findViewById(R.id.historicoFecha);
			holder.detalle = (TextView) convertView.findViewById(R.id.historicoDetalle);
			holder.direccion = (TextView) convertView.findViewById(R.id.historicoDireccion);
		
			holder.btnEliminar = (ImageButton) convertView.findViewById(R.id.historicoBtnEliminar);
			
			
			
			holder.btnFavorito= (ImageButton) convertView.findViewById(R.id.historicoBtnFavorito);
						
			convertView.setTag(holder);
		} else {
			holder = (MensajeViewHolder) convertView.getTag();
		}

		ViajesHistorial cont = mensajesList.get(position);
		holder.fecha.setText(Fecha.getFechaFormateada(cont.getFecha()) );
		holder.detalle.setText(cont.getDetalle());
		// Street, number and floor are joined on one line with single spaces.
		holder.direccion.setText(cont.getCalle()+" "+cont.getAltura()+" "+cont.getPiso());
		
		
		
		// The icon is set in both branches because a recycled row may still show the previous
		// item's favorite state.
		if (cont.isFavorito()){
			
			holder.btnFavorito.setImageResource(R.drawable.menubar_favo_c);
					
				
		}else{
			holder.btnFavorito.setImageResource(R.drawable.menubar_favo_d);				
			
		}
		
		// New listeners are made on every call, so a recycled button carries this row's position
		// and not the one it was first built for.
		holder.btnFavorito.setOnClickListener(new CustomOnClickListener(callback,position));
		holder.btnEliminar.setOnClickListener(new CustomOnClickListener(callback,position));	
		
	
		// Keeps the buttons from taking focus so taps on the rest of the row still reach the list's
		// item click listener.
		holder.btnEliminar.setFocusable(false);
		holder.btnFavorito.setFocusable(false);
			
		
		
		return convertView;

	}

	//cantidad de filas del listview.
	@Override
	public int getCount() {
		return mensajesList.size();
	}
	
	//metodo para obtener item
	@Override
	public Object getItem(int position) {
		return mensajesList.get(position);
	}

	//metodo para obtener el item id
	@Override
	public long getItemId(int position) {
		// The id is the position itself, not the trip id; callers that need the trip read it from
		// the item.
		return position;
	}
	
	//clase estatica que guarda las vistas de la fila
	static class MensajeViewHolder {
		boolean esfavorito=false;
		TextView fecha;
		TextView detalle;
		TextView direccion;
		
		
		ImageButton btnEliminar;
		ImageButton btnFavorito;
		
			
	}
}
