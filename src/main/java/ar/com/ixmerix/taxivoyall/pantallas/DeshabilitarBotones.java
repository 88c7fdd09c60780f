/*
 * Thread that disables the given buttons, waits waitTime milliseconds (3000 by default) and then
 * re-enables every non-null button. Button changes are posted to the handler, so they run on the
 * handler's thread, not on this one.
 */
package ar.com.ixmerix.taxivoyall.pantallas;

import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import ar.com.ixmerix.taxivoyall.main.Start;

public class DeshabilitarBotones extends Thread {
	/**
	 * Created during construction, so it is bound to the Looper of the constructing thread. That
	 * thread must have a Looper.
	 */
	private Handler handler = new Handler();
	private long waitTime = 3000;
	private Button[] buttons;
	private TextView[] textViews;

	public DeshabilitarBotones(Button... buttons) {
		this.buttons = buttons;
	}

	public void setWaitTime(long waitTime) {
		this.waitTime = waitTime;
	}

	// Deshabilita los botones, espera waitTime ms y los vuelve a habilitar
	public synchronized void run() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					for (int i = 0; i < buttons.length; i++) {
						buttons[i].setEnabled(false);
					}
				} catch (Exception e) {
					Start.log("DeshabilitarBotones", e);
				}
			}
		});
		try {
			// run is synchronized, so this thread holds the monitor that wait needs. Any exception
			// is ignored, so the buttons are re-enabled regardless.
			this.wait(waitTime);
		} catch (Exception e) {
		}
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null) {
				final int x = i;
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							buttons[x].setEnabled(true);
						} catch (Exception e) {
							Start.log("HabilitarBotones", e);
						}
					}
				});
			}
		}
	}
}
