/*
 * Polls the server for a trip's state while the trip is active. The ConsultarViajes thread starts
 * ViajeConsultarServiceIntent every espera milliseconds with idViaje. That service broadcasts its
 * reply to the receiver registered in onStartCommand, which parses it and updates the stored
 * ViajesHistorial record, the "estadoV" setting and the user notifications. The receiver also
 * forwards the reply to the screen while it is in front. When the state becomes T, ? or C,
 * seguirBuscando turns false, and the loop ends, broadcasts a final terminated result and stops
 * the service. Calling notificar wakes a waiting poll thread early instead of starting another
 * one.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.db.DbViajesHistorial;
import ar.com.ixmerix.taxivoyall.db.ViajesHistorial;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.utiles.Sonido;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ViajeConsultar extends Service {
	public static final String ID_VIAJE = "ViajeConsultar.IdViaje";

	/**
	 * Los valores que se obtienen al llamar a
	 * Intent.getExtra("ViajeConsultar.Resultado")
	 */
	public static final String RESULTADO = "ViajeConsultar.Resultado";
	/**
	 * Los valores que se obtienen al llamar a
	 * Intent.getAction("ar.com.ixmerix.taxivoyall.servicios.ViajeConsultar)
	 */
	public static final String NOTIFICATION = "ar.com.ixmerix.taxivoyall.servicios.ViajeConsultar";

	private final IBinder mBinder = new ViajeConsultarBinder();

	private ConsultarViajes consultarViajes;
	/**
	 * Replaced by the ID_VIAJE extra of a start intent; an intent without that extra keeps the
	 * current value.
	 */
	private long idViaje = 279174;
	/**
	 * The last state seen from the server. Only a reply whose state differs from it runs the
	 * state-specific handling in the receiver.
	 */
	private String estadoViaje = "P";
	private boolean seguirBuscando = true;
	private Handler handler;
	private final int NotificationID = 548987;
	private final int NotificationEstadoID = 548989;
	private final String TAG = "servicios.ViajeConsultar";
	private Intent viaje;
	private Sonido rsonido = new Sonido();
	/**
	 * Poll interval in milliseconds; it rises from 10000 to 20000 once a vehicle is assigned.
	 */
	private int espera=10000;

	private String contentTitle = "";
	private String contentText = "";
	/**
	 * Static, so the last notified text survives across service instances in the process and keeps
	 * identical notifications from repeating.
	 */
	public static String contentTextAnterior = "";
	/**
	 * Counts consecutive "RED" replies; any OK reply resets it to 0.
	 */
	private int erroresServidor=0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The Handler is created here, on the main thread where onStartCommand runs, so the poll
		// thread can post Toasts through it.
		this.handler = new Handler();
		IntentFilter iF = new IntentFilter(
				"ar.com.ixmerix.taxivoyall.ViajeConsultarService");
		StartApplication.registrarReceptor(this, receiver, iF);

		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().containsKey(ID_VIAJE)) {
			this.idViaje = intent.getExtras().getLong(ID_VIAJE);

			// Only a start intent that carries a trip id starts or wakes the poll thread.
			notificar();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class ViajeConsultarBinder extends Binder {
		public ViajeConsultar getService() {
			return ViajeConsultar.this;
		}
	}

	public long getIdViaje() {
		return idViaje;
	}

	/**
	 * A live thread is woken from its wait rather than duplicated; a missing or finished one is
	 * replaced by a new thread.
	 */
	public void notificar() {
		if (consultarViajes != null && consultarViajes.isAlive()) {
			consultarViajes.notificar();
		} else {
			consultarViajes = new ConsultarViajes();
			consultarViajes.start();
		}
	}
	public boolean isSeguirBuscando() {
		return seguirBuscando;
	}

	public void setSeguirBuscando(boolean seguirBuscando) {
		this.seguirBuscando = seguirBuscando;
	}

	private boolean isActivityRunning() {
		return Start.isForeground();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Start.log(TAG + ".onDestroy" + ",seguirBuscando=" + seguirBuscando);
		// Removes the receiver registered in onStartCommand through
		// StartApplication.registrarReceptor.
		unregisterReceiver(receiver);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Start.log(TAG + ".onLowMemory");
	}

	private void startNotificationForeground(String contentTitle,
			String contentText) {
		NotificationForeground noti = new NotificationForeground();
		noti.startNotificationForeground(this, NotificationEstadoID,
				contentTitle, contentText);
	}

	private void startNotification(String contentTitle, String contentText,String rsonidoD) {

		NotificationMessage noti = new NotificationMessage();
		noti.showNotification(this, contentTitle, contentText, NotificationID,
				false);
		rsonido.reproducir(this, rsonidoD);
	}

	/**
	 * run and notificar are both synchronized on the thread object, which wait and notify require.
	 * notify ends wait(espera) early, so the next poll happens at once.
	 */
	private class ConsultarViajes extends Thread {

		public synchronized void notificar() {
			notify();
		}

		@Override
		public synchronized void run() {
			ViajeConsultar.this.startNotificationForeground(getString(R.string.app_name),
					"Conectado");
			while (ViajeConsultar.this.isSeguirBuscando()) {
				// The request intent is built on the first pass and reused. On later passes the
				// previous request service is stopped before being started again with the same
				// intent.
				if (viaje != null) {
					ViajeConsultar.this.stopService(viaje);
				} else {
					ViajeConsultar.this.viaje = new Intent(
							ViajeConsultar.this, ViajeConsultarServiceIntent.class);
					ViajeConsultar.this.viaje
							.putExtra(
									ViajeConsultarServiceIntent.IDVIAJE,
									ViajeConsultar.this.idViaje);
					Configuracion conf = StartApplication.getConfiguracion();
					// The toast appears only in development mode with the screen in front. It is
					// posted to the main-thread Handler because this worker thread has no Looper
					// for a Toast.
					if (isActivityRunning()
							&& conf.getBoolean("desarrollo")) {
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(ViajeConsultar.this,
										"Consultando Servidor",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				ViajeConsultar.this.startService(viaje);

				// Checked again so the thread does not wait after the receiver has stopped the
				// polling.
				if (ViajeConsultar.this.isSeguirBuscando()) {
					try {
						wait(espera);
					}
					catch (Exception x) {
					}
				}
			} // Fin del while(seguir)
			// After the loop, a made-up terminated reply (EstadoViaje T) is broadcast so listeners
			// see the trip as finished. The foreground notification is then removed and the
			// service stops.
			Intent intentB = new Intent(
					ViajeConsultar.NOTIFICATION);
			String datos = "{\"Status\":\"OK\",\"NroMovil\":\"0\",\"EstadoViaje\":\"T\",\"NroPatente\":\"\",\"idViaje\":\""
					+ idViaje
					+ "\",\"NombreConductor\":\"\",\"ModeloMovil\":\"\",\"LatitudActual\":\"\",\"LongitudActual\":\"\"}";
			intentB.putExtra(ViajeConsultar.RESULTADO, datos);
			intentB.putExtra(ViajeConsultar.ID_VIAJE,
					idViaje);
			ViajeConsultar.this.sendBroadcast(intentB);
			ViajeConsultar.this.stopForeground(true);
			ViajeConsultar.this.stopSelf();
		}
	}

	/**
	 * Receives replies from ViajeConsultarServiceIntent; intents without extras or without its
	 * RESULTADO key are ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			if (!bundle
					.containsKey(ViajeConsultarServiceIntent.RESULTADO)) {
				return;
			}
			try {
				String mensaje;
				String datos = bundle
						.getString(ViajeConsultarServiceIntent.RESULTADO);
				Configuracion conf = StartApplication.getConfiguracion();
				if (isActivityRunning()
						&& conf.getBoolean("desarrollo")) {
					Toast.makeText(ViajeConsultar.this, datos,
							Toast.LENGTH_LONG).show();
				}
				// Empty replies, produced when a request threw, are skipped. A JSON error abandons
				// the rest of the reply, including the forward to the screen.
				if (datos.length() > 1) { // Si trajo algo
					JSONObject jsono = new JSONObject(datos);

					mensaje = jsono.getString("Status");
					if (mensaje.equals("OK")) {

						DbViajesHistorial dbv = new DbViajesHistorial();
						ViajesHistorial vh = dbv
								.getViaje(ViajeConsultar.this.idViaje);

						String rsonidoD = "job_done";
						erroresServidor=0;
						String estado = jsono.getString("EstadoViaje");
						contentTitle = "Mensaje";
						double lat = 0, lon = 0;
						// Position values are read only when the reply has no Moviles list;
						// otherwise they stay 0 and are stored as 0 on assignment.
						if (!jsono.has("Moviles")) {
							lat = jsono.optDouble("LatitudActual", 0);
							lon = jsono.optDouble("LongitudActual", 0);
						}
						// Runs only when the state changes. For example, polls returning A, A, M
						// act on the first A and on M only.
						if (!estadoViaje.equals(estado)) {
							estadoViaje = estado;
							if (estado.equals("A") || estado.equals("I")) {
								conf.setInt("estadoV", 1);
								espera=20000;
								String movil = jsono.getString("NroMovil");
								contentTitle = "Movil Asignado";
								String patente = jsono
										.getString("NroPatente");
								String modelo = jsono.getString("ModeloMovil");
								String conductor = jsono
										.getString("NombreConductor");
								contentText = "Nro Movil:" + movil
										+ ", modelo:" + modelo + ", patente:"
										+ patente + ",conductor:" + conductor;
								vh.setLatitudMovil(lat);
								vh.setLongitudMovil(lon);
								vh.setMovil(Integer.parseInt(movil));
								vh.setChofer(conductor);
								vh.setPatente(patente);
								vh.setModelo(modelo);
								vh.setEstado("A");
								// The T separator in the server timestamp is replaced by a space
								// to fit this pattern. If parsing fails, the stored assignment
								// time is 0.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss", Locale.ITALY);
								long h = 0;
								try {
									Date ddate = sdf.parse(jsono.getString(
											"FechaHoraAsignacion").replace('T',
											' '));
									h = ddate.getTime();
								} catch (ParseException e1) {
									Start.log("ViajeConsultar.Estado(A).parse", e1);
								}
								vh.setHoraAsignado(h);
								dbv.actualizar(vh);
							} else if (estado.equals("M")) {
								// M marks the vehicle at the door: estadoV 3, the arrival time
								// recorded as now, and a different sound from the default.
								conf.setInt("estadoV", 3);
								rsonidoD="la_cucaracha";
								contentTitle = "Movil en Puerta";
								contentText = "Su móvil está en la puerta";
								vh.setEstado("M");
								vh.setHoraEnPuerta(new Date().getTime());
								dbv.actualizar(vh);
							}
							else if (estado.equals("T")||estado.equals("?")) {
								
								// T or ? ends the trip: estadoV 0, historico off, the
								// waiting-animation flag cleared, the record marked T and polling
								// stopped.
								conf.setInt("estadoV", 0);
								conf.setBoolean(
										"historico",
										false);
								Start.animacionesperarTaxi=false;
								vh.setEstado("T");
								dbv.actualizar(vh);
								setSeguirBuscando(false);
								contentTitle = "Viaje Terminado";
								contentText = "Su viaje ha terminado";
							} else if (estado.equals("C")) {

								// C resets the same settings as termination but leaves the
								// record's state unchanged. It sets the notification text only
								// while the screen is not in front, using a non-empty Texto when
								// present.
								conf.setInt("estadoV", 0);
								conf.setBoolean(
										"historico",
										false);
								Start.animacionesperarTaxi=false;
								 if (!isActivityRunning()) {
									contentTitle = "Viaje Cancelado";
									 if(jsono.has("Texto")&&jsono.getString("Texto").length()>0)
										contentText = jsono
											.getString("Texto");
									 else
									 {
										 contentText = "Viaje cancelado por el operador";
										Start.carga=1;
								        Start.cargatxt="TESTTESTTESTESTTESTTEST";
									 }
								}
								setSeguirBuscando(false);
							}
						}

						// Any reply with non-empty current coordinates updates the vehicle
						// position in the record, whether or not the state changed.
						if (jsono.has("LatitudActual")
								&& jsono.getString("LatitudActual").length() > 0&& jsono.getString("LongitudActual").length() > 0) {
							vh.setLatitudMovil(jsono
									.getDouble("LatitudActual"));
							vh.setLongitudMovil(jsono
									.getDouble("LongitudActual"));
							dbv.actualizar(vh);
						}

						// A non-empty Texto replaces the notification text only while the app is
						// not in front.
						if (jsono.has("Texto")) {
							if (jsono.getString("Texto").length() > 0) {
								if (!isActivityRunning()) {
									contentText = jsono.getString("Texto");

								}
							}
						}
						// A notification needs a title and a non-empty text that differs from the
						// last one notified. Because every OK reply sets the title to "Mensaje", a
						// new Texto can notify without any state change.
						if (!contentTitle.equals("") && contentText.length() > 0 && !contentText.equals(contentTextAnterior)
								) {
							contentTextAnterior=contentText;
							startNotification(contentTitle, contentText,rsonidoD);
						}
					}
					else if(jsono.getString("Status").equals("RED"))
					{
						// Three RED replies in a row push the counter above 2. That shows one
						// error notification while the app is not in front and resets the counter,
						// so the 3rd and 6th consecutive failures notify.
						erroresServidor++;   
						if(erroresServidor>2)
						{
							erroresServidor=0;
							 if (!isActivityRunning()) {
							NotificationError err=new NotificationError(ViajeConsultar.this);
							err.showNotification();
							 }
						}
					}

					// Each parsed reply, whatever its status, is forwarded to the screen only
					// while the screen is in front.
					if (isActivityRunning()) {
						Start.log("Mapa IsRunning");
						Intent intentB = new Intent(
								ViajeConsultar.NOTIFICATION);
						intentB.putExtra(ViajeConsultar.RESULTADO, datos);
						intentB.putExtra(ViajeConsultar.ID_VIAJE,
								idViaje);
						sendBroadcast(intentB);
					}
				}
			} catch (JSONException e) {
				Start.log("ViajeConsultar", e);
			}
		}
	};

}
