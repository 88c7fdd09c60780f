package ar.com.ixmerix.taxivoyall.servicios;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.pantallas.ErrorDeConexion;

/**
 * Notificacion de error de conexion; tocarla abre ErrorDeConexion.
 */
public class NotificationError {
	public static final int NOTIFICATIONID = 548990;
	private final Context context;

	public NotificationError(Context context) {
		this.context = context;
	}

	@SuppressWarnings("deprecation")
	public void showNotification() {
		Intent intent = new Intent(context, ErrorDeConexion.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, NOTIFICATIONID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification note = new Notification.Builder(context)
				.setSmallIcon(R.drawable.taxivoy_icon_noti)
				.setContentTitle("Error de Conexión")
				.setContentText("No se pudo conectar con el servidor")
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATIONID, note);
	}
}
