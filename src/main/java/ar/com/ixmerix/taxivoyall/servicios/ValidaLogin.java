/*
 * IntentService that checks a user's login with the server and broadcasts the reply inside this
 * app. onHandleIntent picks one of two stored endpoint paths and sends the credentials, the stored
 * license id and the device id through pideRegistros. onPostExecute then broadcasts any non-null
 * result.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.utiles.Http;

/**
 * Valida el login del usuario en el sistema
 */
public class ValidaLogin extends IntentService {

	public static final String	NOTIFICATION	= "ar.com.ixmerix.taxivoyall.servicios.ValidaLogin";
	public static final String	RESULTADO		= "ValidaLogin.Resultado";
	public static final String	USUARIO			= "ValidaLogin.Usuario";
	public static final String	CONTRASEÑA			= "ValidaLogin.Contraseña";

	public ValidaLogin() {
		super("ValidaLogin");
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
			// There is no connection-error check; an exception leaves the empty string, which is
			// still broadcast.
			registros = new Http().downloadString(url, variables, null);
		} catch (Exception e0) {
			Start.log("ValidaLogin.pideRegistros",e0);
		}

		return registros;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Configuracion conf		= StartApplication.getConfiguracion();
		String usuario			= intent.getExtras().getString(USUARIO);
		String contraseña		= intent.getExtras().getString(CONTRASEÑA);
		// idLicencia is sent even when it is empty. Example for the endpoint choice below: with
		// stored usuario "ana" and idLicencia "7", a typed "ana" goes to LoginURL; a typed "juan",
		// or an empty stored idLicencia, goes to Noid_Licencia.
		String idLicencia		= conf.getString("idLicencia");
		String uuid 			= conf.getString("IMEI");

		// con licencia del mismo usuario usa el login normal, si no pide licencia nueva
		String url				= (conf.getString("idLicencia").length() > 0 && conf.getString("usuario").length() > 0 && conf.getString("usuario").equals(usuario)) ? (conf.getString("ipServidor") 
								+ conf.getString("LoginURL")) : (conf.getString("ipServidor") + conf.getString("Noid_Licencia"));
		// uuid comes from the stored "IMEI" value.
		String variables		= "Usuario=" + Uri.encode(usuario) + "&Password=" + Uri.encode(contraseña) + "&idLicencia=" + idLicencia + "&uuid=" + uuid;
		String datos			= pideRegistros(url, variables);

		onPostExecute(datos);
	}
}
