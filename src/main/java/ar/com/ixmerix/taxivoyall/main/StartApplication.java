/*
 * Holds process-wide state. On start it opens the private SQLite database, builds the
 * Configuracion and starts the ConfiguracionTraer service. The database and configuration are then
 * exposed through static getters. Those fields are set only in onCreate, so the getters return
 * null if they are read before the Application is created. It also keeps a shared connected flag
 * and a helper that registers broadcast receivers.
 */
package ar.com.ixmerix.taxivoyall.main;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.servicios.ConfiguracionTraer;

public class StartApplication extends Application {
	public static final String DATABASE_NAME = "ar.com.ixmerix.taxivoy";
	private static Configuracion config;
	private static SQLiteDatabase db;
	/**
	 * Shared connected flag, read and written through the static accessors. It starts true until
	 * some caller sets it otherwise.
	 */
	private static boolean conectado = true;
	
	@Override
	public void onCreate(){
		super.onCreate();
		// db and config are both assigned before the service is started, so both are set by the
		// time the service runs.
		db = openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		config = new Configuracion(this);
		startService(new Intent(this, ConfiguracionTraer.class));
	}
	
	public static SQLiteDatabase getDatabase(){
		return db;
	}

	/**
	 * Registers a receiver for results that only this app sends: from Android 13 on, other apps
	 * can't reach it.
	 */
	public static void registrarReceptor(Context contexto, BroadcastReceiver receptor, IntentFilter filtro) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			contexto.registerReceiver(receptor, filtro, Context.RECEIVER_NOT_EXPORTED);
		} else {
			contexto.registerReceiver(receptor, filtro);
		}
	}

	@Override
	public void onTerminate(){
		super.onTerminate();
		db.close();
	}
	
	public static Configuracion getConfiguracion(){
		return config;
	}

	public boolean isWifi() {
	    WifiManager wi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	    WifiInfo connectionInfo = wi.getConnectionInfo();
	    // A zero IP address means Wi-Fi is not connected; the packed address may be negative.
	    return (connectionInfo != null && connectionInfo.getIpAddress() != 0);
    }
	
	public String getIpServidor(){
		// Reads the server address under the key ipServidor. It depends on config having been set
		// in onCreate.
		return config.getString("ipServidor");
	}

	public static boolean getConectado() {
		return conectado;
	}

	public static void setConectado(boolean conecta) {
		conectado = conecta;
	}
	
	
}
