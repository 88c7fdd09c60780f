package ar.com.ixmerix.taxivoyall.pantallas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.com.ixmerix.taxivoyall.R;

/**
 * Pantalla de ayuda que abre el menu; Back vuelve a la pantalla anterior.
 */
public class Ayuda extends AbstractFragment {
	public static final String TAG = "Ayuda";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.ayuda, container, false);
	}
}
