/*
 * Downloads the list of server endpoints and stores them in Configuracion. onHandleIntent starts a
 * traerDatos thread and returns at once. That thread fetches ConfiguracionURL as stored, without
 * the ipServidor prefix the other services add. It hands the reply to finalizar, which writes the
 * values and stops the service.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.IntentService;
import android.content.Intent;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.utiles.Http;
import ar.com.ixmerix.taxivoyall.utiles.StringFunctions;

public class ConfiguracionTraer extends IntentService {
	public static final String NOTIFICATION = "ar.com.ixmerix.taxivoyall.ConfiguracionTraer";

	public ConfiguracionTraer() {
		super(NOTIFICATION);
	}

	public void finalizar(String resultado) {
		String arrRes[];
		arrRes = StringFunctions.split(resultado, ",");
		// The reply is a comma-separated list read by position and must have at least 13 fields.
		// With 13 values, index 0 becomes LoginURL and index 12 becomes PUSHHOST. With 12 or
		// fewer, nothing is written and the stored endpoints stay as they were.
		if (arrRes.length > 12) {
			Configuracion conf = StartApplication.getConfiguracion();
			conf.setString("LoginURL", arrRes[0]);
			conf.setString("ViajeEstadoURL", arrRes[1]);
			conf.setString("ViajeEnviarURL", arrRes[2]);
			conf.setString("ViajeCancelarURL", arrRes[3]);
			conf.setString("VerificarCodigoURL", arrRes[4]);
			conf.setString("ValidaDireccionURL", arrRes[5]);
			conf.setString("RegistrarURL", arrRes[6]);
			conf.setString("RecuperarContraURL", arrRes[7]);
			conf.setString("CtaCteValidarURL", arrRes[8]);
			conf.setString("CambiarContraURL", arrRes[9]);
			conf.setString("ListaCallesURL", arrRes[10]);
			conf.setString("ConfiguracionURL", arrRes[11]);
			conf.setString("PUSHHOST", arrRes[12]);
		}
		// Runs whether or not the reply was usable, and it is called from the traerDatos thread.
		stopSelf();
	}

	private boolean isActivityRunning() {
		return Start.isForeground();
	}

	public class traerDatos extends Thread {
		@Override
		public synchronized void run() {
			Configuracion conf = StartApplication.getConfiguracion();
			String url = conf.getString("ConfiguracionURL");
			String variables = "";

			String datos = pideRegistros(url, variables);
			finalizar(datos);
		}

	}

	private String pideRegistros(String url, String variables) {
		String registros = "";
		try {
			Http http = new Http();
			registros = http.downloadString(url, variables, null);

		} catch (Exception e) {
			Start.log("ConfiguracionTraer.pideRegistros", e);
		}
		return registros;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		traerDatos t = new traerDatos();
		t.start();

	}
}
