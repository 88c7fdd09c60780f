/*
 * Dialog telling the user a trip was saved. It shows the MENSAJE argument and offers to send the
 * app to the background or to view the trip on the map. The host activity must implement
 * ViajeGuardadoDialogListener, which receives the ID_VIAJE trip id when the map button is pressed.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ar.com.ixmerix.taxivoyall.R;

public class ViajeGuardadoDialog extends DialogFragment  {

	public static final String MENSAJE = "ViajeGuardadoDialogMensaje";
	public static final String ID_VIAJE = "ViajeGuardadoDialogIdViaje";

	private ViajeGuardadoDialogListener onClickListener;
	/**
	 * Stays 0 when ID_VIAJE is absent, and the map callback then receives that 0.
	 */
	private long idViaje = 0;
	 
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the listener so we can send events to the host
            onClickListener = (ViajeGuardadoDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement ViajeGuardadoDialogListener");
        }
    }
   
    @Override
	public Dialog onCreateDialog(Bundle bundle) {
		// Without arguments, the dialog is returned with no layout or buttons.
		Dialog dialog = new Dialog(getActivity());
		if (getArguments() != null) {
			if (getArguments().containsKey(ID_VIAJE)) {
				idViaje = getArguments().getLong(ID_VIAJE);
			}
			
			// requestFeature must come before setContentView, or Android throws.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.viaje_guardado);
			
			TextView txt = (TextView) dialog.findViewById(R.id.viajeGuardadoTexto);
			String mensaje = getArguments().getString(MENSAJE);
			txt.setText(mensaje);
			
			Button btnCerrar = (Button) dialog.findViewById(R.id.viajeGuardadoCerrar);
			btnCerrar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Moves the whole task to the background without dismissing the dialog.
					getActivity().moveTaskToBack(true);
				}
			});
			
			Button btnMapa = (Button) dialog.findViewById(R.id.viajeGuardadoMapa);
			btnMapa.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			        // Calls the host first and then dismisses, so the host acts before the dialog
			        // closes.
			        onClickListener.onVerMapaClicked(idViaje);
			        dismiss();
				}

			});
		}
		return dialog;
	}

	
}
