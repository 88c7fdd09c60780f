package ar.com.ixmerix.taxivoyall.servicios;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import ar.com.ixmerix.taxivoyall.R;
import ar.com.ixmerix.taxivoyall.main.Start;

/**
 * Pasa un servicio a primer plano con una notificacion que abre Start.
 */
public class NotificationForeground {

	@SuppressWarnings("deprecation")
	public void startNotificationForeground(Service service, int id, String titulo, String texto) {
		Intent intent = new Intent(service, Start.class);
		PendingIntent pi = PendingIntent.getActivity(service, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification note = new Notification.Builder(service)
				.setSmallIcon(R.drawable.taxivoy_icon_noti)
				.setContentTitle(titulo)
				.setContentText(texto)
				.setContentIntent(pi)
				.setOngoing(true)
				.build();
		service.startForeground(id, note);
	}
}
