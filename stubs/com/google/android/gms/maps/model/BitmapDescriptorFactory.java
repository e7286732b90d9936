package com.google.android.gms.maps.model;

/** Stand-in for the Maps API (a renderer, not rebuilt here): icons made from drawable resources. */
public final class BitmapDescriptorFactory
{
	public static BitmapDescriptor fromResource( int resourceId )
	{
		return new BitmapDescriptor();
	}
}
