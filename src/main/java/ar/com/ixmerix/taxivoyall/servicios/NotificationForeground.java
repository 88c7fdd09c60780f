package ar.com.ixmerix.taxivoyall.servicios;

import android.app.Service;
import android.content.Intent;

import ar.com.ixmerix.taxivoyall.main.Start;

/**
 * Pasa un servicio a primer plano con una notificacion que abre Start.
 */
public class NotificationForeground {

	public void startNotificationForeground(Service service, int id, String titulo, String texto) {
		// id is both the notification id and the PendingIntent request code. startForeground
		// rejects 0.
		service.startForeground(id, NotificationMessage.crear(service, new Intent(service, Start.class), titulo, texto, id, true));
	}
}
