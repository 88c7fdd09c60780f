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
import ar.com.ixmerix.taxivoyall.servicios.ViajeConsultarServiceIntent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * What the phone does for the app under Robolectric: it binds the services that Start binds and
 * runs the services that the app starts (Robolectric only records them).
 */
public class Anfitrion {
	/**
	 * The one live host, read by ContextoDelTelefono. It is null after terminar, so starts go back
	 * to plain Robolectric.
	 */
	static Anfitrion actual;
	private final Application app;
	private final Map<String, ServiceController<? extends Service>> ligados = new HashMap<>();
	private final List<ServiceController<? extends Service>> iniciados = new ArrayList<>();
	private final List<Intent> retenidos = new ArrayList<>();
	private final List<Service> arrancados = new ArrayList<>();
	private Class<? extends Service> retenido;
	/**
	 * Start ids count up from 1 across all services, as onStartCommand expects positive ids.
	 */
	private int inicio = 1;

	public Anfitrion(Application app) {
		this.app = app;
		actual = this;
		ligar(MQTTservice.class);
		ligar(GpsServicio.class);
		ligar(ViajeConsultar.class);
	}

	private void ligar(Class<? extends Service> clase) {
		// Made and bound at once; the shadow answers every bindService for this intent with this
		// binder.
		ServiceController<? extends Service> c = Robolectric.buildService(clase).create();
		ligados.put(clase.getName(), c);
		Intent intent = new Intent(app, clase);
		IBinder binder = c.get().onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, clase), binder);
	}

	/**
	 * A bound service that stopped itself is gone: the next bind gets a new one. The push service
	 * is made again only at that bind (ligado), as it connects as soon as it is made; the others
	 * here, between two turns of the main loop.
	 */
	private void renovar() {
		for (ServiceController<? extends Service> c : new ArrayList<>(ligados.values())) {
			if (!(c.get() instanceof MQTTservice) && shadowOf(c.get()).isStoppedBySelf()) {
				destruir(c);
				// After destroy, c.get() still returns the old instance, whose class names what to
				// make again.
				ligar(c.get().getClass());
			}
		}
	}

	/** The bound instance that a start or a bind of this intent reaches, made anew if it stopped itself. */
	ServiceController<? extends Service> ligado(Intent intent) {
		// An intent without a component is not handled here and returns null, so the caller falls
		// back.
		ServiceController<? extends Service> c = intent.getComponent() == null ? null : ligados.get(intent.getComponent().getClassName());
		if (c != null && shadowOf(c.get()).isStoppedBySelf()) {
			destruir(c);
			ligar(c.get().getClass());
			// ligar replaced the entry in the map, so it is read again.
			c = ligados.get(intent.getComponent().getClassName());
		}
		return c;
	}

	private static void destruir(ServiceController<? extends Service> c) {
		try {
			c.destroy();
		} catch (IllegalArgumentException noRegistrado) {
			// ViajeConsultar lets its receiver go only if it was started
		}
	}

	/** The phone stops the services when the app goes. */
	public void terminar() {
		actual = null;
		// A trip still followed ends now, not in a later test: every poll stops and says so.
		for (Service s : arrancados) {
			if (s instanceof ViajeConsultar) {
				((ViajeConsultar) s).setSeguirBuscando(false);
			}
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only ViajeConsultar's inner-class threads are interrupted. Each gets up to 3 s to
			// end so none keeps polling into the next test.
			if (t.getClass().getName().startsWith(ViajeConsultar.class.getName() + "$")) {
				t.interrupt();
				try {
					t.join(3000);
				} catch (InterruptedException e) {
					// Keeps this thread's interrupt flag set.
					Thread.currentThread().interrupt();
				}
			}
		}
		// Runs what those threads posted before the services are destroyed.
		shadowOf(Looper.getMainLooper()).idle();
		// Bound services are destroyed too. iniciados is not cleared, so terminar runs once per
		// host.
		iniciados.addAll(ligados.values());
		for (ServiceController<? extends Service> c : iniciados) {
			destruir(c);
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T servicio(Class<T> clase) {
		// Only the three classes bound in the constructor are here; any other throws
		// NullPointerException.
		return (T) ligados.get(clase.getName()).get();
	}

	/** Holds back the starts of one service, as a busy phone would, until soltar(). */
	public void retener(Class<? extends Service> clase) {
		retenido = clase;
	}

	/** Runs the held-back starts and waits until each has been answered, as polls seconds apart on a phone would be. */
	public void soltar() throws Exception {
		retenido = null;
		// Target: the answers already seen plus one per held start, e.g. 2 seen and 3 held wait
		// for 5, for up to 10 s.
		int respuestas = respuestas() + retenidos.size();
		for (Intent intent : retenidos) {
			correr(intent);
		}
		retenidos.clear();
		esperar(() -> respuestas() >= respuestas, 10000);
	}

	private int respuestas() {
		int n = 0;
		// Counts every NOTIFICATION broadcast so far, not only new ones; callers compare against a
		// count taken earlier.
		for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
			n += ViajeConsultarServiceIntent.NOTIFICATION.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	/** As on a phone, a start of a bound service reaches it before the binder reaches the client. */
	boolean iniciarLigado(Intent intent) {
		ServiceController<? extends Service> c = ligado(intent);
		if (c == null) {
			return false;
		}
		c.get().onStartCommand(intent, 0, inicio++);
		// Kept so terminar can stop the polls of ViajeConsultar.
		arrancados.add(c.get());
		return true;
	}

	/** Runs every service started since the last call. */
	public void correrServicios() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Starts of the held class queue in arrival order; all others run now.
			if (retenido != null && retenido.getName().equals(intent.getComponent().getClassName())) {
				retenidos.add(intent);
			} else {
				correr(intent);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void correr(Intent intent) throws Exception {
		String clase = intent.getComponent().getClassName();
		if (iniciarLigado(intent)) {
			return;
		}
		// A service not bound here gets a new instance for each start, destroyed in terminar.
		ServiceController<? extends Service> c = Robolectric.buildService((Class<? extends Service>) Class.forName(clase), intent).create();
		iniciados.add(c);
		c.startCommand(0, inicio++);
	}

	/** Lets the app run, the main looper and its services, until the condition holds. */
	public boolean esperar(BooleanSupplier condicion, long milisegundos) throws Exception {
		long fin = System.currentTimeMillis() + milisegundos;
		while (true) {
			// Order: run the posted work, then the services it started, then make again the ones
			// that stopped themselves. The second idle runs what those posted before the condition
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			correrServicios();
			renovar();
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) {
				return true;
			}
			// A condition that holds at the deadline still returns true; the deadline is real
			// time.
			if (System.currentTimeMillis() > fin) {
				return false;
			}
			Thread.sleep(50);
		}
	}
}
