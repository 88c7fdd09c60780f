/*
 * IntentService that posts a latitude and longitude, together with the stored auth token, to the
 * server's location endpoint and broadcasts the reply inside this app. onHandleIntent builds the
 * request, pideRegistros performs it, and onPostExecute broadcasts any non-null result.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.IntentService;
import android.content.Intent;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.utiles.Http;

/**
 * Envia al servidor la ubicacion (latitud y longitud)
 */
public class UbicacionEnviar extends IntentService {

	public static final String	NOTIFICATION	= "ar.com.ixmerix.taxivoyall.servicios.UbicacionEnviar";
	public static final String	RESULTADO		= "UbicacionEnviar.Resultado";
	public static final String	LATITUD			= "UbicacionEnviar.Latitud";
	public static final String	LONGITUD		= "UbicacionEnviar.Longitud";

	public UbicacionEnviar() {
		super("UbicacionEnviar");
	}

	protected void onPostExecute(String result) {
		if (result != null) {
			Intent intent = new Intent(NOTIFICATION);
			intent.putExtra(RESULTADO, result);
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}

	private String pideRegistros(String url, String variables) {
		String registros = "";

		// There is no connection-error check; on an exception the empty reply is still broadcast.
		try {
			Http http = new Http();
			registros = http.downloadString(url, variables, null);
		} catch (Exception e0) {
			Start.log("UbicacionEnviar.pideRegistros", e0);
		}
		Start.log("registros=" + registros);
		return registros;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Configuracion conf = StartApplication.getConfiguracion();
		// getDouble returns 0.0 when an extra is absent, so a missing coordinate is sent as 0.0.
		double latitud = intent.getExtras().getDouble(LATITUD);
		double longitud = intent.getExtras().getDouble(LONGITUD);
		String url = conf.getString("ipServidor") + conf.getString("UbicacionEnviarURL");
		String AuthToken = conf.getString("authtoken");
		// Doubles are appended with Java's default formatting; for example, -32.95 becomes
		// "Latitud=-32.95".
		String variables = "AuthToken=" + AuthToken + "&Latitud=" + latitud + "&Longitud=" + longitud;

		String datos = pideRegistros(url, variables);
		onPostExecute(datos);
	}
}
