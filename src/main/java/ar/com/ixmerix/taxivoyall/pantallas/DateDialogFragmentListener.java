/*
 * Callback that receives a chosen date as a Calendar.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import java.util.Calendar;

public interface DateDialogFragmentListener {
	void dateDialogFragmentDateSet(Calendar date);
}
