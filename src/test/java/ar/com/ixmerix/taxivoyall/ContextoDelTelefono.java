package ar.com.ixmerix.taxivoyall;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * As on a phone, a service that is started and bound gets its start before the binder reaches the
 * client: Anfitrion hands the start to its bound instance at once; and a bind reaches a new
 * instance of a service that stopped itself.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ContextoDelTelefono extends ShadowContextImpl {

	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		Anfitrion anfitrion = Anfitrion.actual;
		if (anfitrion != null && Looper.myLooper() == Looper.getMainLooper() && anfitrion.iniciarLigado(service)) {
			return service.getComponent();
		}
		return super.startService(service);
	}

	@Implementation
	@Override
	protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
		if (Anfitrion.actual != null) {
			Anfitrion.actual.ligado(service);
		}
		return super.bindService(service, conn, flags);
	}
}
