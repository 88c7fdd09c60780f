/*
 * Cancels a trip on the server. onHandleIntent takes the trip id from the extras and starts a
 * thread. That thread posts the id with the auth token and cancellation reason 1, then finalizar
 * broadcasts the server reply under NOTIFICATION with the RESULTADO extra and stops the service.
 * An intent without extras sends no request and produces no broadcast.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.utiles.Http;

public class ViajeCancelar extends IntentService {
	/**
	 * Los valores que se usan con putExtras
	 */
	public static final String IDVIAJE = "idViaje";
	/**
	 * Los valores que se obtienen al llamar a
	 * Intent.getExtra("ViajeCancelarResultado")
	 */
	public static final String RESULTADO = "ViajeCancelarResultado";
	/**
	 * Los valores que se obtienen al llamar a
	 * Intent.getAction("ar.com.ixmerix.taxivoyall.ViajeCancelar)
	 */
	public static final String NOTIFICATION = "ar.com.ixmerix.taxivoyall.ViajeCancelar";

	private long IdViaje;

	/**
	 * The result is the raw response text, which is empty when the request threw.
	 */
	public void finalizar(String resultado) {
		Intent intent = new Intent(ViajeCancelar.NOTIFICATION);
		intent.putExtra(ViajeCancelar.RESULTADO, resultado);
		sendBroadcast(intent);
		stopSelf();
	}

	private boolean isActivityRunning() {
		return Start.isForeground();
	}

	/**
	 * Returns "" instead of propagating any exception from the network call.
	 */
	private String pideRegistros(String url, String variables) {

		String registros = "";
		try {
			Http h = new Http();
			registros = h.downloadString(url, variables, null);
		} catch (Exception x) {
			Start.log("ViajeCancelar.pideRegistros", x);
		}
		return registros;
	}

	public ViajeCancelar() {
		super("ar.com.ixmerix.taxivoyall.viajecancelar");
	}

	String imei;

	@Override
	protected void onHandleIntent(Intent intent) {
		// onHandleIntent returns as soon as the thread is started, so the request runs outside the
		// IntentService worker thread.
		Bundle x = intent.getExtras();
		if (x != null) {
			Configuracion conf = StartApplication.getConfiguracion();
			imei = conf.getString("IMEI");
			IdViaje = x.getLong(IDVIAJE);
			traerDatos t = new traerDatos();
			t.start();
		}
	}

	public class traerDatos extends Thread {
		/**
		 * Copied when the thread is created, so a later intent that overwrites the service field
		 * does not change the trip this thread cancels.
		 */
		private final long IdViaje = ViajeCancelar.this.IdViaje; // the id of the intent that made it

		@Override
		public synchronized void run() {

			Configuracion conf = StartApplication.getConfiguracion();
			String url = conf.getString("ipServidor")
					+ conf.getString("ViajeCancelarURL");
			String AuthToken = conf
					.getString("authtoken");
			String variables = "AuthToken=" + AuthToken + "&IdViaje="
					+ IdViaje + "&CodMotivoCancelacion=1";
			String datos = pideRegistros(url, variables);
			finalizar(datos);

		}
	}

}
