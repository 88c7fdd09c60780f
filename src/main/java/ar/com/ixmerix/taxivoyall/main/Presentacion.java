/*
 * Shows a splash layout, then after about two seconds opens the Start activity. onCreate makes the
 * Handler on the main thread before starting the background thread. That thread waits, then posts
 * iniciarStart back through the Handler, so the activity launch runs on the UI thread.
 */
package ar.com.ixmerix.taxivoyall.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import ar.com.ixmerix.taxivoyall.R;

public class Presentacion extends Activity {
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.presentacion);
		if (Build.VERSION.SDK_INT <= 10) getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_custom);
		handler = new Handler();
		new IniciarAplicacion().start();
	}

	public void iniciarStart() {
		final Intent volver = new Intent(this, Start.class);
		startActivity(volver);
	}

	private class IniciarAplicacion extends Thread {

		@Override
		public synchronized void run() {
			Start.log(Presentacion.this, "IniciarAplicacion", "Antes del wait");
			try {
				// wait needs this thread's own monitor, which the synchronized run holds. Nothing
				// shown calls notify, so the thread sleeps the full 2000 ms unless it is
				// interrupted. Any exception is swallowed.
				wait(2000L);
			} catch (Exception e) {
			}
			handler.post(new Runnable() {
				public void run() {
					try {
						Start.log(Presentacion.this, "IniciarAplicacion", "iniciarStart()");
						iniciarStart();
					} catch (Exception e) {
						Start.log("IniciarAplicacion.Handler.post=", e);
					}
				}
			});
		}
	}
}
