package com.google.android.gms.maps.model;

/** Stand-in for the Maps API (a renderer, not rebuilt here): the drawable resource of an icon. */
public final class BitmapDescriptor
{
	final int resourceId;

	BitmapDescriptor( int resourceId )
	{
		this.resourceId = resourceId;
	}
}
