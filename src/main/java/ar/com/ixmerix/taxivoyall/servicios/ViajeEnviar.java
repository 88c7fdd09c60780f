/*
 * Sends a trip request to the server in the background. onHandleIntent copies the intent's extras
 * into the service's fields and starts a traerDatos thread. That thread snapshots the fields,
 * builds a URL-encoded form body and posts it through Http to the configured server address.
 * finalizar then broadcasts the server's reply, or an empty string on failure, with action
 * NOTIFICATION under the RESULTADO extra. The extra keys double as the posted parameter names,
 * except that the payment form is posted as FormaPago.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.utiles.Http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ViajeEnviar extends IntentService {
	/**
	 * Action of the result broadcast; a receiver must register a filter for this exact string to
	 * get the reply.
	 */
	public final static String NOTIFICATION = "ar.com.ixmerix.taxivoyall.ViajeEnviar";

	public final static String RESULTADO = "ViajeEnviarResultado";

	/**
	 * Each key below is read from the starting intent and reused as the name of the matching form
	 * parameter.
	 */
	public final static String NOMBRECALLE = "NombreCalle";
	public final static String NROPUERTA = "NroPuerta";
	public final static String LATITUD = "Latitud";
	public final static String LONGITUD = "Longitud";
	public final static String UBICACION = "Ubicacion";
	public final static String CIUDAD = "Ciudad";
	public final static String PROVINCIA = "Provincia";
	public final static String PAIS = "Pais";
	public final static String PASAJERO = "Pasajero";
	public final static String COMENTARIO = "Comentario";
	public final static String IDTIPOSERVICIO = "IdTipoServicio";
	public final static String FORMPAGO = "FormadePago";
	public final static String FECHAHORA = "FechaHoraRequerida";

	String imei;
	private String NombreCalle;
	private int NroPuerta;
	private String Latitud;
	private String Longitud;
	private String Ubicacion;
	private String Ciudad;
	private String Provincia;
	private String Pais;
	private String Pasajero;
	private String Comentario;
	private String IdTipoServicio;
	private String FormPago;
	private String FechaHoraRequerida;

	public ViajeEnviar() {
		super("ar.com.ixmerix.taxivoyall.viajeenviar");
	}

	/**
	 * Runs on the worker thread after the post; resultado is the raw response body, empty when an
	 * error was caught along the way.
	 */
	public void finalizar(String resultado) {
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(RESULTADO, resultado);
		sendBroadcast(intent);
		stopSelf();
	}

	/**
	 * Percent-encodes a value for the form body, e.g. "San Martin 100" becomes "San+Martin+100".
	 * String.valueOf turns a null extra into the text "null", which is then sent as is; an
	 * encoding error yields an empty value.
	 */
	private static String codificar(String valor) {
		try {
			return URLEncoder.encode(String.valueOf(valor), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Start.log("ViajeEnviar.codificar", e);
			return "";
		}
	}

	/**
	 * Returns the body, or an empty string if the call throws; Http.downloadString itself also
	 * returns an empty string for other status codes or connection errors.
	 */
	private String pideRegistros(String url, String variables) {
		String registros = "";
		try {
			Http h = new Http();
			registros = h.downloadString(url, variables, null);
		} catch (Exception e) {
			Start.log("ViajeEnviar.pideRegistros", e);
		}
		return registros;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// With no extras nothing is sent and no broadcast is made.
		Bundle extra = intent.getExtras();
		if (extra != null) {
			// The request runs on its own thread, so onHandleIntent can return before it is sent.
			// The values are copied into fields first, and traerDatos copies them when it is made.
			imei = StartApplication.getConfiguracion().getString( "IMEI");

			NombreCalle = extra.getString( NOMBRECALLE);
			// Bundle.getInt gives 0 when the key is missing, so a door number is always sent.
			NroPuerta = extra.getInt( NROPUERTA);
			Latitud = extra.getString( LATITUD);
			Longitud = extra.getString( LONGITUD);
			Ubicacion = extra.getString( UBICACION);
			Ciudad = extra.getString( CIUDAD);
			Provincia = extra.getString( PROVINCIA);
			Pais = extra.getString( PAIS);
			Pasajero = extra.getString( PASAJERO);
			Comentario = extra.getString( COMENTARIO);
			IdTipoServicio = extra.getString( IDTIPOSERVICIO);
			FormPago = extra.getString( FORMPAGO);
			// An absent date is sent as an empty value, not the text "null" that codificar would
			// produce.
			if (extra. getString( FECHAHORA) == null) {
				FechaHoraRequerida = "";
			} else {
				FechaHoraRequerida = extra.getString( FECHAHORA);
			}
			traerDatos t = new traerDatos();
			t.start();
		}
	}

	/**
	 * Keeps its own copy of the outer service's fields, taken when it is made, so a second intent
	 * does not change the values this one sends.
	 */
	public class traerDatos extends Thread {
		private final String NombreCalle = ViajeEnviar.this.NombreCalle, Latitud = ViajeEnviar.this.Latitud,
				Longitud = ViajeEnviar.this.Longitud, Ubicacion = ViajeEnviar.this.Ubicacion, Ciudad = ViajeEnviar.this.Ciudad,
				Provincia = ViajeEnviar.this.Provincia, Pais = ViajeEnviar.this.Pais, Pasajero = ViajeEnviar.this.Pasajero,
				Comentario = ViajeEnviar.this.Comentario, IdTipoServicio = ViajeEnviar.this.IdTipoServicio,
				FormPago = ViajeEnviar.this.FormPago, FechaHoraRequerida = ViajeEnviar.this.FechaHoraRequerida;
		private final int NroPuerta = ViajeEnviar.this.NroPuerta;

		@Override
		public synchronized void run() {
			String datos;
			Configuracion conf = StartApplication.getConfiguracion();
			String url = conf.getString( "ipServidor") + conf.getString( "ViajeEnviarURL");
			String AuthToken = conf.getString( "authtoken");

			// Only payment form "C" sends an account number, read from configuration and not
			// percent-encoded; every other form sends 0.
			String nroTarjetaPago = "0";
			if (FormPago.equals("C")) {
				nroTarjetaPago = conf.getString( "CtaCteNroCuenta");
			}

			// el servidor espera "FormaPago", no la clave del extra
			String variables = "AuthToken=" + AuthToken + "&" + NOMBRECALLE + "=" + codificar(NombreCalle) + "&" + NROPUERTA + "=" + NroPuerta + "&" + LATITUD + "=" + codificar(Latitud) + "&"
					+ LONGITUD + "=" + codificar(Longitud) + "&" + UBICACION + "=" + codificar(Ubicacion) + "&" + CIUDAD + "=" + codificar(Ciudad) + "&" + PROVINCIA + "=" + codificar(Provincia) + "&" + PAIS + "="
					+ codificar(Pais) + "&" + PASAJERO + "=" + codificar(Pasajero) + "&" + COMENTARIO + "=" + codificar(Comentario) + "&" + IDTIPOSERVICIO + "=" + codificar(IdTipoServicio) + "&FormaPago="
					+ codificar(FormPago) + "&" + FECHAHORA + "=" + codificar(FechaHoraRequerida) + "&NroTarjetaPago=" + nroTarjetaPago;

			datos = pideRegistros(url, variables);
			finalizar(datos);

		}
	}
}
