package ar.com.ixmerix.taxivoyall;

import java.security.Permission;
import java.util.function.Supplier;

/** Where a job ends in System.exit, the test stops short of that call: the exit is refused. */
@SuppressWarnings("removal")
public class SinSalida extends SecurityManager {
	public static volatile int salidas;
	/** What the screen showed when the app called System.exit. */
	public static volatile String pantalla;
	private static Supplier<String> mirar;

	public static void instalar(Supplier<String> pantallaAlSalir) {
		salidas = 0;
		pantalla = null;
		mirar = pantallaAlSalir;
		if (!(System.getSecurityManager() instanceof SinSalida)) {
			// From Java 18 on, this call needs the JVM started with java.security.manager=allow.
			System.setSecurityManager(new SinSalida());
		}
	}

	@Override
	public void checkExit(int status) {
		salidas++;
		// The screen is read before the throw, so a test can still check it after the app unwinds.
		pantalla = mirar.get();
		throw new SecurityException("System.exit(" + status + ")");
	}

	/**
	 * Every other permission passes, so only exits are refused.
	 */
	@Override
	public void checkPermission(Permission perm) {
	}

	@Override
	public void checkPermission(Permission perm, Object context) {
	}
}
