package ar.com.ixmerix.taxivoyall.pantallas;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.main.Start;

public class DialogFragmentTerminar extends DialogFragment {
	// Constructor
	// Saca el marco y la "barra" de titulo
	public DialogFragmentTerminar() {
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogoTheme);
	}

	private TextView terminarTxt;

	public static final String DIALOG_FRAGMENT_TEXT = "DialogFragmentTerminar";

	public static String texto; // Texto que pongo desde el Start con el setArguments
	/**
	 * Seconds left on screen; it starts at 10 to match the 10000 ms countdown.
	 */
	int queda = 10;
	private CountDownTimer cuenta;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Hacemos que el fondo sea transparente, de lo otro se encarga el estilo
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Para que no se oscurezca el fondo.
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Inflate the layout to use as dialog or embedded fragment
		View v = inflater.inflate(R.layout.dialog_terminar, container, false);

		// Enganchamos
		terminarTxt = (TextView) v.findViewById(R.id.terminarTxt);
		// The user cannot close this dialog with back or by tapping outside; it ends only through
		// the button or the countdown.
		setCancelable(false);

		Button button = (Button) v.findViewById(R.id.fragmentDialogBtnAceptar);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((Start) getActivity()).terminarViaje();
			}
		});
		cuentaRegresiva();
		Toast.makeText(getActivity(), "Viaje Terminado! MoviTaxi se cerrara en 10 segundos", Toast.LENGTH_LONG).show();

		return v;
	}

	// Cuenta 10 segundos mostrando los que quedan y luego termina el viaje
	public void cuentaRegresiva() {
		int tiempo = 10000;

		// Ticks every 1000 ms across 10000 ms, lowering queda once per tick: 10 becomes 9 on the
		// first tick.
		cuenta = new CountDownTimer(tiempo, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				queda--;
				terminarTxt.setText(getResources().getString(R.string.viaje_terminado) + queda + " segundos!");

			}

			@Override
			public void onFinish() {
				((Start) getActivity()).terminarViaje();

			}
		}.start();

	}

	// Sin la pantalla la cuenta no sigue: la que se cree de nuevo cuenta por ella
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cuenta.cancel();
	}

}
