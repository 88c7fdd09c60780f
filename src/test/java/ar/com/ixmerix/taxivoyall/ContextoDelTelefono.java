package ar.com.ixmerix.taxivoyall;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * As on a phone, a service that is started and bound gets its start before the binder reaches the
 * client: Anfitrion hands the start to its bound instance at once; and a bind reaches a new
 * instance of a service that stopped itself; and the same receiver registered again with an equal
 * filter adds nothing, as the phone keeps one registration per receiver and filter.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ContextoDelTelefono extends ShadowContextImpl {

	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		Anfitrion anfitrion = Anfitrion.actual;
		// Only starts on the main thread reach the bound instance at once. Starts from other
		// threads are recorded and run by correrServicios. A real startService returns the
		// component, as here.
		if (anfitrion != null && Looper.myLooper() == Looper.getMainLooper() && anfitrion.iniciarLigado(service)) {
			return service.getComponent();
		}
		return super.startService(service);
	}

	@Implementation
	@Override
	protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
		if (Anfitrion.actual != null) {
			// The result is unused; the call only replaces a stopped instance before the shadow
			// hands out its binder.
			Anfitrion.actual.ligado(service);
		}
		return super.bindService(service, conn, flags);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// A repeated registration adds nothing and returns null.
		return registrado(receiver, filter) ? null : super.registerReceiver(receiver, filter);
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
		return registrado(receiver, filter) ? null : super.registerReceiver(receiver, filter, flags);
	}

	private static boolean registrado(BroadcastReceiver receiver, IntentFilter filter) {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Same receiver object and same actions in the same order; categories and data are not
			// compared.
			if (w.getBroadcastReceiver() == receiver && acciones(w.getIntentFilter()).equals(acciones(filter))) {
				return true;
			}
		}
		return false;
	}

	private static List<String> acciones(IntentFilter filter) {
		List<String> acciones = new ArrayList<>();
		filter.actionsIterator().forEachRemaining(acciones::add);
		return acciones;
	}
}
