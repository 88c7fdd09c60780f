/*
 * Stand-in for Google Play services (not served by any registry here): only the members that this
 * app calls, written from its callers. It draws no real map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Holds the camera position that the update moves to. */
public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
