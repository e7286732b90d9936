package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for the Maps API (a renderer, not rebuilt here): it makes camera moves; the zoom is not kept. */
public final class CameraUpdateFactory
{
	public static CameraUpdate newLatLngZoom( LatLng latLng, float zoom )
	{
		return new CameraUpdate( latLng );
	}
}
