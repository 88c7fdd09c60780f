/*
 * Sends a password change request to the server and broadcasts its reply. onHandleIntent runs on
 * the service's worker thread and takes the new password from the CONTRASEÑA extra. It reads the
 * user, current password and auth token from Configuracion, builds a URL-encoded form body and
 * posts it to ipServidor plus CambiarContraURL through pideRegistros. onPostExecute then sends the
 * raw reply as the RESULTADO extra of a NOTIFICATION broadcast.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.IntentService;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.utiles.Http;

public class CambiarPassword extends IntentService {
	public static final String NOTIFICATION = "ar.com.ixmerix.taxivoyall.servicios.CambiarPassword";
	public static final String RESULTADO = "CambiarPassword.Resultado";
	public static final String CONTRASEÑA = "CambiarPassword.Contraseña";

	public CambiarPassword() {
		super("CambiarPassword");
	}

	protected void onPostExecute(String result) {
		// A null reply sends no broadcast, while an empty reply is still broadcast.
		if (result == null)
			return;
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(CambiarPassword.RESULTADO, result);
		sendBroadcast(intent);
	}

	private String pideRegistros(String url, String variables) {
		String registros = "";
		try {
			Http http = new Http();
			registros = http.downloadString(url, variables, null);

		} catch (Exception e) {
			// If the download throws, the error is only logged and the initial value is returned
			// instead of null, so onPostExecute still broadcasts.
			Start.log("CambiarPassword.pideRegistros", e);
		}
		return registros;
	}

	private static String codificar(String valor) {
		try {
			// String.valueOf turns a missing setting into the text "null", and a space becomes
			// "+", so "ana b" is sent as "ana+b".
			return URLEncoder.encode(String.valueOf(valor), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(valor);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Configuracion conf = StartApplication.getConfiguracion();

		String contraseña = intent.getExtras().getString(CambiarPassword.CONTRASEÑA);
		String usuario = conf.getString("usuario");
		String contraseñaA = conf.getString("contraseña");
		String token = conf.getString("authtoken");
		String url = conf.getString("ipServidor")
				+ conf.getString("CambiarContraURL");
		String variables = "Usuario=" + codificar(usuario) + "&PasswordActual="
				+ codificar(contraseñaA) + "&PasswordNueva=" + codificar(contraseña)
				+ "&AuthToken=" + codificar(token);

		String datos = pideRegistros(url, variables);
		onPostExecute(datos);
	}
}
