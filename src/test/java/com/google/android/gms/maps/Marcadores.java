package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/** Reads the markers that the app put on the map stand-in. */
public class Marcadores {
	/**
	 * This class sits in this package to read GoogleMap.markers. The match is by prefix, so
	 * "Movil:1" also finds "Movil:12".
	 */
	public static List<Marker> de(MapView mapa, String titulo) {
		List<Marker> r = new ArrayList<>();
		for (Marker m : mapa.getMap().markers) {
			if (m.getTitle() != null && m.getTitle().startsWith(titulo)) {
				r.add(m);
			}
		}
		return r;
	}
}
