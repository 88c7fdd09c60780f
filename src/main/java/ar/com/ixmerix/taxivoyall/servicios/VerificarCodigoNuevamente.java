/*
 * Asks the server again for the activation code. onHandleIntent reads the credentials, device id
 * and server settings from the shared Configuracion and adds an optional phone number from the
 * intent. It posts these as form variables, stores the returned CodigoAct as the integer "Codigo"
 * and increments the "validar_oportunidad" counter. The raw response is then broadcast within the
 * app package, whether or not it could be parsed.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.utiles.Http;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificarCodigoNuevamente extends IntentService {
	/**
	 * Los valores que se usan con putExtras
	 */
	public static final String TELEFONO = "RegistrarDispositivo.Telefono";
	/**
	 * Los valores que se obtienen al llamar a
	 * Intent.getExtra("RegistrarDispositivo.Resultado")
	 */
	public static final String RESULTADO = "RegistrarDispositivo.Resultado";
	/**
	 * Los valores que se obtienen al llamar a
	 * Intent.getAction("ar.com.ixmerix.taxivoyall.servicios.VerificarCodigoNuevamente)
	 */
	public static final String NOTIFICATION = "ar.com.ixmerix.taxivoyall.servicios.VerificarCodigoNuevamente";
	
	/**
	 * Devuelve el resultado
	 */
	protected void onPostExecute(String result) {
		  // Broadcasts the raw server text, which is empty when the request threw; setPackage
		  // limits delivery to receivers of this app.
		  Intent intent = new Intent(VerificarCodigoNuevamente.NOTIFICATION);
		  intent.putExtra(VerificarCodigoNuevamente.RESULTADO, result);
		  intent.setPackage(getPackageName());
		  sendBroadcast(intent);

	}

	/**
	 * Returns the response body, or "" when the Http call throws, so onHandleIntent never sees a
	 * network exception.
	 */
	private String pideRegistros(String url, String variables) {

		String registros = "";
		try {
			Http h = new Http();
			registros = h.downloadString(url, variables, null);
		} catch (Exception x) {
			Start.log("VerificarCodigoNuevamente.pideRegistros", x);
		}
		Start.log("registros=" + registros);
		return registros;
	}

	public VerificarCodigoNuevamente() {
		super("VerificarCodigoNuevamente");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Configuracion conf = StartApplication.getConfiguracion();
		String usuario=conf.getString("usuario");
		String contraseña=conf.getString("contrase\u00f1a");
		String telefono="";
		// Without this extra the phone number stays empty and is still sent as an empty
		// NroTelefonoContacto.
		if (intent != null && intent.hasExtra(TELEFONO)) {
			telefono = intent.getExtras().getString(TELEFONO);
		}
		String imei=conf.getString("IMEI");
		String url = conf.getString("ipServidor")
				+ conf.getString("VerificarCodigoURL");
		String idAplicacion = conf.getString("idAplicacion");
		String authtoken = conf.getString("authtoken");
		String variables = "IdAplicacion=" + idAplicacion + "&Usuario="
				+ Uri.encode(usuario) + "&Password=" + Uri.encode(contraseña)
				+ "&NroTelefonoContacto=" + telefono + "&UUID=" + imei
				+ "&AuthToken=" + authtoken;
		String datos = pideRegistros(url, variables);
		//
		// se actualiza el código de activación
		//
		JSONObject jsono;

		// Example: {"CodigoAct":"1234"} stores 1234. An empty or non-JSON reply, or a non-numeric
		// code, leaves the stored Codigo unchanged.
		try {

			jsono=new JSONObject(datos);
			conf.setInt("Codigo", Integer.parseInt(jsono.getString("CodigoAct")));
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		// The attempt counter grows on every run, even when no code could be read.
		conf.setInt("validar_oportunidad", conf.getInt("validar_oportunidad")+1);
		onPostExecute(datos);
	}

}
