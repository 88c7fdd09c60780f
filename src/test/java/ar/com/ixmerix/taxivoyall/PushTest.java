/*
 * Runs the app's push path against a real MQTT broker. The address comes from MQTT_BROKER, or else
 * a broker process is started on a free port once per class, and pushHost hands it to PruebaApp's
 * setup. Before each test the alarm volume is raised, the six raw sounds get media info, the
 * newest MediaPlayer is recorded, and MOVITEST local broadcasts are collected. Tests publish to
 * the phone's IMEI topic, resending through probar until the app receives it. They then check
 * toasts, sounds, vibration, notifications and trip state as the operator moves a trip through A,
 * M and T.
 */
package ar.com.ixmerix.taxivoyall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import ar.com.ixmerix.taxivoyall.db.DbViajesHistorial;
import ar.com.ixmerix.taxivoyall.db.ViajesHistorial;
import ar.com.ixmerix.taxivoyall.servicios.MQTTservice;
import ar.com.ixmerix.taxivoyall.servicios.ProcessMessages;
import ar.com.ixmerix.taxivoyall.servicios.ViajeConsultarServiceIntent;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Push messages through a real MQTT broker: the one .ci/run starts (MQTT_BROKER), else a mosquitto of its own. */
public class PushTest extends PruebaViaje {
	private static Process mosquitto;
	private static String broker;
	private final List<String> sonidos = new ArrayList<>();
	private final List<String> pruebas = new ArrayList<>();

	@BeforeClass
	public static void broker() throws Exception {
		broker = System.getenv("MQTT_BROKER");
		if (broker == null) {
			int puerto;
			// Opening port 0 gives a free port number, and the socket is closed before the broker
			// starts so the broker can bind it.
			try (ServerSocket s = new ServerSocket(0)) {
				puerto = s.getLocalPort();
			}
			mosquitto = new ProcessBuilder("mosquitto", "-p", String.valueOf(puerto)).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			broker = "tcp://127.0.0.1:" + puerto;
			// A pause for the broker to start listening.
			Thread.sleep(500);
		}
	}

	@AfterClass
	public static void sinBroker() {
		// Only a broker started here is stopped; one named by MQTT_BROKER is left running.
		if (mosquitto != null) {
			mosquitto.destroy();
		}
	}

	@Override
	protected String pushHost() {
		return broker;
	}

	@Before
	public void sonidosYPruebas() {
		Context app = RuntimeEnvironment.getApplication();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		// Each raw sound the app may play gets a 200 ms length so ShadowMediaPlayer can prepare
		// and play it.
		for (String s : new String[] { "job_done", "job_done_corto", "arranque", "bocina", "xylophone", "la_cucaracha" }) {
			ShadowMediaPlayer.addMediaInfo(sonido(s), new ShadowMediaPlayer.MediaInfo(200, 0));
		}
		// Each player the app creates replaces ultimoReproductor, so sono only ever looks at the
		// newest one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> ultimoReproductor = player);
		// Each MOVITEST broadcast adds its "message" extra to pruebas.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				pruebas.add(intent.getStringExtra("message"));
			}
		}, new IntentFilter("MOVITEST"));
	}

	private void publicar(String topico, String texto) throws Exception {
		// A new client id on each call, QoS 1, not retained. A message sent before the app has
		// subscribed is not kept for it, which probar handles by resending.
		MqttClient c = new MqttClient(broker, "prueba-" + System.nanoTime(), new MemoryPersistence());
		c.connect();
		c.publish(topico, texto.getBytes(StandardCharsets.UTF_8), 1, false);
		c.disconnect();
	}

	/** The app subscribes in the background: a test text is sent again until it arrives. */
	private void probar(String texto) throws Exception {
		pruebas.clear();
		// At most 40 rounds of publish, then a wait of up to 500 ms, about 20 s in all, stopping
		// as soon as the text has arrived.
		for (int i = 0; i < 40 && !pruebas.contains(texto); i++) {
			publicar(conf.getString("IMEI"), texto);
			anfitrion.esperar(() -> pruebas.contains(texto), 500);
		}
		assertTrue("no llegó " + texto, pruebas.contains(texto));
	}

	private static DataSource sonido(String nombre) {
		Context app = RuntimeEnvironment.getApplication();
		// The android.resource URI of raw/<name>, compared with the player's data source in sono.
		return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/raw/" + nombre));
	}

	/** The sound that the app played last, of those given. */
	private String sono(String... nombres) {
		for (String n : nombres) {
			// A name matches only if the newest player's source is that sound and the player has
			// left IDLE. Names are tried in the order given, and the first match is returned.
			if (ultimoReproductor != null && sonido(n).equals(shadowOf(ultimoReproductor).getDataSource())
					&& shadowOf(ultimoReproductor).getState() != ShadowMediaPlayer.State.IDLE) {
				return n;
			}
		}
		return null;
	}

	private static MediaPlayer ultimoReproductor;

	@Test
	public void mensajesDePrueba() throws Exception {
		iniciar();
		probar("hola");
		esperarToast("MoviTest: Hola Mundo");
		// hola must bring its toast and the short job-done sound.
		assertEquals("job_done_corto", sono("job_done_corto"));

		probar("diversion");
		anfitrion.esperar(() -> false, 100);
		// diversion may play any of three sounds, so any one of them passes, and the vibrator must
		// have run for some time.
		assertNotNull(sono("arranque", "bocina", "xylophone"));
		assertTrue(shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() > 0);

		probar("ultradiversion");
		anfitrion.esperar(() -> false, 100);
		assertEquals("la_cucaracha", sono("la_cucaracha"));
	}

	@Test
	public void elViajeSigueConLosMensajesDelServidor() throws Exception {
		enElMapa();
		probar("hola");
		// Done before pedir, so it is already in place when the trip is created.
		anfitrion.retener(ViajeConsultarServiceIntent.class);
		long id = pedir();
		asignar(id);
		// After asignar the trip bar must name car 12. The local row then carries state A, car 12,
		// driver Juan and the ordered street.
		esperar("el móvil en camino", () -> texto(R.id.barraViajeTexto).startsWith("El Móvil 12 está en camino a "));
		ViajesHistorial vh = new DbViajesHistorial().getViaje(id);
		assertEquals("A", vh.getEstado());
		assertEquals(12, vh.getMovil());
		assertEquals("Juan", vh.getChofer());
		assertEquals("Córdoba", vh.getCalle());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(ProcessMessages.NOTIFICATIONID));

		// State M must bring the movilenpuerta fragment, a recorded time at the door and a
		// retitled notification under the same id.
		operador(id, "Estado", "M");
		esperar("el móvil en la puerta", () -> fragmento("movilenpuerta") != null);
		vh = new DbViajesHistorial().getViaje(id);
		assertEquals("M", vh.getEstado());
		assertTrue(vh.getHoraEnPuerta() > 0);
		assertEquals("Movil en Puerta", shadowOf(nm).getNotification(ProcessMessages.NOTIFICATIONID).extras.getString(Notification.EXTRA_TITLE));

		// State T ends with the same notification id titled Viaje Terminado.
		operador(id, "Estado", "T");
		esperar("el aviso del fin", () -> "Viaje Terminado".equals(shadowOf(nm).getNotification(ProcessMessages.NOTIFICATIONID).extras.getString(Notification.EXTRA_TITLE)));
	}

	@Test
	public void enSegundoPlanoYAlSalir() throws Exception {
		enElMapa();
		probar("hola");
		pedir();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// With a trip under way, pausing Start posts the background notification and resuming
		// removes it.
		controlador.pause();
		assertNotNull(shadowOf(nm).getNotification(MQTTservice.NOTIFICATION_BACKGROUND_ID));
		controlador.resume();
		assertNull(shadowOf(nm).getNotification(MQTTservice.NOTIFICATION_BACKGROUND_ID));

		MQTTservice push = anfitrion.servicio(MQTTservice.class);
		// Exiting through the dialog must finish Start and make the MQTT service stop itself. A
		// message published afterwards must not reach the app within 1.5 s.
		start.salirAplicacion();
		tocarEnDialogo("DialogYesNo", R.id.dialog_yes_not_boton_si);
		assertTrue(start.isFinishing());
		assertTrue(shadowOf(push).isStoppedBySelf());
		publicar(conf.getString("IMEI"), "adios");
		anfitrion.esperar(() -> false, 1500);
		assertFalse(pruebas.contains("adios"));
	}
}
