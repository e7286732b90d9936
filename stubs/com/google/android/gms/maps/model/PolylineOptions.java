package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Maps API (a renderer, not rebuilt here): a line to draw, keeping its points and colour. */
public final class PolylineOptions
{
	private final List<LatLng> points = new ArrayList<LatLng>();
	private int color;

	public PolylineOptions width( float width )
	{
		return this;
	}

	public PolylineOptions color( int color )
	{
		this.color = color;
		return this;
	}

	public PolylineOptions geodesic( boolean geodesic )
	{
		return this;
	}

	public PolylineOptions add( LatLng point )
	{
		points.add( point );
		return this;
	}

	public List<LatLng> getPoints()
	{
		return points;
	}

	public int getColor()
	{
		return color;
	}
}
