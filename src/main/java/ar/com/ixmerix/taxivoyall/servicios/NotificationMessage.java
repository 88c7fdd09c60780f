/*
 * Builds notifications through crear and posts or cancels them by id; NotificationError and
 * NotificationForeground build theirs with crear as well.
 */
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

	public void showNotification(Context context, String titulo, String texto, int id, boolean permanente) {
		Intent intent = new Intent(context, Start.class);
		// SINGLE_TOP reuses Start when it is already on top instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, crear(context, intent, titulo, texto, id, permanente));
	}

	/** Una notificacion que abre intent; la permanente no se quita al tocarla. */
	@SuppressWarnings("deprecation")
	static Notification crear(Context context, Intent intent, String titulo, String texto, int id, boolean permanente) {
		// The notification id doubles as request code, so each id gets its own PendingIntent and
		// FLAG_UPDATE_CURRENT refreshes it when reused.
		PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return new Notification.Builder(context)
				.setSmallIcon(R.drawable.taxivoy_icon_noti)
				.setContentTitle(titulo)
				.setContentText(texto)
				.setContentIntent(pi)
				.setOngoing(permanente)
				.setAutoCancel(!permanente)
				.build();
	}

	/**
	 * Removes the notification this app posted with that id; an id with nothing posted changes
	 * nothing.
	 */
	public void cancelNotification(Context context, int id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}
}
