/*
 * Callback that receives each location fix GpsServicio forwards to its client.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.location.Location;

public interface GpsServicioListener {
	public void onLocationChange(Location location);
}
