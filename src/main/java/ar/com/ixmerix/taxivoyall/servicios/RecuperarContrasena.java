/*
 * IntentService that asks the server to recover a user's password and broadcasts the server's
 * reply inside this app. onHandleIntent builds the URL from the stored server address and recovery
 * path, then sends the user name through pideRegistros. The reply is then passed to onPostExecute.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.utiles.Http;

/**
 * Pide al servidor la recuperacion de la contraseña del usuario
 */
public class RecuperarContrasena extends IntentService {
	public static final String NOTIFICATION	= "ar.com.ixmerix.taxivoyall.servicios.RecuperarContraseña";
	public static final String RESULTADO	= "RecuperarContraseña.Resultado";
	public static final String USUARIO		= "RecuperarContraseña.USUARIO";
	
	private final String		TAG			= "servicios.RecuperarContraseña";
	

	public RecuperarContrasena() {
		super("RecuperarContraseña");
	}

	protected void onPostExecute(String result) {
		// Skips only null; an empty reply, left when pideRegistros catches an exception, is still
		// broadcast.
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
			// A connection error replaces whatever came back with a RED status, the same marker
			// that ProcessMessages counts.
			if (http.isErrorDeConexion()) {
				registros = "{\"Status\":\"RED\"}";
			}
		} catch (Exception e0) {
			Start.log("RecuperarContraseña.pideRegistros", e0);
		}

		return registros;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Configuracion conf			= StartApplication.getConfiguracion();

		Bundle bundle 	= intent.getExtras();
		Start.log(TAG + ".onHandleIntent");
		// Without extras, nothing is requested and no broadcast is sent.
		if (bundle != null) {
			
			String url			= conf.getString("ipServidor") + conf.getString("RecuperarContraURL");
			String variables	= "Usuario=" + bundle.getString(USUARIO);
			String datos		= pideRegistros(url, variables);
			onPostExecute(datos);
		}
	}
}
