/*
 * Drives the account screens end to end against the stub server: registration, number and code
 * checks, login, password recovery and change, and token renewal. Each test acts through the
 * inherited PruebaApp helpers, waits for the next screen, dialog or toast, then checks both the
 * app's Configuracion and the server's account record, so a flow must agree on both sides.
 */
package ar.com.ixmerix.taxivoyall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import ar.com.ixmerix.taxivoyall.pantallas.Login;
import ar.com.ixmerix.taxivoyall.pantallas.MapaFragment;
import ar.com.ixmerix.taxivoyall.pantallas.NoRegistro;
import ar.com.ixmerix.taxivoyall.pantallas.Registro;
import ar.com.ixmerix.taxivoyall.pantallas.VerificarCodigo;
import ar.com.ixmerix.taxivoyall.pantallas.VerificarNumero;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


public class CuentasTest extends PruebaApp {

	/**
	 * Leaves the form submitted without waiting; callers wait for whatever screen or dialog comes
	 * next.
	 */
	private void registrarse(String nombre, String email) throws Exception {
		iniciar();
		assertTrue(pantalla() instanceof NoRegistro);
		tocar(R.id.botonRegistrar);
		esperar("Registro", () -> pantalla() instanceof Registro);
		escribir(R.id.registroNombre, nombre);
		escribir(R.id.registroUsuario, email);
		tocar(R.id.registroBotonLogin);
	}

	private void verificarNumero(String caracteristica, String numero) throws Exception {
		escribir(R.id.verificarNroCaracteristica, caracteristica);
		escribir(R.id.verificarNroTelefono, numero);
		tocar(R.id.verificarNum);
	}

	/**
	 * Splits the code into the four digit fields, so it must have exactly four digits: 4821 fills
	 * 4, 8, 2, 1, while a code below 1000 would make substring throw.
	 */
	private void escribirCodigo(int codigo) {
		String c = String.valueOf(codigo);
		escribir(R.id.charCode1, c.substring(0, 1));
		escribir(R.id.charCode2, c.substring(1, 2));
		escribir(R.id.charCode3, c.substring(2, 3));
		escribir(R.id.charCode4, c.substring(3, 4));
	}

	@Test
	public void registroVerificacionYMapa() throws Exception {
		// The ampersand must reach both the local settings and the server unchanged.
		registrarse("Ana & Luis", "ana@correo.com.ar");
		esperar("VerificarNumero", () -> pantalla() instanceof VerificarNumero);
		assertEquals("ana@correo.com.ar", conf.getString("usuario"));
		assertEquals("Ana & Luis", conf.getString("nombre"));
		assertEquals("Ana & Luis", servidor.getCuenta("ana@correo.com.ar").nombre);
		assertEquals(servidor.getCuenta("ana@correo.com.ar").token, conf.getString("authtoken"));

		// Six digits after 341 are refused; seven are accepted, and the server stores the joined
		// 3415551234.
		verificarNumero("341", "555123");
		esperarDialogo("dialog", "Por favor ingrese un nro de celular válido");
		verificarNumero("341", "5551234");
		esperar("VerificarCodigo", () -> pantalla() instanceof VerificarCodigo);
		esperar("el código enviado", () -> "3415551234".equals(servidor.getCuenta("ana@correo.com.ar").telefono));
		int codigo = servidor.getCuenta("ana@correo.com.ar").codigo;
		// The app keeps the server's code locally under Codigo.
		esperar("el código guardado", () -> conf.getInt("Codigo") == codigo);

		// Any other four-digit code is wrong; 9999 wraps to 1000 so that codigo + 1 never reaches
		// five digits.
		escribirCodigo(codigo == 9999 ? 1000 : codigo + 1);
		tocar(R.id.verificarCodigoBotonOk);
		esperarToast("Código Inválido");
		escribirCodigo(codigo);
		tocar(R.id.verificarCodigoBotonOk);
		esperar("el mapa", () -> pantalla() instanceof MapaFragment);
		// After a correct code the pending-verification flag is off and this account has no
		// CtaCteNroCuenta.
		assertFalse(conf.getBoolean("VerificarCodigo"));
		assertEquals("", conf.getString("CtaCteNroCuenta"));
	}

	@Test
	public void correoMalFormado() throws Exception {
		registrarse("Ana", "ana-sin-arroba");
		esperarDialogo("dialog", "La dirección de correo no tiene un formato válido");
		// The rejected address leaves no token stored.
		assertEquals("", conf.getString("authtoken"));
	}

	@Test
	public void elSmsLlenaElCodigoYSePuedeReenviarCadaVez() throws Exception {
		registrarse("Eva", "empresa@ejemplo.com.ar");
		esperar("VerificarNumero", () -> pantalla() instanceof VerificarNumero);
		verificarNumero("341", "5551234");
		esperar("VerificarCodigo", () -> pantalla() instanceof VerificarCodigo);

		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The message text carries 4821, so the fields must read 4, 8, 2, 1.
		sms.putExtra("pdus", new Object[] { Sms.pdu("+5493415550000", "Su codigo de activacion es: 4821") });
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		esperar("el código del SMS", () -> ((EditText) vista(R.id.charCode4)).getText().toString().equals("1"));
		assertEquals("4", ((EditText) vista(R.id.charCode1)).getText().toString());
		assertEquals("8", ((EditText) vista(R.id.charCode2)).getText().toString());

		// Runs twice to show the resend button comes back after each wait, not only after the
		// first.
		for (int vez = 0; vez < 2; vez++) {
			// Advances the main looper's clock 301 seconds without real waiting; after that the
			// button must be enabled.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
			assertTrue(vista(R.id.reenviarCodigo).isEnabled());
			int antes = servidor.getCuenta("empresa@ejemplo.com.ar").codigo;
			tocar(R.id.reenviarCodigo);
			// The stored code must match the server's and differ from the one before, so the
			// resend really produced a new code.
			esperar("el código nuevo", () -> conf.getInt("Codigo") == servidor.getCuenta("empresa@ejemplo.com.ar").codigo
					&& conf.getInt("Codigo") != antes);
			assertFalse(vista(R.id.reenviarCodigo).isEnabled());
		}
		escribirCodigo(conf.getInt("Codigo"));
		tocar(R.id.verificarCodigoBotonOk);
		// Correct code after two resends; this address then gets account 1001 and its company
		// name.
		esperar("la cuenta corriente", () -> conf.getString("CtaCteNroCuenta").equals("1001"));
		assertEquals("Empresa de Ejemplo SA", conf.getString("CtaCteNombreCuenta"));
	}

	private void irALogin(String usuario, String password) throws Exception {
		iniciar();
		tocar(R.id.botoniIngresar);
		// Waits until Login is resumed, not just added, so its fields can be written.
		esperar("Login", () -> fragmento(Login.TAG) != null && fragmento(Login.TAG).isResumed());
		escribir(R.id.loginUsuario, usuario);
		escribir(R.id.loginContraseña, password);
	}

	@Test
	public void ingresarConUnaCuentaDeOtroTelefono() throws Exception {
		// The & and + in the password must survive the request and be stored exactly as typed.
		servidor.agregarCuenta("luis@correo.com.ar", "se&cre+ta", "Luis");
		irALogin("luis@correo.com.ar", "otra");
		tocar(R.id.loginBotonIngresar);
		esperarDialogo("dialog", "Usuario o Contraseña Incorrectos");

		escribir(R.id.loginContraseña, "se&cre+ta");
		tocar(R.id.loginBotonIngresar);
		esperar("VerificarNumero", () -> pantalla() instanceof VerificarNumero);
		assertEquals("luis@correo.com.ar", conf.getString("usuario"));
		assertEquals("se&cre+ta", conf.getString("contraseña"));
		assertEquals(servidor.getCuenta("luis@correo.com.ar").token, conf.getString("authtoken"));
		// After login the NoRegistro fragment is no longer found.
		assertEquals(null, fragmento(NoRegistro.TAG));
	}

	@Test
	public void recuperarLaContraseña() throws Exception {
		servidor.agregarCuenta("luis@correo.com.ar", "secreta", "Luis");
		// abc is not an email, so confirming recovery shows a validation dialog.
		irALogin("abc", "");
		tocar(R.id.loginBotonRecuperar);
		tocarEnDialogo("DialogYesNo", R.id.dialog_yes_not_boton_si);
		esperarDialogo("dialog", "Por favor ingrese un email válido");

		escribir(R.id.loginUsuario, "luis@correo.com.ar");
		tocar(R.id.loginBotonRecuperar);
		tocarEnDialogo("DialogYesNo", R.id.dialog_yes_not_boton_si);
		esperarDialogo("dialog", "La contraseña fue enviada a su mail");
	}

	@Test
	public void cambiarLaContraseñaDosVeces() throws Exception {
		cuentaGuardada("ana@correo.com.ar", "", new Date().getTime());
		iniciar();
		esperar("el mapa", () -> pantalla() instanceof MapaFragment);
		tocar(R.id.mapBotonMenu);
		tocar(R.id.barraBotonConfig);
		esperar("la configuración", () -> fragmento("Configuracion") != null && fragmento("Configuracion").isResumed());
		assertEquals("Ana", ((android.widget.TextView) vista(R.id.usuarioConf)).getText().toString());

		escribir(R.id.configuracionContraseña, "nueva1");
		tocar(R.id.configuracionCambiarContraseña);
		esperarDialogo("dialog", "Contraseña cambiada con éxito");
		assertEquals("nueva1", conf.getString("contraseña"));
		escribir(R.id.configuracionContraseña, "nueva2");
		tocar(R.id.configuracionCambiarContraseña);
		// The second change is checked on the server record, then locally.
		esperar("la segunda contraseña", () -> "nueva2".equals(servidor.getCuenta("ana@correo.com.ar").password));
		assertEquals("nueva2", conf.getString("contraseña"));

		// A wrong stored password makes the server refuse the change, and the server keeps nueva2.
		conf.setString("contraseña", "equivocada");
		escribir(R.id.configuracionContraseña, "nueva3");
		tocar(R.id.configuracionCambiarContraseña);
		esperarDialogo("dialog", "Ocurrió un error cambiando la contraseña");
		assertEquals("nueva2", servidor.getCuenta("ana@correo.com.ar").password);
	}

	@Test
	public void elTokenSeRevalidaALosSeisDias() throws Exception {
		// Seven days in milliseconds, 7 × 86400 × 1000 = 604800000; the 7L keeps the product in
		// long arithmetic.
		long hace7Dias = new Date().getTime() - 7L * 86400 * 1000;
		cuentaGuardada("ana@correo.com.ar", "clave", hace7Dias);
		conf.setString("authtoken", "viejo");
		iniciar();
		esperar("el token nuevo", () -> conf.getString("authtoken").equals(servidor.getCuenta("ana@correo.com.ar").token));
		// A renewal also moves fechatoken forward past the old date.
		assertTrue(conf.getLong("fechatoken") > hace7Dias);
	}

	@Test
	public void registroDeNuevoSinToken() throws Exception {
		// With an empty token, start-up registers again and lands on VerificarNumero with a fresh
		// token and the saved user and name.
		cuentaGuardada("ana@correo.com.ar", "clave", 0);
		conf.setString("authtoken", "");
		iniciar();
		esperar("VerificarNumero", () -> pantalla() instanceof VerificarNumero);
		assertEquals(servidor.getCuenta("ana@correo.com.ar").token, conf.getString("authtoken"));
		assertEquals("ana@correo.com.ar", conf.getString("usuario"));
		assertEquals("Ana", conf.getString("nombre"));
	}
}
