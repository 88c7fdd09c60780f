/*
 * Yes/no confirmation dialog whose message comes from the TEXTO argument. A click on either button
 * is reported to the listener set through setDialogListener, together with its caller id. If no
 * listener was set, the click goes to the target fragment's onActivityResult with the target
 * request code. In both cases the dialog then dismisses itself.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ar.com.ixmerix.taxivoyall.R;

public class YesNoDialogFragment extends DialogFragment {

	public static final String TEXTO = "DialogFragmentYesNo.Texto";
	public static final String BOTON_APRETADO = "DialogFragmentYesNo.BOTON";
	public static final int SI = 1;
	public static final int NO = 2;
	public static final int DIALOG_FRAGMENT_YESNO = 2322;
	private YesNoDialogFragmentListener dialogListener;
	
	private int dialogCallerId;
	
	/**
	 * The target fragment, read when the dialog is created.
	 */
	private Fragment targetFragment;
	
	private TextView txtTexto;
	
	public void setDialogListener(YesNoDialogFragmentListener listener, int callerId){
		this.dialogListener = listener;
		this.dialogCallerId = callerId;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		// Read once here, so the button handlers use the target fragment that was set before the
		// dialog was shown.
		targetFragment = getTargetFragment();
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		// Without a TEXTO argument the dialog is returned with no content and no buttons.
		if(getArguments() == null ||!getArguments().containsKey(TEXTO)){
			return dialog;
		}
		dialog.setContentView(R.layout.dialog_yes_no);
		txtTexto = (TextView) dialog.findViewById(R.id.dialog_yes_no_text);
		txtTexto.setText(getArguments().getString(TEXTO));
		
		Button btnSi = (Button) dialog.findViewById(R.id.dialog_yes_not_boton_si);
		btnSi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(BOTON_APRETADO, SI);
				// A listener set through setDialogListener takes precedence, and the target
				// fragment is used only when none was set.
				if(dialogListener != null){
					dialogListener.onYesButtonClicked(dialogCallerId);
				}else if(targetFragment != null){
					// Both buttons report RESULT_OK, so the target fragment must read
					// BOTON_APRETADO from the intent, SI or NO, to tell them apart.
					targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
				}
				dismiss();
			}
		});
		
		Button btnNo = (Button) dialog.findViewById(R.id.dialog_yes_not_boton_no);
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(BOTON_APRETADO, NO);
				if(dialogListener != null){
					dialogListener.onNoButtonClicked(dialogCallerId);
				}else if(targetFragment != null){
					targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
				}
				dismiss();
			}
		});
		
		return dialog;
	}

}
