/*
 * Adds on top of PruebaApp the state a trip needs. Before each test there is a user account with a
 * token dated now and a geocoder answer of Córdoba 1234, Rosario. enElMapa starts Start, feeds a
 * GPS location at LAT, LON and waits until the map shows that address with the send button
 * enabled. pedir then orders through the detail screen and returns the new trip id, which operador
 * and asignar use to change the trip on the server before calling notificar on the ViajeConsultar
 * service.
 */
package ar.com.ixmerix.taxivoyall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import ar.com.ixmerix.taxivoyall.db.DbViajesHistorial;
import ar.com.ixmerix.taxivoyall.pantallas.DomicilioDetalleFragment;
import ar.com.ixmerix.taxivoyall.servicios.ViajeConsultar;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Marcadores;
import com.google.android.gms.maps.model.Marker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;



/** Base of the trip tests: a registered user, a location fix, an address, and the operator. */
public abstract class PruebaViaje extends PruebaApp {
	/**
	 * A point in Rosario, used for the location enElMapa sends.
	 */
	static final double LAT = -32.9468, LON = -60.6393;

	@Before
	public void telefono() {
		// Empty password, and a token dated now.
		cuentaGuardada("ana@correo.com.ar", "", new Date().getTime());
		direccion("Córdoba 1234");
	}

	protected void direccion(String linea) {
		Address a = new Address(new Locale("es", "AR"));
		a.setAddressLine(0, linea + ", Rosario");
		a.setLocality("Rosario");
		a.setAdminArea("Santa Fe");
		a.setCountryName("Argentina");
		// Replaces the list outright, so every later geocoder call returns this single address.
		GeocoderDelTelefono.direcciones = Arrays.asList(a);
	}

	protected void fix(double lat, double lon) throws Exception {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(100);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Hands the location to the app through the shadow LocationManager, then pauses 100 ms.
		shadowOf(lm).simulateLocation(l);
		anfitrion.esperar(() -> false, 100);
	}

	protected String texto(int id) {
		// A missing view reads as "", so waits can poll before the screen is built.
		return vista(id) == null ? "" : ((TextView) vista(id)).getText().toString();
	}

	protected List<Marker> marcadores(String titulo) {
		return Marcadores.de((MapView) vista(R.id.mapview), titulo);
	}

	protected void enElMapa() throws Exception {
		iniciar();
		fix(LAT, LON);
		// Both the address text and an enabled send button are required before pedir can tap it.
		esperar("la dirección", () -> texto(R.id.mapDireccion).equals("Córdoba 1234") && vista(R.id.mapBotonEnviar).isEnabled());
	}

	protected long pedir() throws Exception {
		tocar(R.id.mapBotonEnviar);
		esperar("el detalle", () -> pantalla() instanceof DomicilioDetalleFragment && pantalla().isResumed());
		tocar(R.id.domicilioBotonPedido);
		esperarDialogo("DialogViajeGuardado", "Viaje guardado con éxito, buscando el móvil más cercano");
		tocarEnDialogo("DialogViajeGuardado", R.id.viajeGuardadoMapa);
		// The last trip in the local history is the one just saved.
		return new DbViajesHistorial().getUltimoViaje().getIdViaje();
	}

	protected void operador(long id, String... variables) throws Exception {
		// Builds a form body from name/value pairs: with id 7 and ("Estado", "A") it is
		// IdViaje=7&Estado=A. Values are URL-encoded and names are not. An odd count of arguments
		// reads past the end and throws ArrayIndexOutOfBoundsException.
		StringBuilder p = new StringBuilder("IdViaje=" + id);
		for (int i = 0; i < variables.length; i += 2) {
			p.append('&').append(variables[i]).append('=').append(URLEncoder.encode(variables[i + 1], "UTF-8"));
		}
		HttpURLConnection http = (HttpURLConnection) new URL(servidor.getUrl() + "/Operador").openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(p.toString().getBytes(StandardCharsets.UTF_8));
		// Any reply other than 200 fails the test.
		assertEquals(200, http.getResponseCode());
		http.disconnect();
		// Calls notificar on the running ViajeConsultar service so the app reacts to the new
		// state.
		anfitrion.servicio(ViajeConsultar.class).notificar();
	}

	protected void asignar(long id) throws Exception {
		// State A with car 12, its plate, model, driver and position; PushTest then expects car 12
		// on the trip bar.
		operador(id, "Estado", "A", "NroMovil", "12", "NroPatente", "AB123CD", "ModeloMovil", "Corsa",
				"NombreConductor", "Juan", "Latitud", "-32.9500", "Longitud", "-60.6500");
	}


}
