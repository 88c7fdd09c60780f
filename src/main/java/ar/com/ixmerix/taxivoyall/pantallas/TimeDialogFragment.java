/*
 * Shows a 24-hour time picker as a dialog fragment, starting from the time in the DATE argument
 * (epoch milliseconds) or else the current time. The chosen time comes back as a Calendar through
 * the listener given to setTimeDialogFragmentListener, which has to be set before the user
 * confirms. Only the first confirmation on each fragment instance is passed on.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimeDialogFragment extends DialogFragment {
    
    public static String TAG = "DateDialogFragment";
    public static String DATE = "DateDialgoDate";
    public static String TITULO = "DateDialgoTitle";

    private Calendar sDate;
    private TimeDialogFragmentListener sListener;
    /**
     * Set on the first onTimeSet, so later callbacks on the same instance are ignored.
     */
    private boolean entro=false;

    private TimePickerDialog.OnTimeSetListener dateSetListener = 
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                	Calendar newDate = Calendar.getInstance();
                	// Keeps today's date and replaces only hour and minute; seconds and
                	// milliseconds stay at the current instant.
                	newDate.set(newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DATE), hourOfDay, minute);
                	if (!entro){
                		entro=true;
                    sListener.timeDialogFragmentTimeSet(newDate);
                	}
                }
            };

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar cal = Calendar.getInstance();
		if (getArguments() != null) {
			if (getArguments().containsKey(DATE))
				cal.setTimeInMillis(getArguments().getLong(DATE));
		}

		sDate = cal;

		return new TimePickerDialog(getActivity(), dateSetListener, sDate.get(Calendar.HOUR_OF_DAY), sDate.get(Calendar.MINUTE),
				true);
	}
	
    public void setTimeDialogFragmentListener(TimeDialogFragmentListener listener) {
        sListener = listener;
    }
}
