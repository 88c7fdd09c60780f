/*
 * Keeps one MQTT subscription open while the service lives and passes incoming messages on.
 * onCreate starts ProcessMessages and a thread running conectar, which retries every REINTENTO ms
 * until connected; connectionLost starts another such thread. Messages arrive on the client's
 * thread: JSON goes to the ProcessMessages queue, other text is posted to the main looper and sent
 * as a local broadcast. The corriendo flag and the client field are shared between these threads
 * and desconectar, which stopPush and onDestroy call.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * Conexion push: se suscribe en el broker MQTT que indica PUSHHOST al topico del dispositivo
 * (IMEI). Los mensajes JSON del viaje van a ProcessMessages; cualquier otro texto se reenvia a
 * Start como "MOVITEST".
 */
public class MQTTservice extends Service implements MqttCallback {
	/**
	 * The same id lets stopNotificationBackground cancel the notification that
	 * startNotificationBackground shows.
	 */
	public static final int NOTIFICATION_BACKGROUND_ID = 2322259;
	private static final long REINTENTO = 5000;

	private final MQTTBinder binder = new MQTTBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProcessMessages processMessages;
	private MqttClient client;
	/**
	 * Volatile because connection threads read it while desconectar sets it on another thread.
	 */
	private volatile boolean corriendo;

	public class MQTTBinder extends Binder {
		public void setIdViaje(long idViaje) {
			processMessages.setIdViaje(idViaje);
		}

		public void setEstadoViaje(String estado) {
			processMessages.setEstadoViaje(estado);
		}

		public void stopPush() {
			desconectar();
			stopSelf();
		}

		public void startNotificationBackground() {
			new NotificationMessage().showNotification(MQTTservice.this, getString(R.string.app_name),
					"Viaje en curso", NOTIFICATION_BACKGROUND_ID, true);
		}

		public void stopNotificationBackground() {
			new NotificationMessage().cancelNotification(MQTTservice.this, NOTIFICATION_BACKGROUND_ID);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		processMessages = new ProcessMessages(this);
		processMessages.start();
		// Set before the thread starts, or conectar's loop would end at once.
		corriendo = true;
		new Thread(new Runnable() {
			public void run() {
				conectar();
			}
		}, "MQTTservice").start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		desconectar();
		super.onDestroy();
	}

	private void conectar() {
		Configuracion conf = StartApplication.getConfiguracion();
		String topico = conf.getString("IMEI");
		while (corriendo) {
			try {
				// A fresh client per attempt; the client id derives from the IMEI, so IMEI 123
				// gives taxivoyall-123, and the topic is the IMEI itself.
				MqttClient c = new MqttClient(conf.getString("PUSHHOST"), "taxivoyall-" + topico, new MemoryPersistence());
				MqttConnectOptions opciones = new MqttConnectOptions();
				opciones.setCleanSession(true);
				c.setCallback(this);
				c.connect(opciones);
				c.subscribe(topico, 1);
				// Locked with desconectar: if that ran during connect, client was still null, so
				// this disconnects the new client instead of leaving it open.
				synchronized (this) {
					client = c;
					if (!corriendo) {
						c.disconnect();
					}
				}
				return;
			} catch (Exception e) {
				Start.log("MQTTservice.conectar", e);
			}
			try {
				// An interrupt ends the thread without connecting.
				Thread.sleep(REINTENTO);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private synchronized void desconectar() {
		corriendo = false;
		processMessages.stopme();
		try {
			if (client != null && client.isConnected()) {
				client.disconnect();
			}
		} catch (Exception e) {
			Start.log("MQTTservice.desconectar", e);
		}
		client = null;
	}

	@Override
	public void connectionLost(Throwable cause) {
		Start.log("MQTTservice.connectionLost", new Exception(cause));
		synchronized (this) {
			client = null;
		}
		// Reconnects only while corriendo, so a loss after stopPush or onDestroy is not retried.
		if (corriendo) {
			new Thread(new Runnable() {
				public void run() {
					conectar();
				}
			}, "MQTTservice").start();
		}
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		final String texto = new String(message.getPayload(), StandardCharsets.UTF_8);
		if (texto.trim().startsWith("{")) {
			processMessages.add(texto);
		} else {
			// The broadcast is sent from the main thread, not from the MQTT client's thread.
			handler.post(new Runnable() {
				public void run() {
					Intent intent = new Intent("MOVITEST");
					intent.putExtra("message", texto);
					LocalBroadcastManager.getInstance(MQTTservice.this).sendBroadcast(intent);
				}
			});
		}
	}

	/**
	 * This class never publishes, so there are no deliveries to handle.
	 */
	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
