package ar.com.ixmerix.taxivoyall.pantallas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.db.Favoritos;

import java.util.ArrayList;

/**
 * Adapter for the favourites list; delete-button clicks go to the callback along with the row
 * position.
 */
public class FavoritosAdapter extends BaseAdapter  {
    
    ArrayList<Favoritos> mensajesList;
    Context mycontext;
	LayoutInflater mInflater;
    private OnCustomClickListener callback;

    
    /**
     * Keeps a reference to the given list rather than a copy, so later changes to that list appear
     * after the data is refreshed.
     */
    public FavoritosAdapter(Context myc, ArrayList<Favoritos> l, OnCustomClickListener cb)
    {
      mensajesList = l;
      mInflater = LayoutInflater.from(myc);
      callback = cb;
      
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MensajeViewHolder viewHolder;
        // When convertView is not null, we can reuse it directly, there is no need to re-inflate it. We only inflate a new View when the convertView supplied by ListView is null.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.favoritos_lista_items, parent, false);
             
            // Creates a ViewHolder and store references to the children views we want to bind data to.
            viewHolder = new MensajeViewHolder();
            viewHolder.detalle = (TextView) convertView.findViewById(R.id.favoritosDetalle);
            viewHolder.direccion = (TextView) convertView.findViewById(R.id.favoritosDireccion);
            viewHolder.btnEliminar = (ImageButton) convertView.findViewById(R.id.favoritosBtnEliminar);
  
            convertView.setTag(viewHolder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            viewHolder = (MensajeViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        Favoritos cont = mensajesList.get(position);
        viewHolder.detalle.setText(cont.getDetalle());  
        // Street, number and floor are joined with single spaces, so an empty floor still leaves a
        // trailing space.
        viewHolder.direccion.setText(cont.getCalle()+" "+cont.getAltura()+" "+cont.getPiso());

        
        // Sets a new listener on every bind, because a recycled row would otherwise still report
        // its old position.
        viewHolder.btnEliminar.setOnClickListener(new CustomOnClickListener(callback, position));
        // Keeps the button from taking focus, so clicks on the row itself still reach the ListView
        // item listener.
        viewHolder.btnEliminar.setFocusable(false);
        
        return convertView;
		
	}

	@Override
	public int getCount() {
		return mensajesList.size();
	}

	@Override
	public Object getItem(int position) {
		return mensajesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the list position, not the favourite's database id.
		return position;
	}
	
    static class MensajeViewHolder {
        TextView detalle;
        TextView direccion;
        ImageButton btnEliminar;
    }

}
