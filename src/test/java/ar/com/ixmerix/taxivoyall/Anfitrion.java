package ar.com.ixmerix.taxivoyall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import ar.com.ixmerix.taxivoyall.servicios.GpsServicio;
import ar.com.ixmerix.taxivoyall.servicios.MQTTservice;
import ar.com.ixmerix.taxivoyall.servicios.ViajeConsultar;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * What the phone does for the app under Robolectric: it binds the services that Start binds and
 * runs the services that the app starts (Robolectric only records them).
 */
public class Anfitrion {
	private final Application app;
	private final Map<String, ServiceController<? extends Service>> ligados = new HashMap<>();
	private int inicio = 1;

	public Anfitrion(Application app) {
		this.app = app;
		ligar(MQTTservice.class);
		ligar(GpsServicio.class);
		ligar(ViajeConsultar.class);
	}

	private void ligar(Class<? extends Service> clase) {
		ServiceController<? extends Service> c = Robolectric.buildService(clase).create();
		ligados.put(clase.getName(), c);
		Intent intent = new Intent(app, clase);
		IBinder binder = c.get().onBind(intent);
		ShadowApplication shadow = shadowOf(app);
		shadow.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, clase), binder);
	}

	/** The phone stops the bound services when the app goes. */
	public void terminar() {
		for (ServiceController<? extends Service> c : ligados.values()) {
			try {
				c.destroy();
			} catch (IllegalArgumentException noRegistrado) {
				// ViajeConsultar lets its receiver go only if it was started
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T servicio(Class<T> clase) {
		return (T) ligados.get(clase.getName()).get();
	}

	/** Runs every service started since the last call; a bound one receives the start itself. */
	@SuppressWarnings("unchecked")
	public void correrServicios() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String clase = intent.getComponent().getClassName();
			ServiceController<? extends Service> c = ligados.get(clase);
			if (c == null) {
				c = Robolectric.buildService((Class<? extends Service>) Class.forName(clase), intent).create();
			}
			c.withIntent(intent).startCommand(0, inicio++);
		}
	}

	/** Lets the app run, the main looper and its services, until the condition holds. */
	public boolean esperar(BooleanSupplier condicion, long milisegundos) throws Exception {
		long fin = System.currentTimeMillis() + milisegundos;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			correrServicios();
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > fin) {
				return false;
			}
			Thread.sleep(50);
		}
	}
}
