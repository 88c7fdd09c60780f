/*
 * Bottom bar of image buttons that forwards taps to its host activity, which onAttach requires to
 * implement BarraAbajoBotonesClickListener. The history, favorites and help buttons each call the
 * host and then remove the bar. The settings button instead swaps ConfiguracionFragment into
 * content_frame on the back stack, then removes the bar. The back button calls two host methods in
 * order and leaves the bar in place.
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

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.main.Start;

public class BarraAbajoFragment extends AbstractFragment {
	public static final String TAG = "BarraAbajoFragment";
	BarraAbajoBotonesClickListener botonesClickListener;

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	// The cast fails at attach time and is rethrown with a message naming the interface,
        	// so a wrong host is reported before any click.
        	botonesClickListener = (BarraAbajoBotonesClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement BarraAbajoBotonesClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.barra_abajo, container, false);
    	
    	ImageButton btnHist = (ImageButton) view.findViewById(R.id.barraBotonHistorial);
    	btnHist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (botonesClickListener != null){
					botonesClickListener.onHistoricoClickListener();
				}
				quitarBarra();
			}
		});
    	
    	ImageButton btnConfig = (ImageButton) view.findViewById(R.id.barraBotonConfig);
    	btnConfig.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Fragment fragment;
				String tag;
				// Unlike the other buttons, this one navigates by itself instead of calling the
				// host. addToBackStack lets Back return to the previous content.
				fragment = new ConfiguracionFragment();
				tag = "Configuracion";
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, fragment, tag);
				ft.addToBackStack(null);
				ft.commit();
				quitarBarra();
			}
		});
    	
    	ImageButton btnFavoritos = (ImageButton) view.findViewById(R.id.barraBotonFavoritos);
    	btnFavoritos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (botonesClickListener != null){
					botonesClickListener.onFavoritosClickListener();
				}
				quitarBarra();
			}
		});
    	
    	ImageButton btnHelp = (ImageButton) view.findViewById(R.id.barraBotonHelp);
    	btnHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				botonesClickListener.onAyudaClickListener();
				quitarBarra();
			}
		});
    	
    	ImageButton btnExit = (ImageButton) view.findViewById(R.id.barraBotonBack);
    	btnExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onBackClickListenerLocation runs before onBackClickListener. There is no
				// quitarBarra call here, so the bar stays.
				botonesClickListener.onBackClickListenerLocation();
				botonesClickListener.onBackClickListener();
			}
		});
    	
    	return view;
    }
    
    /**
     * Removes whatever fragment sits in barra_abajo and commits only if one is present. commit
     * runs asynchronously and throws if the activity's state is already saved.
     */
    private void quitarBarra(){
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	    Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.barra_abajo);
		if (frag != null) {
			ft.remove(frag);
			ft.commit();
		}
    }
    
	public void setVisible(View view){
		// Hides the given view while Start.enmenu is true and shows it otherwise. INVISIBLE keeps
		// the view's layout space.
		if (Start.enmenu){
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

}
