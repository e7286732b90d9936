package com.google.android.gms.maps.model;

/** Stand-in for the Maps API (a renderer, not rebuilt here): an icon, which nothing draws, so nothing of it is kept. */
public final class BitmapDescriptor
{
	BitmapDescriptor()
	{
	}
}
