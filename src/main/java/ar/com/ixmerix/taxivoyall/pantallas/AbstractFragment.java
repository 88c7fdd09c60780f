/*
 * Base fragment with helpers that show a one-text dialog or toggle the bottom bar in the host
 * activity's fragment manager. Both dialog helpers pass the text under the argument key
 * MyDialogFragmentText and use the tag dialog. Any earlier fragment with that tag is removed in
 * the same transaction that shows the new one.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.main.Start;

public abstract class AbstractFragment extends Fragment {

	public void showDialog(String text){
		try {
			// The dialog is shown only while the fragment is resumed, because committing after
			// state is saved throws. Any exception here is caught and logged rather than rethrown.
			if (isResumed()){
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
				if (prev != null) {
				    ft.remove(prev);
				}
				Bundle b = new Bundle();
		    	b.putString("MyDialogFragmentText", text);
				DialogFragment newFragment = new DialogFragmentComun();
				newFragment.setArguments(b);
				newFragment.show(ft, "dialog");
			}
		} catch (Exception e) {
			Start.log("AbstractFragment", e);
		}
	}

	/**
	 * Same flow as showDialog, but it builds a DialogFragmentGPS instead of a DialogFragmentComun.
	 */
	public void showDialogGPS(String text){
		try {
			if (isResumed()){
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
				if (prev != null) {
				    ft.remove(prev);
				}
				Bundle b = new Bundle();
		    	b.putString("MyDialogFragmentText", text);
				DialogFragment newFragment = new DialogFragmentGPS();
				newFragment.setArguments(b);
				newFragment.show(ft, "dialog");
			}
		} catch (Exception e) {
			Start.log("AbstractFragment", e);
		}
	}
	
	public void showBarraAbajo(boolean show){
	    Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.barra_abajo);
		// When barra_abajo holds no fragment, nothing is committed. This method has no resumed
		// check and no try/catch.
		if (frag != null) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			if (show){
				ft.show(frag);
			} else {
				ft.hide(frag);
			}
			ft.commit();
		}
	}

}
