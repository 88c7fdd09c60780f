/*
 * IntentService that sends a new account's details and device data to the server to register the
 * device, then broadcasts the reply inside this app. onHandleIntent reads the user fields from the
 * intent extras and builds the form body and URL from stored settings. It then calls
 * pideRegistros, marks the configuration as waiting for a verification code, and hands the reply
 * to onPostExecute.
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
 * Registra el dispositivo del usuario en el sistema
 */
public class RegistrarDispositivo extends IntentService {

	public static final String	NOTIFICATION		= "ar.com.ixmerix.taxivoyall.servicios.RegistrarDispositivo";
	public static final String	RESULTADO			= "RegistrarDispositivo.Resultado";
	public static final String	USUARIO				= "RegistrarDispositivo.Usuario";
	public static final String	CONTRASEÑA			= "RegistrarDispositivo.Contraseña";
	public static final String	NOMBRE				= "RegistrarDispositivo.Nombre";
	public static final String	TELEFONO			= "RegistrarDispositivo.Telefono";
	public static final String	REFERIDO			= "RegistrarDispositivo.Referido";


	public RegistrarDispositivo() {
		super("RegistrarDispositivo");
	}

	/**
	 * Unlike the other services here, this broadcasts even a null result.
	 */
	protected void onPostExecute(String result) {
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(RESULTADO, result);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Envia lo datos para registrar el dispositivo al servidor
	 */
	private String pideRegistros(String url, String variables) {
		String registros = "";

		// There is no connection-error check here; on an exception the empty string is returned
		// and then broadcast.
		try {
			registros = new Http().downloadString(url, variables, null);
		} catch (Exception e0) {
			Start.log("RegistrarDispositivo.pideRegistros",e0);
		}

		Start.log("registros=" + registros);
		return registros;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Configuracion conf			= StartApplication.getConfiguracion();
		String usuario				= intent.getExtras().getString(USUARIO);
		String contraseña			= intent.getExtras().getString(CONTRASEÑA);
		String nombre				= intent.getExtras().getString(NOMBRE);
		String referido				= intent.getExtras().getString(REFERIDO);
		// Example: a missing referral and the literal text "null" both become "0".
		if (referido == null || referido.equals("null")){ referido = "0"; }

		String url					= conf.getString("ipServidor") + conf.getString("RegistrarURL");
		String idAplicacion			= conf.getString("idAplicacion");
		// The user-typed fields are URL-encoded; manufacturer, model and OS version are appended
		// as Build reports them, and the phone numbers and coordinates are sent as 0.
		String variables	= "IdAplicacion=" + idAplicacion + "&Usuario=" + Uri.encode(usuario) + "&Password=" + Uri.encode(contraseña) + "&Nombre=" + Uri.encode(nombre)
				+ "&NroTelefonoContacto=0&NroTelefonoDispositivo=0&plataforma=Android&ModeloDispositivo=" + android.os.Build.MANUFACTURER + "/"
				+ android.os.Build.MODEL + "&VersionPlataforma=" + android.os.Build.VERSION.RELEASE + "&Referido=" + referido + "&Latitud=0&Longitud=0";
		String datos				= pideRegistros(url, variables);
		// Set before the broadcast and whatever the reply says, so the app waits for the SMS code
		// even when registration did not succeed.
		conf.setBoolean("VerificarCodigo", true); // queda a la espera del codigo por SMS
		onPostExecute(datos);

	}
}
