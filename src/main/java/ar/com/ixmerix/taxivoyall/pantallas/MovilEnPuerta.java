/*
 * Frameless, transparent dialog with an accept and a cancel button that the user must answer,
 * since back presses and touches outside are ignored. Accepting notifies the listener, closes the
 * dialog and calls terminarViaje on the Start activity. Cancelling sets Start.siguiendoViaje,
 * stores estadoV as 3, asks the fragment tagged "MapaFragment" to show the trip, sets the trip bar
 * text to "Siguiendo Movil" and closes the dialog. Both buttons do nothing until
 * setMovilEnPuertaListener has been called.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;

@SuppressWarnings("unused")
public class MovilEnPuerta extends DialogFragment {

	
	private MovilEnPuertaListener listener;

	public MovilEnPuerta() {
		// The style is set in the constructor so it is in place before the dialog is created.
		setStyle(STYLE_NO_FRAME,R.style.DialogoTheme);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	public void setMovilEnPuertaListener(MovilEnPuertaListener listener){
		this.listener = listener;
	}
	
	@Override
	public View onCreateView (final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = null;
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  // se vuelve transparente el dialogo
	    // Clearing the dim flag keeps the screen behind the transparent dialog fully visible.
	    getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);    
		
	    v = inflater.inflate(R.layout.movil_en_puerta, container, false);
		
	    // Cancelable is turned off on both the fragment and its dialog, and outside touches are
	    // ignored, so only the two buttons can close it.
	    this.setCancelable(false);
	    this.getDialog().setCancelable(false);
	    this.getDialog().setCanceledOnTouchOutside(false);
	    
	    Button btn = (Button)v.findViewById(R.id.movilEnPuertaBtnAceptar);	
	    btn.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
              if (listener != null) {
            	  listener.onAceptarClick();
            	  dismiss();
            	  ((Start)getActivity()).terminarViaje();
              }
            }
          });  


		    Button btnc = (Button)v.findViewById(R.id.movilEnPuertaBtnCancelar);	
		    btnc.setOnClickListener(new View.OnClickListener() {
				@Override
	            public void onClick(View v) {
	              if (listener != null) {
	            	Configuracion conf = StartApplication.getConfiguracion() ;
	            	
	            	Start.siguiendoViaje = true;
	            	conf.setInt("estadoV", 3);
	            	
	            	// Assumes a MapaFragment is registered under that tag; if none is found the
	            	// lookup yields null.
	            	MapaFragment frag = (MapaFragment)getActivity().getSupportFragmentManager().findFragmentByTag("MapaFragment");
	            	frag.VerViaje();
	            	
	            	((Start)getActivity()).setBarraViajeText("Siguiendo Movil", null);
	            	
	            	dismiss();
	            	
	              }
    	
	            }
	          });  
		
		return v;
	}
	
	
}
