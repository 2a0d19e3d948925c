/*
 * Stores a position as two plain doubles so it can be serialized. It is built from a platform
 * Location or from raw values and turned back into a maps LatLng on demand.
 */
package de.renvevia.acardo.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Serializable geo position.
 */
public class LatLngLocation implements Serializable {

	private double latitude;
	private double longitude;

	public LatLngLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public LatLngLocation(Location location) {
		this(location.getLatitude(), location.getLongitude());
	}

	public LatLng getLatLng() {
		// Builds a new LatLng on every call.
		return new LatLng(latitude, longitude);
	}
}
