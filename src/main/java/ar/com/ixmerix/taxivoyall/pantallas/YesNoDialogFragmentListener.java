/*
 * Receives yes or no clicks together with the caller's id.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

public interface YesNoDialogFragmentListener {
	public void onYesButtonClicked(int callerId);
	public void onNoButtonClicked(int callerId);
}
