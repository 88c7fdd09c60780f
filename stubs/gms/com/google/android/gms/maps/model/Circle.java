/*
 * Stand-in for Google Play services (not served by any registry here): only the members that this
 * app calls, written from its callers. It draws no real map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final List<Circle> map;
	private final LatLng center;
	private double radius;

	/** Made by GoogleMap.addCircle; remove() takes it off the map's list. */
	public Circle(CircleOptions options, List<Circle> map) {
		this.map = map;
		this.center = options.center;
		this.radius = options.radius;
	}

	public void remove() {
		map.remove(this);
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}
}
