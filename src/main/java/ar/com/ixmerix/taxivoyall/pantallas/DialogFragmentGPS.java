package ar.com.ixmerix.taxivoyall.pantallas;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ar.com.ixmerix.taxivoyall.R;

/**
 * Cartel que avisa del GPS y permite abrir la configuracion de ubicacion.
 */
public class DialogFragmentGPS extends DialogFragment {
	// Constructor
	// Saca el marco y la "barra" de titulo
	public DialogFragmentGPS() {
		// Setting the style in the constructor applies it before the dialog is created.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogoTheme);
	}

	private TextView txtTexto;

	public static final String DIALOG_FRAGMENT_TEXT = "MyDialogFragmentText";

	/**
	 * Static, so the last text received is shared by all instances and kept if a later instance
	 * has no argument.
	 */
	public static String texto; // Texto que pongo desde el Start con el setArguments

	// Se llama al crearse
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Si tiene el argumento (el texto) lo levanta.
		if (getArguments().containsKey(DIALOG_FRAGMENT_TEXT)) {
			texto = getArguments().getString(DIALOG_FRAGMENT_TEXT);
		}
	}

	/** The system calls this to get the DialogFragment's layout, regardless
	    of whether it's being displayed as a dialog or an embedded fragment. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Hacemos que el fondo sea transparente, de lo otro se encarga el estilo
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Para que no se oscurezca el fondo.
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Inflate the layout to use as dialog or embedded fragment
		View v = inflater.inflate(R.layout.dialog_gps, container, false);

		// Enganchamos
		View tv = v.findViewById(R.id.text);
		// Ponemos el texto de la variable
		((TextView) tv).setText(texto);

		// Si aprietan el boton (lo hacemos programaticamente).
		Button button = (Button) v.findViewById(R.id.DialogpsActivar);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing first keeps the dialog from showing again when the user returns from the
				// settings screen.
				dismiss(); // Lo volamos
				// Y abrimos la configuracion de ubicacion
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		// Cancelar
		Button button2 = (Button) v.findViewById(R.id.DialogpsCancelar);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss(); // Lo mismito
			}
		});

		return v;
	}

}
