/*
 * Builds a title-less progress dialog that the user cannot close, showing a text the caller passes
 * as an argument.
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
 * Dialogo de espera: un indicador de progreso y el texto del argumento MyDialogFragmentWaitText.
 */
public class WaitDialogFragment extends DialogFragment {
	public static final String DIALOG_FRAGMENT_TEXT = "MyDialogFragmentWaitText";

	public WaitDialogFragment() {
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// Back and outside touches do nothing, so whoever shows it must dismiss it.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_espera, container, false);
		// Without arguments the layout's own text in dialogEsperaTexto stays.
		if (getArguments() != null) {
			((TextView) v.findViewById(R.id.dialogEsperaTexto)).setText(getArguments().getString(DIALOG_FRAGMENT_TEXT));
		}
		return v;
	}
}
