/*
 * Service that, once created, starts MQTTservice and does nothing else; onBind returns null, so it
 * cannot be bound.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushConstructor extends Service {

	private Intent pushIntent;
	private MQTTservice service;
	public PushConstructor() {
	}
	
	@Override
	public void onCreate() {
		pushIntent = new Intent(this  	, MQTTservice.class);
		startService(pushIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
