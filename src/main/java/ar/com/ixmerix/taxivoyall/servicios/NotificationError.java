/*
 * Posts a fixed connection-error notification whose tap opens ErrorDeConexion; it is not ongoing,
 * so a tap also clears it.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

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

	public void showNotification() {
		Intent intent = new Intent(context, ErrorDeConexion.class);
		// NEW_TASK lets the activity start from a context that is not an activity, such as a
		// service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATIONID,
				NotificationMessage.crear(context, intent, "Error de Conexión", "No se pudo conectar con el servidor", NOTIFICATIONID, false));
	}
}
