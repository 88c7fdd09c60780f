package ar.com.ixmerix.taxivoyall.servicios;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.main.Start;

/**
 * Muestra y quita las notificaciones de la aplicacion; tocarlas abre Start.
 */
public class NotificationMessage {

	@SuppressWarnings("deprecation")
	public void showNotification(Context context, String titulo, String texto, int id, boolean permanente) {
		Intent intent = new Intent(context, Start.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification note = new Notification.Builder(context)
				.setSmallIcon(R.drawable.taxivoy_icon_noti)
				.setContentTitle(titulo)
				.setContentText(texto)
				.setContentIntent(pi)
				.setOngoing(permanente)
				.setAutoCancel(!permanente)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, note);
	}

	public void cancelNotification(Context context, int id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}
}
