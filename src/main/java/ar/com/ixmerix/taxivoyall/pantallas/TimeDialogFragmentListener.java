/*
 * Callback that receives the picked time as a Calendar for today.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import java.util.Calendar;

public interface TimeDialogFragmentListener {
	public void timeDialogFragmentTimeSet(Calendar date);
}
