package ar.com.ixmerix.taxivoyall;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The phone's geocoder: every Geocoder the app makes answers with the addresses the test gives. */
@Implements(Geocoder.class)
public class GeocoderDelTelefono {
	/**
	 * Static, so every Geocoder the app creates answers with this list; PruebaApp replaces it
	 * before each test so addresses never carry over.
	 */
	static List<Address> direcciones = new ArrayList<>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitud, double longitud, int maximo) {
		return direcciones;
	}
}
