package com.evdedor.android.models.others;

/**
 * A latitude/longitude pair, built in a chain: new LocationGeo().withLat(lat).withLon(lon).
 */
public class LocationGeo {

	private double lat;
	private double lon;

	public LocationGeo withLat(double lat) {
		this.lat = lat;
		return this;
	}

	public LocationGeo withLon(double lon) {
		this.lon = lon;
		return this;
	}
}
