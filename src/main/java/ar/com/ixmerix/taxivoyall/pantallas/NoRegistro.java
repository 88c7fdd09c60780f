/*
 * Entry screen for an unregistered user with two buttons, one opening Login and one opening
 * Registro. Each one adds the new fragment on top in content_frame and pushes it on the back stack
 * under its TAG, so going back returns to this screen.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ar.com.ixmerix.taxivoyall.R;

public class NoRegistro extends AbstractFragment {
	public static final String TAG = "NoRegistro";

	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.no_registrado,
				container, false);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		showBarraAbajo(false);
	}

	/**
	 * The listeners are wired here rather than in onCreateView because getView is available only
	 * after the view has been created.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Button btnOk = (Button) getView().findViewById(R.id.botoniIngresar);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();

				String tag = Login.TAG;
				Fragment fragment = new Login();

				// add keeps this screen's view underneath in the same container; Login's later
				// popBackStack removes Login and leaves this screen showing.
				ft.add(R.id.content_frame, fragment, tag);
				ft.addToBackStack(tag);
				ft.commit();
			}
		});

		Button btnRegistro = (Button) getView().findViewById(
				R.id.botonRegistrar);

		btnRegistro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();

				String tag = Registro.TAG;
				Fragment fragment = new Registro();

				ft.add(R.id.content_frame, fragment, tag);
				ft.addToBackStack(tag);
				ft.commit();
			}
		});
	}
}
