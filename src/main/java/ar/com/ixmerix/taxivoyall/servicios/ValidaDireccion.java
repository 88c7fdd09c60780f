/*
 * IntentService that asks the server to check a street name and door number and broadcasts the
 * reply inside this app. onHandleIntent builds the request from the extras and stored settings.
 * pideRegistros performs it and handles connection errors, and onPostExecute broadcasts any
 * non-null result.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.IntentService;
import android.content.Intent;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.utiles.Http;

/**
 * Valida una direccion (calle y altura) en el servidor
 */
public class ValidaDireccion extends IntentService {

	public static final String	NOTIFICATION	= "ar.com.ixmerix.taxivoyall.servicios.ValidaDireccion";
	public static final String	RESULTADO		= "ValidaDireccion.Resultado";
	public static final String	CALLE			= "ValidaDireccion.Calle";
	public static final String	ALTURA			= "ValidaDireccion.Altura";

	public ValidaDireccion() {
		super("ValidaDireccion");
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

		try {
			Http http = new Http();
			registros = http.downloadString(url, variables, null);
			// On a connection error the outcome depends on the app's state: in the foreground the
			// reply becomes a RED status for the screen to handle; in the background an error
			// notification is shown instead, and registros keeps whatever downloadString returned.
			if (http.isErrorDeConexion()) {
				if (Start.isForeground()) {
					registros = "{\"Status\":\"RED\"}";
				} else {
					new NotificationError(this).showNotification();
				}
			}

		} catch (Exception e0) {
			Start.log("ValidaDireccion.pideRegistros", e0);
		}
		return registros;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Configuracion conf = StartApplication.getConfiguracion();
		String calle = intent.getExtras().getString(CALLE);
		// A missing ALTURA extra reads as 0.
		int altura = intent.getExtras().getInt(ALTURA);

		String url = conf.getString("ipServidor") + conf.getString("ValidaDireccionURL");
		String AuthToken = conf.getString("authtoken");

		// City, province and country are fixed in the request, and the coordinates are sent as 0.
		String variables = "AuthToken=" + AuthToken + "&NombreCalle=" + calle + "&NroPuerta=" + altura + "&Ciudad=rosario&Provincia=santa fe&Pais=argentina&latitud=0&longitud=0";

		String datos = pideRegistros(url, variables);
		onPostExecute(datos);

	}
}
