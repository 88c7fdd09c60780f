/*
 * Address bar that shows a chosen street and number and enables the send button only once an
 * address is set. The button starts disabled and half transparent. setDireccion fills in the text
 * and enables it, and limpiar disables it again. Taps go to the host, which onAttach requires to
 * implement BarraDireccionBotonesClickListener, and send also removes the barra_abajo fragment.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ar.com.ixmerix.taxivoyall.R;

public class BarraDireccionFragment extends AbstractFragment {
	public static final String TAG = "BarraDireccionFragment";
	private int altura=0;
	private String calle="";
	private TextView txtDireccion;
	BarraDireccionBotonesClickListener taxiClickListener;
	ImageButton btnEnviar;

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	taxiClickListener = (BarraDireccionBotonesClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement BarraDireccionBotonesClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.barra_direccion, container, false);
    	
    	txtDireccion = (TextView) view.findViewById(R.id.mapDireccion);
    	
        btnEnviar = (ImageButton) view.findViewById(R.id.mapBotonEnviar);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				taxiClickListener.onTaxiClickListener();
				quitarBarra();
			}
		});
        // The button stays disabled until setDireccion supplies an address; alpha 0.5 shows the
        // disabled state.
        btnEnviar.setEnabled(false);
        btnEnviar.setAlpha(0.5f);

    	ImageButton btnMenu = (ImageButton) view.findViewById(R.id.mapBotonMenu);
    	btnMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				taxiClickListener.onMenuClickListener();
			}
		});

    	
    	return view;
    }
    
	/**
	 * Must be called after onCreateView, because txtDireccion and btnEnviar are set there. The
	 * number is appended only when it is positive: ("Mitre", 450) shows Mitre 450, while altura 0
	 * shows just Mitre.
	 */
	public void setDireccion(String calle, int altura) {
		this.calle = calle;
		this.altura = altura;
		if (altura>0){
			txtDireccion.setText(calle + " " + altura);
		} else {
			txtDireccion.setText(calle);
		}
		btnEnviar.setEnabled(true);
		btnEnviar.setAlpha(1.0f);
	}

	public void limpiar() {
		// Before onCreateView, btnEnviar is null and limpiar does nothing.
		if (btnEnviar != null){
			btnEnviar.setEnabled(false);
			btnEnviar.setAlpha(0.5f);
		}
	}
	
    /**
     * Removes the fragment in barra_abajo, not this address bar, and commits only if one is
     * present.
     */
    private void quitarBarra(){
    	FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	    Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.barra_abajo);
		if (frag != null) {
			ft.remove(frag);
			ft.commit();
		}
		
    }

}
