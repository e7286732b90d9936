package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/** Stand-in for the Maps API (a renderer, not rebuilt here): there is nothing to initialize. */
public final class MapsInitializer
{
	public static int initialize( Context context )
	{
		return ConnectionResult.SUCCESS;
	}
}
