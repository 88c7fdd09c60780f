/*
 * Robolectric tests that run the trip screens end to end against the in-memory Servidor. Each test
 * opens the map, orders a trip, moves it on the server through the PruebaViaje helpers and then
 * checks the screen, the map markers, the local history in DbViajesHistorial and the server's
 * stored Viaje. Flows that end in System.exit first install SinSalida, so the exit throws
 * SecurityException and the test can still read the exit count and the dialog text. Most waits
 * poll a condition; an anfitrion.esperar whose condition is always false is used as a plain pause
 * of that many milliseconds.
 */
package ar.com.ixmerix.taxivoyall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import ar.com.ixmerix.taxivoyall.db.DbViajesHistorial;
import ar.com.ixmerix.taxivoyall.db.ViajesHistorial;
import ar.com.ixmerix.taxivoyall.pantallas.BarraDireccionFragment;
import ar.com.ixmerix.taxivoyall.pantallas.DomicilioDetalleFragment;
import ar.com.ixmerix.taxivoyall.pantallas.MapaFragment;
import ar.com.ixmerix.taxivoyall.servicios.ViajeConsultarServiceIntent;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import servidor.Servidor;


public class ViajesTest extends PruebaViaje {
	@Test
	public void elMapaMuestraLaDireccionYEnviaLaPosicion() throws Exception {
		enElMapa();
		Marker yo = marcadores("Su posicion").get(0);
		assertEquals(new LatLng(LAT, LON), yo.getPosition());
		// The server sets Cuenta.latitud only when a /Viajes/Ubicacion request arrives with this
		// account's token, and the app sends it asynchronously, so the test polls instead of
		// reading it at once.
		esperar("la posición en el servidor", () -> servidor.getCuenta("ana@correo.com.ar").latitud == LAT);
		assertEquals(LON, servidor.getCuenta("ana@correo.com.ar").longitud, 0);
	}

	@Test
	public void sinUbicacionElNoDejaUnaSolaPantalla() throws Exception {
		ubicacionActiva(false);
		iniciar();
		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		// Refusing to turn on location must still leave exactly one MapaFragment after the pause,
		// and not a second map stacked on the first.
		alerta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		anfitrion.esperar(() -> false, 300);
		int mapas = 0;
		for (Fragment f : start.getSupportFragmentManager().getFragments()) {
			mapas += f instanceof MapaFragment ? 1 : 0;
		}
		assertEquals(1, mapas);
	}

	@Test
	public void pedirSeguirElMovilYDejarDeSeguirlo() throws Exception {
		// The supplier reads the text of the "dialog" fragment at the moment of the exit, so the
		// closing message can be checked after the app has tried to quit.
		SinSalida.instalar(() -> dialogo("dialog"));
		enElMapa();
		// While ViajeConsultarServiceIntent is held by anfitrion until soltar, the local history
		// is checked while the trip is still P.
		anfitrion.retener(ViajeConsultarServiceIntent.class);
		long id = pedir();
		assertEquals("P", new DbViajesHistorial().getViaje(id).getEstado());
		anfitrion.soltar();
		Servidor.Viaje viaje = servidor.getViaje(id);
		assertEquals("Córdoba", viaje.calle);
		assertEquals(1234, viaje.altura);
		assertEquals("E", viaje.formaPago);
		assertEquals("Buscando el móvil más cercano", texto(R.id.barraViajeTexto));

		// The marker and text checked below expect taxi 12 at (-32.95, -60.65), which are the
		// values asignar gives the server.
		asignar(id);
		esperar("el móvil en camino", () -> texto(R.id.barraViajeTexto).startsWith("El Móvil 12 está en camino a "));
		assertEquals(new LatLng(-32.95, -60.65), marcadores("Movil:12").get(0).getPosition());
		assertEquals("A", new DbViajesHistorial().getViaje(id).getEstado());

		operador(id, "Estado", "M");
		esperar("el móvil en la puerta", () -> fragmento("movilenpuerta") != null && fragmento("movilenpuerta").isResumed());
		// Cancelling the at-the-door dialog does not end the trip: the bar switches to following
		// the taxi and the camera centres on the taxi's position.
		tocarEnDialogo("movilenpuerta", R.id.movilEnPuertaBtnCancelar);
		assertEquals("Siguiendo Movil", texto(R.id.barraViajeTexto));
		MapView mapa = (MapView) vista(R.id.mapview);
		assertEquals(new LatLng(-32.95, -60.65), mapa.getMap().getCameraPosition().target);

		tocar(R.id.barraViajeBtnCancelar);
		// Here the exit does not happen inside tocar, so no exception reaches the test; it polls
		// SinSalida's counter until it reaches one.
		esperar("el fin", () -> SinSalida.salidas == 1);
		assertTrue(SinSalida.pantalla.contains("Gracias por Usar MobiTaxi"));
	}

	@Test
	public void aceptarElMovilEnLaPuertaCierraElViaje() throws Exception {
		SinSalida.instalar(() -> dialogo("dialog"));
		enElMapa();
		long id = pedir();
		asignar(id);
		operador(id, "Estado", "M");
		esperar("el móvil en la puerta", () -> fragmento("movilenpuerta") != null && fragmento("movilenpuerta").isResumed());
		try {
			// Accepting calls System.exit inside the click itself, so SinSalida's
			// SecurityException comes out of tocarEnDialogo and fail runs only if no exit was
			// attempted.
			tocarEnDialogo("movilenpuerta", R.id.movilEnPuertaBtnAceptar);
			fail("terminarViaje cierra la aplicación");
		} catch (SecurityException salida) {
			assertEquals(1, SinSalida.salidas);
		}
		// The taken time is stored before the exit is refused.
		assertTrue(new DbViajesHistorial().getViaje(id).getHoraTomado() > 0);
	}

	@Test
	public void cancelarYPedirOtro() throws Exception {
		enElMapa();
		long id = pedir();
		tocar(R.id.barraViajeBtnCancelar);
		// A cancel takes effect only after the yes/no dialog is confirmed.
		tocarEnDialogo("DialogYesNo", R.id.dialog_yes_not_boton_si);
		esperarToast("Viaje Cancelado");
		assertEquals("C", servidor.getViaje(id).estado);
		assertTrue(new DbViajesHistorial().getViaje(id).isCancelado());
		// After the pause, a cancelled trip must show no end dialog, and the address bar must be
		// back.
		anfitrion.esperar(() -> false, 500);
		assertNull(fragmento("DialogFragmentTerminar"));
		assertTrue(fragmento(BarraDireccionFragment.TAG) instanceof BarraDireccionFragment);

		// After a fix 0.001 degrees further north, the test waits for the send button to be
		// enabled again before it orders a second trip.
		fix(LAT + 0.001, LON);
		esperar("la dirección", () -> vista(R.id.mapBotonEnviar) != null && vista(R.id.mapBotonEnviar).isEnabled());
		long otro = pedir();
		// The server numbers trips with ++ultimoViaje, so a later trip always has a larger id.
		assertTrue(otro > id);
		assertEquals("P", servidor.getViaje(otro).estado);
		List<Long> historial = new ArrayList<>();
		for (ViajesHistorial vh : new DbViajesHistorial().getViajes()) {
			historial.add(vh.getIdViaje());
		}
		// The history lists the newest trip first.
		assertEquals(Arrays.asList(otro, id), historial);
	}

	@Test
	public void cancelarUnViajeQueElServidorNoTiene() throws Exception {
		enElMapa();
		long id = pedir();
		// With the trip gone from the server's map, /Viajes/Cancelar answers E4, and the app must
		// show that as "Viaje Inexistente".
		servidor.viajes.remove(id);
		tocar(R.id.barraViajeBtnCancelar);
		tocarEnDialogo("DialogYesNo", R.id.dialog_yes_not_boton_si);
		esperarDialogo("dialog", "Viaje Inexistente");
	}

	@Test
	public void canceladoPorElOperadorConAcentos() throws Exception {
		enElMapa();
		long id = pedir();
		// The server writes JSON characters from 0x20 up as they are and sends UTF-8, so the
		// accented text must reach the dialog unchanged.
		operador(id, "Estado", "C", "Texto", "Cancelación: el móvil no llegó");
		esperarDialogo("dialog", "Cancelación: el móvil no llegó");
		esperar("la barra de dirección", () -> fragmento(BarraDireccionFragment.TAG) != null);
		anfitrion.esperar(() -> false, 500);
		assertNull(fragmento("DialogFragmentTerminar"));
		assertTrue(new DbViajesHistorial().getViaje(id).isCancelado());
	}

	@Test
	public void variosMovilesUnMarcadorCadaUno() throws Exception {
		enElMapa();
		long id = pedir();
		// Each entry is lat:lon:nro:empresa and entries are separated by ";"; each taxi gets one
		// marker whose snippet holds the company name.
		operador(id, "Moviles", "-32.9400:-60.6400:5:Radio Taxi;-32.9300:-60.6300:7:Remises Sur");
		esperar("dos móviles", () -> marcadores("Empresa:").size() == 2);
		controlador.pause().resume();
		operador(id, "Moviles", "-32.9200:-60.6200:9:Taxi Centro");
		// The second list, with one taxi, must replace the two earlier markers and not add to
		// them.
		esperar("otro móvil", () -> marcadores("Empresa:").size() == 1);
		controlador.pause().resume();
		assertEquals("Taxi Centro", marcadores("Empresa:").get(0).getSnippet());
	}

	@Test
	public void terminadoMientrasLaAppEstaDetras() throws Exception {
		enElMapa();
		long id = pedir();
		// The app is in the background (paused and stopped) when the operator finishes the trip.
		controlador.pause().stop();
		operador(id, "Estado", "T");
		// the one polling thread hands the end to the screen when its 10 s wait is over
		assertTrue("esperaba: el fin del viaje", anfitrion.esperar(() -> fragmento("DialogFragmentTerminar") != null, 25000));
		// The local history records T even though no screen was showing.
		assertEquals("T", new DbViajesHistorial().getViaje(id).getEstado());
		controlador.start().resume();
		anfitrion.esperar(() -> false, 200);
		assertTrue(dialogo("DialogFragmentTerminar").contains("Aceptar"));

		// Recreating the activity replaces it, so start must be fetched again; the main looper is
		// then advanced 2 s before the dialog text is read.
		controlador.recreate();
		start = controlador.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(dialogo("DialogFragmentTerminar").contains("segundos"));
	}

	@Test
	public void pagoConCuentaCorrienteOEfectivo() throws Exception {
		// This account number is what the server must store as nroTarjeta once the current-account
		// option, radio1, gives formaPago C.
		conf.setString("CtaCteNroCuenta", "1001");
		enElMapa();
		tocar(R.id.mapBotonEnviar);
		esperar("el detalle", () -> pantalla() instanceof DomicilioDetalleFragment && pantalla().isResumed());
		tocar(R.id.domicilioBotonPedido);
		// The first order has no payment method chosen, so it is refused before anything is sent.
		esperarDialogo("MyDialogFragmentWaitText", "¡Debe seleccionar una forma de Pago!");
		((RadioButton) vista(R.id.radio1)).setChecked(true);
		tocar(R.id.domicilioBotonPedido);
		esperarDialogo("DialogViajeGuardado", "Viaje guardado con éxito");
		Servidor.Viaje viaje = servidor.getViaje(new DbViajesHistorial().getUltimoViaje().getIdViaje());
		assertEquals("C", viaje.formaPago);
		assertEquals("1001", viaje.nroTarjeta);
	}

	@Test
	public void direccionIncompletaOLejana() throws Exception {
		enElMapa();
		tocar(R.id.mapBotonEnviar);
		esperar("el detalle", () -> pantalla() instanceof DomicilioDetalleFragment && pantalla().isResumed());
		// An empty house number gets the same message as a distant one.
		escribir(R.id.domicilioAltura, "");
		tocar(R.id.domicilioBotonPedido);
		esperarDialogo("dialog", "La altura no debe tener una diferencia de 200 con su altura actual");
		tocarEnDialogo("dialog", R.id.dialogComunAceptar);
		// 1500 differs from the current 1234 by 266, which is more than the 200 allowed, so it is
		// refused.
		escribir(R.id.domicilioAltura, "1500");
		tocar(R.id.domicilioBotonPedido);
		esperarDialogo("dialog", "La altura no debe tener una diferencia de 200 con su altura actual");
		tocarEnDialogo("dialog", R.id.dialogComunAceptar);
		start.onBackPressed();
		anfitrion.esperar(() -> false, 100);
		// An address with an empty street, then opening the detail again, must hit the
		// missing-street check.
		start.onPositionChanged("", 1234, "Rosario", "Santa Fe", "Argentina");
		start.onTaxiClickListener();
		esperar("el detalle sin calle", () -> pantalla() instanceof DomicilioDetalleFragment && pantalla().isResumed());
		tocar(R.id.domicilioBotonPedido);
		esperarDialogo("dialog", "Debe completar calle y altura");
		// None of the refused orders reached the server or the history: the last trip id is 0 and
		// the activity is not closing.
		assertTrue(servidor.viajes.isEmpty());
		ViajesHistorial ultimo = new DbViajesHistorial().getUltimoViaje();
		assertEquals(0, ultimo.getIdViaje());
		assertFalse(start.isFinishing());
	}
}
