/*
 * Stand-in for Google Play services (not served by any registry here): only the members that this
 * app calls, written from its callers. It draws no real map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private static final float ZOOM_POR_DEFECTO = 15f;

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position);
	}

	public static CameraUpdate newLatLng(LatLng target) {
		return new CameraUpdate(new CameraPosition(target, -1f, 0f));
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return newLatLngBounds(bounds, 0, 0, padding);
	}

	/** Centers on the bounds, at the zoom whose 256-pixel world tile makes the larger span fit. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		// Width, height and padding are ignored here; Google Maps fits the bounds inside them.
		double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
				bounds.northeast.longitude - bounds.southwest.longitude);
		float zoom = span <= 0 ? ZOOM_POR_DEFECTO : (float) (Math.log(360.0 / span) / Math.log(2));
		return new CameraUpdate(new CameraPosition(bounds.getCenter(), zoom, 0f));
	}
}
