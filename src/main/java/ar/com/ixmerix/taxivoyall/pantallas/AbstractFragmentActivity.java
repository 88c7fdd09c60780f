/*
 * Base activity for screens that host fragments. It offers progress-bar helpers, a bottom-bar
 * toggle and a dialog helper, and it requires subclasses to implement actualizar. The Handler is
 * created in onCreate on the UI thread, so the progress helpers can be called from any thread and
 * post their work to it. Subclasses must call super.onCreate before using those helpers, or
 * handler is still null.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.main.Start;

public abstract class AbstractFragmentActivity extends AppCompatActivity {
	
	private Handler handler;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		handler = new Handler();
    }

	public void setProgressBarVisible(final boolean visible) {
		// Posting always defers the change to the main thread, even when the caller is already on
		// it.
		handler.post(new Runnable() {
			public void run() {
				setSupportProgressBarVisibility(visible);
			}
		});
	}
	
	public void setProgreso(final int progreso) {
		handler.post(new Runnable() {
			public void run() {
				setSupportProgress(progreso);
			}
		});
	}
	
	public void showBarraAbajo(boolean show){
		try {
			// Any exception from the lookup or the transaction is caught and logged at debug level
			// instead of propagating.
			Fragment frag = getSupportFragmentManager().findFragmentById(R.id.barra_abajo);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (show){
				ft.show(frag);
			} else {
				ft.hide(frag);
			}
			ft.commit();
		} catch (Exception e) {
			Log.d(getClass().getCanonicalName(), "showBarraAbajo", e);
		}
	}

	public void showDialog(String text){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			Start.log("prev is not null");
		    ft.remove(prev);
		}
		// The dialog transaction goes on the back stack, so Back pops it.
		// executePendingTransactions then runs it at once, so the dialog is in the manager when
		// this method returns.
		ft.addToBackStack(null);
		Bundle b = new Bundle();
    	b.putString("MyDialogFragmentText", text);
		DialogFragment newFragment = new DialogFragmentComun();
		newFragment.setArguments(b);
		newFragment.show(ft, "dialog");
		getSupportFragmentManager().executePendingTransactions();
	}
	
    /**
     * Each subclass decides what the int update means.
     */
    public abstract void actualizar(int valor);

}
