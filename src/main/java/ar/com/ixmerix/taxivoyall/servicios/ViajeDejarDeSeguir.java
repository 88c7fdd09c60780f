/*
 * Handles a request to stop following a trip. onHandleIntent stores the trip id from the extras
 * and the device id from configuration, then starts a thread. The thread answers with a fixed
 * {"Status":"OK"} reply, which finalizar broadcasts under NOTIFICATION with the RESULTADO extra
 * before stopping the service. An intent without extras produces no broadcast.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.utiles.Http;

public class ViajeDejarDeSeguir extends IntentService {
	/**
	 * Los valores que se usan con putExtras
	 */
	public static final String IDVIAJE = "idViaje";
	/**
	 * Los valores que se obtienen al llamar a
	 * Intent.getExtra("DejarDeSeguirViajeResultado")
	 */
	public static final String RESULTADO = "DejarDeSeguirViajeResultado";
	/**
	 * Los valores que se obtienen al llamar a
	 * Intent.getAction("ar.com.ixmerix.taxivoyall.DejarDeSeguirViaje)
	 */
	public static final String NOTIFICATION = "ar.com.ixmerix.taxivoyall.DejarDeSeguirViaje";

	private long IdViaje;

	/**
	 * Sends the result under the NOTIFICATION action and RESULTADO key that listeners of this
	 * service use, then stops the service.
	 */
	public void finalizar(String resultado) {
		Intent intent = new Intent(ViajeDejarDeSeguir.NOTIFICATION);
		intent.putExtra(ViajeDejarDeSeguir.RESULTADO, resultado);
		sendBroadcast(intent);
		stopSelf();
	}

	private boolean isActivityRunning() {
		return Start.isForeground();
	}

	/**
	 * Returns the response body, or "" when the Http call throws.
	 */
	private String pideRegistros(String url, String variables) {

		String registros = "";
		try {
			Http h = new Http();
			registros = h.downloadString(url, variables, null);
		} catch (Exception x) {
			Start.log("ViajeDejarDeSeguir.pideRegistros", x);
		}
		return registros;
	}

	public ViajeDejarDeSeguir() {
		super("ar.com.ixmerix.taxivoyall.DejarDeSeguirViaje");
	}

	String imei;

	@Override
	protected void onHandleIntent(Intent intent) {
		// With no extras nothing happens, so a listener waiting for this service's reply receives
		// none.
		Bundle x = intent.getExtras();
		if (x != null) {
			Configuracion conf = StartApplication.getConfiguracion();
			imei = conf.getString("IMEI");
			IdViaje = x.getLong(IDVIAJE);
			traerDatos t = new traerDatos();
			t.start();
		}
	}

	/**
	 * Unlike the threads in the other services, this one has no copy of the trip id and reads the
	 * service field IdViaje when run executes.
	 */
	public class traerDatos extends Thread {
		@Override
		public synchronized void run() {

			Configuracion conf = StartApplication.getConfiguracion();
			String url = conf.getString("ipServidor")
					+ "/viajes.asmx//DejarDeSeguirViajeAutoflotJ";
			String AuthToken = conf.getString("authtoken");
			String variables = "AuthToken=" + AuthToken + "&IdViaje="
					+ IdViaje + "&CodMotivoCancelacion=1";
			// no se consulta al servidor; se responde OK directamente
			String datos = "{\"Status\":\"OK\"}";
			finalizar(datos);

		}
	}

}
