package com.google.android.gms.maps.model;

/** Stand-in for the Maps API (a renderer, not rebuilt here): a point, latitude first. */
public final class LatLng
{
	public final double latitude, longitude;

	public LatLng( double latitude, double longitude )
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
