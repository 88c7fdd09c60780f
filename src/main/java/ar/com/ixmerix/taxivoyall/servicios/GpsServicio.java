/*
 * Bound service that tracks the device location and forwards each fix to one registered
 * GpsServicioListener. onCreate registers a network listener and a GPS listener through
 * gpsConfigurar. Network fixes serve only until GPS reports: each GPS fix is passed on and also
 * removes the network listener. Clients bind, get the instance through GpsBinder, set the listener
 * and read getLastLocation. stopService unregisters both listeners and stops the service.
 */
package ar.com.ixmerix.taxivoyall.servicios;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import ar.com.ixmerix.taxivoyall.main.Start;

public class GpsServicio extends Service {
	private final IBinder mBinder = new GpsBinder();
	private LocationManager locationManager;
	private String providerFine = null;
	private String providerCoarse = null;

	private GpsServicioListener gpsServicioListener = null;

	private LocationListener coarseListener;
	private LocationListener fineListener;

	private Location lastLocation;

	private boolean primera;

	public class GpsBinder extends Binder {
		public GpsServicio getService() {
			return GpsServicio.this;
		}
	}

	@Override
	public void onCreate() {
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		providerFine = LocationManager.GPS_PROVIDER;
		providerCoarse = LocationManager.NETWORK_PROVIDER;

		try {
			// The coarse listener only delivers one fix and then unregisters itself
			coarseListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					if (!primera) {
						locationManager.removeUpdates(coarseListener);
						if (gpsServicioListener != null) {
							lastLocation = location;
							gpsServicioListener.onLocationChange(location);
						}
					}
					locationManager.removeUpdates(coarseListener);
				}

				public void onStatusChanged(String s, int i, Bundle bundle) {
				}

				public void onProviderEnabled(String s) {
				}

				public void onProviderDisabled(String s) {
				}

			};
			fineListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					if (coarseListener != null) {
						locationManager.removeUpdates(coarseListener);
					}

					if (gpsServicioListener != null) {
						lastLocation = location;
						gpsServicioListener.onLocationChange(location);
					}

					locationManager.removeUpdates(coarseListener);

				}

				public void onStatusChanged(String s, int i, Bundle bundle) {
				}

				public void onProviderEnabled(String s) {
				}

				public void onProviderDisabled(String s) {
				}
			};
			gpsConfigurar();
		} catch (SecurityException e) {
			Log.d(this.getClass().getCanonicalName(), "GPSException", e);
		}
	}

	public void stopService() {
		if (locationManager != null) {
			if (coarseListener != null) {
				locationManager.removeUpdates(coarseListener);
			}
			if (fineListener != null) {
				locationManager.removeUpdates(fineListener);
			}
		}
		locationManager.removeUpdates(coarseListener);
		locationManager.removeUpdates(fineListener);

		this.stopSelf();
	}

	private void gpsConfigurar() {
		if (providerCoarse != null
				&& locationManager.getAllProviders().contains(providerCoarse)) {
			try {
				if (coarseListener != null) {
					locationManager.removeUpdates(coarseListener);
					// Removing first keeps the listener from being registered twice. Zero time and
					// distance ask for every update the provider reports.
					locationManager.requestLocationUpdates(providerCoarse,
							0, 0, coarseListener);
				}
			} catch (Exception e) {
				Start.log("GpsServicio.gpsConfigurar", e);
			}
		}
		if (providerFine != null
				&& locationManager.getAllProviders().contains(providerFine)) {
			// Unlike the network branch, a SecurityException here is not caught locally and
			// reaches the handler in onCreate.
			locationManager.removeUpdates(fineListener);
			locationManager.requestLocationUpdates(providerFine, 0, 0,
					fineListener);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * lastLocation is recorded only while a listener is set, so this returns null until a client
	 * registers and a fix arrives.
	 */
	public Location getLastLocation() {
		return lastLocation;

	}

	public void setOnLocationChangeListener(GpsServicioListener gpsl) {
		gpsServicioListener = gpsl;
	}

}
