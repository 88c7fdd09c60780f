/*
 * Drives the app's menus as a user would, on top of PruebaViaje's registered account, geocoder
 * address and server. It opens each menu screen and backs out to the map. It works the trip
 * history and favourites lists against rows written straight into the local database. It checks
 * that a setting survives a new Start, and it checks the exit dialog. Screens are reached by
 * tapping views and then waiting on the fragment in content_frame, so each step relies on the one
 * before it having settled.
 */
package ar.com.ixmerix.taxivoyall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import ar.com.ixmerix.taxivoyall.db.DbFavoritos;
import ar.com.ixmerix.taxivoyall.db.DbViajesHistorial;
import ar.com.ixmerix.taxivoyall.db.Favoritos;
import ar.com.ixmerix.taxivoyall.db.ViajesHistorial;
import ar.com.ixmerix.taxivoyall.main.Presentacion;
import ar.com.ixmerix.taxivoyall.main.Start;
import ar.com.ixmerix.taxivoyall.pantallas.Ayuda;
import ar.com.ixmerix.taxivoyall.pantallas.BarraDireccionFragment;
import ar.com.ixmerix.taxivoyall.pantallas.BarraViajeFragment;
import ar.com.ixmerix.taxivoyall.pantallas.ConfiguracionFragment;
import ar.com.ixmerix.taxivoyall.pantallas.FavoritosLista;
import ar.com.ixmerix.taxivoyall.pantallas.FavoritosVer;
import ar.com.ixmerix.taxivoyall.pantallas.MapaFragment;
import ar.com.ixmerix.taxivoyall.pantallas.ViajesHistoricoLista;
import ar.com.ixmerix.taxivoyall.pantallas.ViajesHistoricoVer;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import servidor.Servidor;

public class MenuTest extends PruebaViaje {

	/**
	 * Taps the menu button, waits for the button bar, taps the target button and then waits until
	 * content_frame holds a resumed fragment of the given class. The middle wait is needed because
	 * vista(boton) is null until the bar is shown.
	 */
	private void abrirDesdeElMenu(int menu, int boton, Class<?> pantalla) throws Exception {
		tocar(menu);
		esperar("la barra de menú", () -> vista(boton) != null);
		tocar(boton);
		esperar(pantalla.getSimpleName(), () -> pantalla.isInstance(pantalla()) && pantalla().isResumed());
	}

	/**
	 * Presses back and waits until the map is the main fragment and the bar with the given tag
	 * exists and is resumed. The address bar is expected before pedir and the trip bar after it.
	 */
	private void volverAlMapa(String barra) throws Exception {
		start.onBackPressed();
		esperar("el mapa con " + barra, () -> pantalla() instanceof MapaFragment && fragmento(barra) != null
				&& fragmento(barra).isResumed());
	}

	@Test
	public void elMenuAbreCadaPantallaYBackVuelveAlMapa() throws Exception {
		enElMapa();
		abrirDesdeElMenu(R.id.mapBotonMenu, R.id.barraBotonHistorial, ViajesHistoricoLista.class);
		volverAlMapa(BarraDireccionFragment.TAG);
		abrirDesdeElMenu(R.id.mapBotonMenu, R.id.barraBotonConfig, ConfiguracionFragment.class);
		volverAlMapa(BarraDireccionFragment.TAG);
		abrirDesdeElMenu(R.id.mapBotonMenu, R.id.barraBotonFavoritos, FavoritosLista.class);
		volverAlMapa(BarraDireccionFragment.TAG);
		abrirDesdeElMenu(R.id.mapBotonMenu, R.id.barraBotonHelp, Ayuda.class);
		// The help screen is checked by its visible text, gathered from the whole content_frame
		// tree.
		assertTrue(PruebaApp.textos(vista(R.id.content_frame)).contains("toque el taxi para pedir un móvil"));
		volverAlMapa(BarraDireccionFragment.TAG);

		// Once a trip is requested the map shows the trip bar, whose own menu button must reach
		// the same history screen.
		pedir();
		abrirDesdeElMenu(R.id.barraViajeBtnMenu, R.id.barraBotonHistorial, ViajesHistoricoLista.class);
		volverAlMapa(BarraViajeFragment.TAG);
	}

	/** A finger on the row's text, as a user taps it. */
	private void tocarFila(int lista, int posicion) throws Exception {
		ListView l = (ListView) vista(lista);
		// getChildAt counts only rows on screen, so the adapter position is shifted by the first
		// visible one. For example, position 3 with row 1 first becomes child 2.
		View fila = l.getChildAt(posicion - l.getFirstVisiblePosition());
		// The centre of the row in ListView coordinates.
		float x = fila.getLeft() + fila.getWidth() / 2f, y = fila.getTop() + fila.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms later at the same point, sent through the list so the list itself
		// resolves the touch to a row.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the main looper for 500 ms of looper time, so the click the list posts on the up
		// event is handled before the short pause.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		anfitrion.esperar(() -> false, 100);
	}

	/**
	 * Writes a finished trip (estado T) in Rosario straight into the history table, with the taken
	 * time equal to the date. crearTablas runs first so the table can be written before any Start
	 * exists.
	 */
	private ViajesHistorial viajeGuardado(long id, String calle, int altura, long fecha, double lat, double lon) {
		Start.crearTablas();
		ViajesHistorial v = new ViajesHistorial();
		v.setIdViaje(id);
		v.setCalle(calle);
		v.setAltura(altura);
		v.setFecha(fecha);
		v.setLatitud(lat);
		v.setLongitud(lon);
		v.setLocalidad("Rosario");
		v.setProvincia("Santa Fe");
		v.setPais("Argentina");
		v.setEstado("T");
		v.setHoraTomado(fecha);
		new DbViajesHistorial().insertar(v);
		return v;
	}

	/**
	 * Reads a text of the child at the given index. Unlike tocarFila it does not adjust for
	 * scrolling, so the row must be on screen from the top.
	 */
	private String fila(int lista, int posicion, int texto) {
		ListView l = (ListView) vista(lista);
		return ((TextView) l.getChildAt(posicion).findViewById(texto)).getText().toString();
	}

	@Test
	public void historialDeViajes() throws Exception {
		// 86400000 ms is one day, so Mitre is two days old and Oroño one. The asserts below expect
		// the newer Oroño as row 0.
		long ayer = new Date().getTime() - 86400000L;
		viajeGuardado(11, "Mitre", 500, ayer - 86400000L, -32.95, -60.64);
		viajeGuardado(12, "Oroño", 900, ayer, -32.96, -60.66);
		enElMapa();
		abrirDesdeElMenu(R.id.mapBotonMenu, R.id.barraBotonHistorial, ViajesHistoricoLista.class);
		assertEquals("Oroño 900 null", fila(R.id.historicoListViewMain, 0, R.id.historicoDireccion));
		assertEquals("Mitre 500 null", fila(R.id.historicoListViewMain, 1, R.id.historicoDireccion));

		ListView lista = (ListView) vista(R.id.historicoListViewMain);
		// The star on the Oroño row saves that address to favourites, which is then checked in the
		// table.
		lista.getChildAt(0).findViewById(R.id.historicoBtnFavorito).performClick();
		anfitrion.esperar(() -> false, 100);
		assertEquals("Oroño", new DbFavoritos().getFavorito("Oroño", 900).getCalle());
		// Looked up again from the list after the save, and it must now show the filled favourite
		// icon.
		ImageButton estrella = (ImageButton) ((ListView) vista(R.id.historicoListViewMain)).getChildAt(0).findViewById(R.id.historicoBtnFavorito);
		assertEquals(R.drawable.menubar_favo_c, shadowOf(estrella.getDrawable()).getCreatedFromResId());
		estrella.performClick();
		// A second tap on an address already saved is refused with a toast instead of storing it
		// twice.
		esperarToast("La dirección ya existe en Favoritos");

		((ListView) vista(R.id.historicoListViewMain)).getChildAt(1).findViewById(R.id.historicoBtnEliminar).performClick();
		anfitrion.esperar(() -> false, 100);
		// The delete button on child 1, the older Mitre trip, leaves one row in the adapter.
		assertEquals(1, ((ListView) vista(R.id.historicoListViewMain)).getAdapter().getCount());

		// Opening the remaining trip and ordering it again sends a new trip with the stored street
		// and coordinates. Its id is the last trip in the local history, and both the server's
		// copy and the local copy must keep latitude -32.96.
		tocarFila(R.id.historicoListViewMain, 0);
		esperar("el viaje", () -> pantalla() instanceof ViajesHistoricoVer && pantalla().isResumed());
		assertEquals("Oroño 900", ((TextView) vista(R.id.historicoDireccion)).getText().toString());
		tocar(R.id.historicoBotonPedido);
		esperar("el mapa", () -> pantalla() instanceof MapaFragment && pantalla().isResumed());
		esperarDialogo("DialogViajeGuardado", "Viaje guardado con éxito");
		long id = new DbViajesHistorial().getUltimoViaje().getIdViaje();
		Servidor.Viaje viaje = servidor.getViaje(id);
		assertEquals("Oroño", viaje.calle);
		assertEquals(-32.96, viaje.latitud, 0);
		assertEquals(-32.96, new DbViajesHistorial().getViaje(id).getLatitud(), 0);
		esperar("el viaje en la barra", () -> fragmento(BarraViajeFragment.TAG) != null);

		// The dialog is closed to the map. With a trip under way the history now has the new trip
		// first, so row 1 is an older Oroño entry, and ordering it must be refused with the dialog
		// tagged dialog.
		tocarEnDialogo("DialogViajeGuardado", R.id.viajeGuardadoMapa);
		abrirDesdeElMenu(R.id.barraViajeBtnMenu, R.id.barraBotonHistorial, ViajesHistoricoLista.class);
		tocarFila(R.id.historicoListViewMain, 1);
		esperar("el viaje", () -> pantalla() instanceof ViajesHistoricoVer && pantalla().isResumed());
		tocar(R.id.historicoBotonPedido);
		esperarDialogo("dialog", "No puedes pedir otro viaje en este momento!");

		// Back leads to the history list, where clearing asks for confirmation and yes leaves the
		// adapter empty.
		start.onBackPressed();
		esperar("el historial", () -> pantalla() instanceof ViajesHistoricoLista && pantalla().isResumed());
		tocar(R.id.limpiarHistorial);
		tocarEnDialogo("DialogYesNo", R.id.dialog_yes_not_boton_si);
		assertEquals(0, ((ListView) vista(R.id.historicoListViewMain)).getAdapter().getCount());
	}

	/**
	 * The Favoritos object is reused and only its street is changed, so the two favourites differ
	 * in street alone. A history trip with other coordinates is also stored, and the order made
	 * from the favourite must carry Pellegrini's coordinates to both the local history and the
	 * server.
	 */
	@Test
	public void favoritos() throws Exception {
		Start.crearTablas();
		Favoritos f = new Favoritos();
		f.setCalle("Pellegrini");
		f.setAltura(1500);
		f.setLatitud(-32.957);
		f.setLongitud(-60.655);
		f.setLocalidad("Rosario");
		f.setProvincia("Santa Fe");
		f.setPais("Argentina");
		new DbFavoritos().insertar(f);
		f.setCalle("Urquiza");
		new DbFavoritos().insertar(f);
		viajeGuardado(21, "Mitre", 500, new Date().getTime() - 86400000L, -32.90, -60.60);
		enElMapa();
		abrirDesdeElMenu(R.id.mapBotonMenu, R.id.barraBotonFavoritos, FavoritosLista.class);
		assertEquals("Pellegrini 1500 null", fila(R.id.favoritosListViewMain, 0, R.id.favoritosDireccion));
		((ListView) vista(R.id.favoritosListViewMain)).getChildAt(1).findViewById(R.id.favoritosBtnEliminar).performClick();
		anfitrion.esperar(() -> false, 100);
		// Row 0 is Pellegrini, so deleting child 1 removes Urquiza and leaves one favourite in the
		// table.
		assertEquals(1, new DbFavoritos().getFavoritos().size());

		tocarFila(R.id.favoritosListViewMain, 0);
		esperar("el favorito", () -> pantalla() instanceof FavoritosVer && pantalla().isResumed());
		// FavoritosVer's order button carries the same id, historicoBotonPedido.
		tocar(R.id.historicoBotonPedido);
		esperar("el mapa", () -> pantalla() instanceof MapaFragment && pantalla().isResumed());
		esperarDialogo("DialogViajeGuardado", "Viaje guardado con éxito");
		ViajesHistorial vh = new DbViajesHistorial().getUltimoViaje();
		assertEquals("Pellegrini", vh.getCalle());
		assertEquals(-32.957, vh.getLatitud(), 0);
		assertEquals(-60.655, vh.getLongitud(), 0);
		assertEquals(-32.957, servidor.getViaje(vh.getIdViaje()).latitud, 0);
	}

	/**
	 * iniciar is enough here because settings need no location or address. The name and email come
	 * from the account saved by PruebaViaje.
	 */
	@Test
	public void configuracion() throws Exception {
		iniciar();
		abrirDesdeElMenu(R.id.mapBotonMenu, R.id.barraBotonConfig, ConfiguracionFragment.class);
		assertEquals("Ana", ((TextView) vista(R.id.usuarioConf)).getText().toString());
		assertEquals("ana@correo.com.ar", ((TextView) vista(R.id.emailConf)).getText().toString());
		assertEquals("Version: 1.0", ((TextView) vista(R.id.configuracionVersion)).getText().toString());
		assertFalse(((CheckBox) vista(R.id.configuracionGpsInicio)).isChecked());
		tocar(R.id.configuracionGpsInicio);
		// Seven taps on the version text bring the developer toast, and one more tap brings the
		// normal-user toast.
		for (int i = 0; i < 7; i++) {
			tocar(R.id.configuracionVersion);
		}
		esperarToast("Ya sos todo un desarrollador");
		tocar(R.id.configuracionVersion);
		esperarToast("Ahora sos usuario normal");

		// Start is torn down and built again, so the ticked GPS-at-start box must come from stored
		// settings, not from the old view.
		controlador.pause().stop().destroy();
		iniciar();
		abrirDesdeElMenu(R.id.mapBotonMenu, R.id.barraBotonConfig, ConfiguracionFragment.class);
		assertTrue(((CheckBox) vista(R.id.configuracionGpsInicio)).isChecked());
	}

	/**
	 * Back on Start asks before leaving. No closes the dialog, so dialogo returns "", and Start
	 * stays. Yes finishes Start. Presentacion must also be declared noHistory in the manifest.
	 */
	@Test
	public void salirDeLaAplicacion() throws Exception {
		iniciar();
		start.onBackPressed();
		esperarDialogo("DialogYesNo", "¿Salir de la aplicación?");
		tocarEnDialogo("DialogYesNo", R.id.dialog_yes_not_boton_no);
		assertFalse(start.isFinishing());
		assertEquals("", dialogo("DialogYesNo"));

		start.onBackPressed();
		tocarEnDialogo("DialogYesNo", R.id.dialog_yes_not_boton_si);
		assertTrue(start.isFinishing());
		ActivityInfo presentacion = RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), Presentacion.class), 0);
		assertTrue((presentacion.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
	}
}
