/*
 * Shows a one-button message dialog whose text is chosen when the view is built; pressing Aceptar
 * only dismisses it.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.com.ixmerix.taxivoyall.R;

/**
 * Cartel con un texto y el boton Aceptar. El texto es el argumento MyDialogFragmentText, o si no
 * viene, el static texto.
 */
public class DialogFragmentComun extends DialogFragment {
	public static final String DIALOG_FRAGMENT_TEXT = "MyDialogFragmentText";

	/**
	 * Shared by all instances and read in onCreateView, not when the dialog is made, so a change
	 * made before the view exists is what shows.
	 */
	public static String texto;

	public DialogFragmentComun() {
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_comun, container, false);
		String mensaje = texto;
		// Once the key is present its value is used, even null, and texto is ignored.
		if (getArguments() != null && getArguments().containsKey(DIALOG_FRAGMENT_TEXT)) {
			mensaje = getArguments().getString(DIALOG_FRAGMENT_TEXT);
		}
		((TextView) v.findViewById(R.id.dialogComunTexto)).setText(mensaje);
		v.findViewById(R.id.dialogComunAceptar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		return v;
	}
}
