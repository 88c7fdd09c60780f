/*
 * Shows one saved favourite, found by the int id passed in the arguments under ID, using the
 * history-trip layout with the trip number hidden. The order button works only while the
 * configuration's "estadoV" is 0. In that case it clears the whole back stack, stores the
 * favourite's coordinates and the "historico" flag in the configuration, and passes the favourite
 * to the listener set with setOnFavoritosVerListener. Any other state shows a message instead.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.db.DbFavoritos;
import ar.com.ixmerix.taxivoyall.db.Favoritos;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.utiles.Fecha;

/**
 * Pantalla con la visualización del favorito
 */
public class FavoritosVer extends AbstractFragment {

	public static final String TAG = "FavoritosVer";
    /**
     * Without this key the layout is shown empty and the order button gets no listener.
     */
    public static final String ID = "FavoritosVerID";
    private int id; // el id del favorito

    private ViajesHistoricoVerListener viajesHistoricoListener;

    public void setOnFavoritosVerListener(ViajesHistoricoVerListener l) {
        viajesHistoricoListener = l;
    }

    /**
     * Cuando se preciona el botón de pedido
     */
    private View.OnClickListener mAceptarListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Configuracion conf = StartApplication.getConfiguracion();
            if (conf.getInt("estadoV")==0) {
                // The pop is only queued, so the code below still runs with this fragment attached
                // and loads the favourite by the stored id.
                cerrar();

                DbFavoritos dbv = new DbFavoritos();

            	Favoritos viaje = dbv.getFavorito(id);
            	// Stored in the shared configuration next to the flag, in addition to the
            	// favourite handed to the listener.
            	conf.setDouble("historicoLatitud", viaje.getLatitud());
            	conf.setDouble("historicoLongitud", viaje.getLongitud());
            	conf.setBoolean("historico", true);
                viajesHistoricoListener.onViajeHistoricoVerPedirViaje(viaje);
            }
            else
            {
            	showDialog("No puedes pedir otro viaje en este momento!");
            }
        }
    };

    private void cerrar() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning to the screen
        // beneath the whole back stack.
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * screen's state comes from the arguments.
     */
    public FavoritosVer(){
    	
    }
    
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

        View view = inflater.inflate(R.layout.viaje_historico, container, false);
        Start.enmenu = true;
        Bundle extra = this.getArguments();
        if (extra != null && extra.containsKey(ID)) {
            id = extra.getInt(ID);

            DbFavoritos dbv = new DbFavoritos();

            Favoritos vh = dbv.getFavorito(id);

            TextView txtFecha = (TextView) view.findViewById(R.id.historicoFecha);
            txtFecha.setText(Fecha.getFechaFormateada(vh.getFecha(),true));       
            TextView txtDireccion = (TextView) view.findViewById(R.id.historicoDireccion);
            txtDireccion.setText(vh.getCalle()+" "+vh.getAltura());            
            TextView txtDetalle = (TextView) view.findViewById(R.id.historicoDetalle);
            txtDetalle.setText(vh.getDetalle()); 
            TextView txtPiso = (TextView) view.findViewById(R.id.historicoPiso);
            txtPiso.setText(vh.getPiso());   
            
            TextView nroViaje = (TextView) view.findViewById(R.id.historicoNroViaje);
            // The shared layout has a trip-number field that this screen never fills, so it is
            // hidden.
            nroViaje.setVisibility(View.GONE);
            
            Button boton = (Button) view.findViewById(R.id.historicoBotonPedido);
            boton.setOnClickListener(mAceptarListener);
        }
        return view;
    }

}
