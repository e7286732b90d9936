package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for the Maps API (a renderer, not rebuilt here): a camera move to a point. */
public final class CameraUpdate
{
	final LatLng target;

	CameraUpdate( LatLng target )
	{
		this.target = target;
	}
}
