/*
 * Stores a login reply in configuration. guardar parses resultado as JSON and, only when Status is
 * "OK", saves AuthToken with the current time as fechatoken, plus IdLicencia and CodigoAct when
 * present.
 */
package ar.com.ixmerix.taxivoyall.utiles;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthTokenGuardar {

	private String resultado;

	public AuthTokenGuardar(String resultado) {
		this.resultado = resultado;
	}

	public boolean guardar() {
		boolean valido = false;
		try {
			// Skips empty or one-character replies, such as the empty string Http returns on
			// failure, so the result stays false.
			if (resultado.length() > 1) {
				JSONObject json = new JSONObject(resultado);
				if (json.has("Status") && json.getString("Status").equals("OK")) {
					Configuracion conf = StartApplication.getConfiguracion();
					conf.setString("authtoken",
							json.getString("AuthToken"));
					conf.setLong("fechatoken", (new Date()).getTime());
					if (json.has("IdLicencia")) {
						String idLicencia = json.getString("IdLicencia");
						conf.setString("idLicencia", idLicencia);
					}
					// CodigoAct is stored as an int only when it is neither "null" nor empty; a
					// non-numeric value throws, leaving the token already saved while guardar
					// returns false.
					if (json.has("CodigoAct")) {
						if (!"null".equals(json.getString("CodigoAct"))
								&& json.getString("CodigoAct").length() > 0) {
							int codigo = json.getInt("CodigoAct");
							conf.setInt("Codigo", codigo);
						}
					}

					valido = true;
				}
			}
		} catch (JSONException e) {
			Start.log("AuthTokenGuardar", e);
		}
		return valido;
	}
}
