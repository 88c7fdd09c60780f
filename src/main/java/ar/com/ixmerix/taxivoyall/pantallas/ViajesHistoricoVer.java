/*
 * Shows one trip from history, whose id arrives in the fragment arguments under IDVIAJE.
 * onCreateView loads that trip from DbViajesHistorial, fills the labels and wires the request
 * button. When the button is pressed and the stored estadoV is 0, the handler clears the back
 * stack, saves the trip's coordinates and a historico flag in Configuracion, sets
 * Start.id_viaje_historico and passes the trip to the ViajesHistoricoVerListener.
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
import ar.com.ixmerix.taxivoyall.db.DbViajesHistorial;
import ar.com.ixmerix.taxivoyall.db.ViajesHistorial;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.utiles.Fecha;

public class ViajesHistoricoVer extends AbstractFragment {

	private ViajesHistoricoVerListener viajesHistoricoListener;
	public static final String TAG = "ViajesHistoricoVer";
	private long idViaje;
	/**
	 * Argument key for the trip id; the value must be stored as a long.
	 */
	public static final String IDVIAJE ="MENSAJEDIALOGOIDVIAJE";
	
	//cuando presionamos el boton de pedir viaje.
	private View.OnClickListener mAceptarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//signfica que no tiene viajes pedidos
			Configuracion conf = StartApplication.getConfiguracion();
			// Only an estadoV of 0 allows a new request; any other value shows a message and
			// changes nothing.
			if(conf.getInt("estadoV")==0){
				cerrar();
			  
			    DbViajesHistorial dbh = new DbViajesHistorial();
				// The trip is read again by id, since only the id is kept in a field after
				// onCreateView.
				ViajesHistorial viajeHistorial = dbh.getViaje(idViaje);
					
				conf.setDouble("historicoLatitud", viajeHistorial.getLatitud());
				conf.setDouble("historicoLongitud", viajeHistorial.getLongitud());
				//setear latitud aca boleano prendido.
				conf.setBoolean("historico", true);
				Start.id_viaje_historico=viajeHistorial.getIdViaje();
			
				// A listener must have been set through setOnViajesHistoricoVerListener before the
				// button is pressed.
				viajesHistoricoListener.onViajeHistoricoVerPedirViaje(viajeHistorial);
				
			
					
			}else{
				showDialog("No puedes pedir otro viaje en este momento!");
			}
		}
	};
	
	public void setOnViajesHistoricoVerListener(ViajesHistoricoVerListener listener) {
		this.viajesHistoricoListener = listener;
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
		
		
		Bundle extra = getArguments();
		// Without the id argument the layout is returned unfilled and the button gets no listener.
		if (extra != null && extra.containsKey(IDVIAJE)) {
			idViaje = extra.getLong(IDVIAJE);
			DbViajesHistorial dbv = new DbViajesHistorial();
			
			
			ViajesHistorial vh = dbv.getViaje(idViaje);
			
			TextView txtFecha = (TextView)view.findViewById(R.id.historicoFecha);
			txtFecha.setText(Fecha.getFechaFormateada(vh.getFecha(),true));
			
			TextView txtDireccion = (TextView)view.findViewById(R.id.historicoDireccion);
			txtDireccion.setText(vh.getCalle()+" "+vh.getAltura());
			
			TextView txtDetalle = (TextView)view.findViewById(R.id.historicoDetalle);
			txtDetalle.setText(vh.getDetalle());
			
			TextView txtPiso = (TextView)view.findViewById(R.id.historicoPiso);
			txtPiso.setText(vh.getPiso());
			
			TextView txtNroViaje = (TextView)view.findViewById(R.id.historicoNroViaje);
			// Concatenation turns the long id into text, because setText needs a CharSequence and
			// its int form takes a resource id.
			txtNroViaje.setText(""+vh.getIdViaje());
			
			Button button = (Button) view.findViewById(R.id.historicoBotonPedido);
			button.setOnClickListener(mAceptarListener);
		}
		
		return view;
	
	}

	private void cerrar(){
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the activity's fragment
		// back stack.
		getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	
}
