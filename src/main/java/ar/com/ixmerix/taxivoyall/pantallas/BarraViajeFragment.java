/*
 * Trip bar showing a status text and an address, with cancel and menu buttons forwarded to the
 * host, which onAttach requires to implement BarraViajeBotonesClickListener. The status text
 * persists through the shared Configuracion under the key BarraViajeTexto. onCreateView stores the
 * text from the arguments, onPause saves the current text, and onActivityCreated reloads it.
 * onActivityCreated runs after onCreateView, so the stored value overrides the text that was set
 * from the arguments.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.StartApplication;

public class BarraViajeFragment extends AbstractFragment {
	
	public static final String TAG = "BarraViajeFragment";
	public static final String TEXTO = "BarraViajeTexto";
	public static final String DOMICILIO = "BarraViajeDomicilio";
	private TextView txtTexto;
	private TextView txtDireccion;
	private ImageButton barraViajeBtnCancelar;
	BarraViajeBotonesClickListener cancelarClickListener;
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	cancelarClickListener = (BarraViajeBotonesClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement BarraViajeBotonesClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.barra_viaje, container, false);
    	txtTexto = (TextView) view.findViewById(R.id.barraViajeTexto);
    	txtDireccion = (TextView) view.findViewById(R.id.barraViajeDireccion);
    	barraViajeBtnCancelar = (ImageButton) view.findViewById(R.id.barraViajeBtnCancelar);
    	// Arguments are optional. Without them, the texts stay as the layout has them until
    	// onActivityCreated loads the saved text.
    	if (getArguments() != null){
	    	txtTexto.setText(getArguments().getString(TEXTO));
	    	
	    	String domicilio = getArguments().getString(DOMICILIO);
	    	if (domicilio != null){
	    		txtDireccion.setText(domicilio);
	    	}
	    	
	    	Configuracion conf = StartApplication.getConfiguracion();
	    	// Saving here makes the reload in onActivityCreated show the argument text instead of
	    	// an older stored one.
	    	conf.setString(TEXTO, txtTexto.getText().toString());
    	}
    	barraViajeBtnCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelarClickListener.onCancelar();
			}
		});
    	ImageButton btnMenu = (ImageButton) view.findViewById(R.id.barraViajeBtnMenu);
    	btnMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelarClickListener.onMenuClickListener();
			}
		});
    	return view;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	Configuracion conf = StartApplication.getConfiguracion();
    	conf.setString(TEXTO, txtTexto.getText().toString());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Restores the text last saved in onPause or onCreateView, so a recreated fragment shows
    	// the last status.
    	String texto = StartApplication.getConfiguracion().getString(TEXTO);
    	txtTexto.setText(texto);
    }
    
	public void setTexto(String texto){
		// Clears the address so a new status is not shown beside an old address.
		txtDireccion.setText("");
		txtTexto.setText(texto);
	}

	public void cambiarImagenSeguir() {
		// Swaps the cancel button's icon to salir; a click still calls onCancelar.
		barraViajeBtnCancelar.setImageDrawable(getResources().getDrawable(R.drawable.salir));
	}

	public void setDireccion(String domicilio) {
		// A null address leaves the current one shown, whereas setTexto clears it.
		if (domicilio != null){
			txtDireccion.setText(domicilio);
		}
	}

}
