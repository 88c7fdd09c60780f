/*
 * Prepares every app test against a local Servidor. It resets static state in Start and the
 * message services, grants location and turns location mode on, empties the geocoder list, and
 * writes the server URL, configuration URL, push host and a per-test IMEI into Configuracion.
 * Subclasses call iniciar to build Start and then use the helpers, which find views and fragments
 * in Start, tap them and wait on conditions through Anfitrion with a ten-second limit. terminarApp
 * ends Anfitrion and the server after each test.
 */
package ar.com.ixmerix.taxivoyall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import ar.com.ixmerix.taxivoyall.db.Configuracion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.main.StartApplication;
import ar.com.ixmerix.taxivoyall.servicios.ProcessMessages;
import ar.com.ixmerix.taxivoyall.servicios.ViajeConsultar;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;

/**
 * Base of the tests that run the app against the server stand-in: the phone's part (Anfitrion),
 * the server on a free port with the settings pointed at it, and a few ways to look at the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GeocoderDelTelefono.class, ContextoDelTelefono.class })
public abstract class PruebaApp {
	protected Anfitrion anfitrion;
	protected Servidor servidor;
	protected Configuracion conf;
	// Set by iniciar; the view and fragment helpers read through it, so they need iniciar to have
	// run.
	protected Start start;
	// Kept so a test can pause, stop or destroy Start and later call iniciar again.
	protected ActivityController<Start> controlador;

	@Before
	public void prepararApp() throws Exception {
		// These statics persist across tests in one run, so each test puts them back to their
		// starting values first.
		Start.siguiendoViaje = false;
		Start.viajebackground = 0;
		Start.carga = 0;
		Start.enmenu = false;
		ProcessMessages.estadoViaje = "P";
		ProcessMessages.contentTextAnterior = "";
		ViajeConsultar.contentTextAnterior = "";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ubicacionActiva(true);
		// Empty unless PruebaViaje or a test supplies addresses.
		GeocoderDelTelefono.direcciones = new java.util.ArrayList<>();
		servidor = new Servidor(0, pushHost(), Paths.get("stubs/servidor/cuentas.csv"));
		conf = StartApplication.getConfiguracion();
		conf.setString("ipServidor", servidor.getUrl());
		conf.setString("ConfiguracionURL", servidor.getUrl() + "/Configuracion");
		conf.setString("PUSHHOST", pushHost());
		// nanoTime makes the IMEI differ for each test, and PushTest publishes to this value as
		// its topic.
		conf.setString("IMEI", "telefono-" + System.nanoTime());
		anfitrion = new Anfitrion(RuntimeEnvironment.getApplication());
		// The result is not asserted, so after 5 s setup goes on even if PUSHHOST never reads back
		// as set.
		anfitrion.esperar(() -> conf.getString("PUSHHOST").equals(pushHost()), 5000);
	}

	protected void ubicacionActiva(boolean activa) {
		Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE,
				activa ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
	}

	protected String pushHost() {
		return "tcp://127.0.0.1:1883";
	}

	@After
	public void terminarApp() {
		// A SinSalida manager a test left installed is removed so it does not stay in place for
		// later tests.
		if (System.getSecurityManager() instanceof SinSalida) {
			System.setSecurityManager(null);
		}
		anfitrion.terminar();
		servidor.detener();
	}

	/** A user registered and verified on this phone, with a fresh token. */
	protected Servidor.Cuenta cuentaGuardada(String usuario, String password, long fechaToken) {
		// The account is created on the server and the same user, password, licence and token are
		// written into the settings. fechaToken sets the token's date.
		Servidor.Cuenta c = servidor.agregarCuenta(usuario, password, "Ana");
		conf.setString("usuario", usuario);
		conf.setString("nombre", "Ana");
		conf.setString("contraseña", password);
		conf.setString("idLicencia", c.licencia);
		conf.setString("authtoken", c.token);
		conf.setLong("fechatoken", fechaToken);
		return c;
	}

	protected Start iniciar() throws Exception {
		controlador = Robolectric.buildActivity(Start.class).setup();
		start = controlador.get();
		// Condition never holds, so this is a 200 ms pause for work posted while Start was
		// created.
		anfitrion.esperar(() -> false, 200);
		return start;
	}

	protected void esperar(String que, BooleanSupplier condicion) throws Exception {
		// On timeout the failure message names what was awaited.
		assertTrue("esperaba: " + que, anfitrion.esperar(condicion, 10000));
	}

	protected Fragment pantalla() {
		return start.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	protected Fragment fragmento(String tag) {
		return start.getSupportFragmentManager().findFragmentByTag(tag);
	}

	protected View vista(int id) {
		return start.findViewById(id);
	}

	protected void escribir(int id, String texto) {
		((TextView) vista(id)).setText(texto);
	}

	protected void tocar(int id) throws Exception {
		// performClick returns false when the view has no click listener, so a tap that does
		// nothing fails the test.
		assertTrue("no se puede tocar " + id, vista(id).performClick());
		anfitrion.esperar(() -> false, 100);
	}

	protected void tocarEnDialogo(String tag, int id) throws Exception {
		// The target is looked up in the dialog's own view tree, since start.findViewById does not
		// reach it. Some text must be showing first.
		esperar("el diálogo " + tag, () -> dialogo(tag).length() > 0);
		assertTrue(((DialogFragment) fragmento(tag)).getDialog().findViewById(id).performClick());
		anfitrion.esperar(() -> false, 100);
	}

	/** The text of the dialog shown under the tag, or "" while there is none. */
	protected String dialogo(String tag) {
		Fragment f = fragmento(tag);
		// Something other than a DialogFragment, a fragment with no Dialog, or a dismissed dialog
		// all give "".
		if (!(f instanceof DialogFragment) || ((DialogFragment) f).getDialog() == null
				|| !((DialogFragment) f).getDialog().isShowing()) {
			return "";
		}
		return textos(((DialogFragment) f).getDialog().getWindow().getDecorView());
	}

	protected void esperarDialogo(String tag, String texto) throws Exception {
		esperar("el diálogo " + texto, () -> dialogo(tag).contains(texto));
	}

	protected void esperarToast(String texto) throws Exception {
		// Only the latest toast is compared, so the wait succeeds only while the expected text is
		// the most recent toast.
		esperar("el aviso " + texto, () -> texto.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The texts shown in a view and its children, a line each. */
	static String textos(View v) {
		StringBuilder b = new StringBuilder();
		// A hidden view hides its whole subtree, so its children are not visited.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Empty text views add nothing, not even a newline. A group holding "Hola" and an empty
		// field yields "Hola\n".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				b.append(textos(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}
}
