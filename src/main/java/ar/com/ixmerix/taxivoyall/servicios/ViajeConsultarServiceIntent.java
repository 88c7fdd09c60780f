/*
 * Fetches the current state of one trip. onHandleIntent reads the trip id, and a thread posts it
 * with the auth token to the trip-state URL. finalizar then broadcasts the reply under the action
 * that ViajeConsultar listens for and stops the service. ViajeConsultar starts this service on
 * every poll and parses what it broadcasts.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.utiles.Http;

public class ViajeConsultarServiceIntent extends IntentService {
	/**
	 * Los valores que se usan con putExtras
	 */
	public static final String IDVIAJE = "idViaje";
	/**
	 * Los valores que se obtienen al llamar a
	 * Intent.getExtra("ViajeConsultarServiceIntentResultado")
	 */
	public static final String RESULTADO = "ViajeConsultarServiceIntentResultado";
	/**
	 * Los valores que se obtienen al llamar a
	 * Intent.getAction("ar.com.ixmerix.taxivoyall.ViajeConsultarService)
	 */
	public static final String NOTIFICATION = "ar.com.ixmerix.taxivoyall.ViajeConsultarService";

	private long idViaje;

	public void finalizar(String resultado) {
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(RESULTADO, resultado);
		sendBroadcast(intent);
		stopSelf();
	}

	/**
	 * A connection error reported by Http becomes {"Status":"RED"}, which ViajeConsultar counts as
	 * a server error. A thrown exception instead yields "", which ViajeConsultar ignores.
	 */
	private String pideRegistros(String url, String variables) {

		String registros = "";
		try {
			Http h = new Http();
			registros = h.downloadString(url, variables, null);
			if (h.isErrorDeConexion())
				registros = "{\"Status\":\"RED\"}";
		} catch (Exception x) {
			Start.log("ViajeConsultarServiceIntent.pideRegistros", x);
		}
		return registros;
	}

	public ViajeConsultarServiceIntent() {
		super("ar.com.ixmerix.taxivoyall.servicios.ViajeConsultarServiceIntent");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Without extras no thread starts and nothing is broadcast, so the poller simply gets no
		// reply for that round.
		Bundle x = intent.getExtras();
		if (x != null) {
			idViaje = x.getLong(IDVIAJE);
			traerDatos t = new traerDatos();
			t.start();
		}
	}

	public class traerDatos extends Thread {
		/**
		 * Captured when the thread is built, so a newer intent that changes the service field does
		 * not alter this request.
		 */
		private final long idViaje = ViajeConsultarServiceIntent.this.idViaje; // the id of the intent that made it

		@Override
		public synchronized void run() {

			Configuracion conf = StartApplication.getConfiguracion();
			String server = conf.getString("ipServidor");
			String url = server
					+ conf.getString("ViajeEstadoURL");
			String AuthToken = conf.getString("authtoken");
			String variables = "AuthToken=" + AuthToken + "&IdViaje="
					+ idViaje;
			String datos = pideRegistros(url, variables);
			finalizar(datos);

		}
	}
}
