/*
 * Asks the server which current account and subaccount belong to the stored user and license, and
 * saves them in Configuracion. onHandleIntent posts the URL-encoded usuario and idLicencia to
 * ipServidor plus CtaCteValidarURL through pideRegistros. It passes the reply to onPostExecute,
 * which parses it as JSON. Unlike the password service, this one sends no broadcast.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.IntentService;
import android.content.Intent;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.utiles.Http;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CtaCteChequear extends IntentService {
	public static final String NOTIFICATION = "ar.com.ixmerix.taxivoyall.servicios.CtaCteChequear";
	public static final String RESULTADO = "CtaCteChequear.Resultado";

	public CtaCteChequear() {
		super("CtaCteChequear");
	}

	protected void onPostExecute(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			// Only a reply carrying NroCuenta updates the settings. If a later key is missing,
			// getString throws, so the writes before it stay and the rest are skipped.
			if (obj != null && obj.has("NroCuenta")) {
				Configuracion conf = StartApplication.getConfiguracion();
				conf.setString("CtaCteNroCuenta", obj.getString("NroCuenta"));
				conf.setString("CtaCteNombreCuenta",
						obj.getString("NombreCuenta"));
				conf.setString("CtaCteNroSubCta", obj.getString("NroSubCta"));
				conf.setString("CtaCteNombreSubCta",
						obj.getString("NombreSubCta"));
			}
		} catch (JSONException e) {
			// An empty or non-JSON reply ends up here and leaves the settings untouched. That
			// includes the reply pideRegistros returns after a failed download.
			Start.log(this, "CtaCteChequear", e);
		}
	}

	private String pideRegistros(String url, String variables) {
		String registros = "";
		try {
			Http http = new Http();
			registros = http.downloadString(url, variables, null);

		} catch (Exception e) {
			Start.log("CtaCteChequear.pideRegistros", e);
		}
		return registros;
	}

	private static String codificar(String valor) {
		try {
			return URLEncoder.encode(String.valueOf(valor), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(valor);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Configuracion conf = StartApplication.getConfiguracion();
		String usuario = conf.getString("usuario");
		String idLicencia = conf.getString("idLicencia");
		String url = conf.getString("ipServidor")
				+ conf.getString("CtaCteValidarURL");
		String variables = "Usuario=" + codificar(usuario) + "&idLicencia="
				+ codificar(idLicencia);
		String datos = pideRegistros(url, variables);
		onPostExecute(datos);
	}
}
