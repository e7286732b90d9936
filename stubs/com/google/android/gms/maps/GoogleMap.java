package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps API's map (a renderer, not rebuilt here): it draws nothing and keeps the
 * lines, markers and camera target it is given, so that they can be read back.
 */
public class GoogleMap
{
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private LatLng target;

	public void addPolyline( PolylineOptions options )
	{
		polylines.add( options );
	}

	public void addMarker( MarkerOptions options )
	{
		markers.add( options );
	}

	public void clear()
	{
		polylines.clear();
		markers.clear();
	}

	public void moveCamera( CameraUpdate update )
	{
		target = update.target;
	}

	public List<PolylineOptions> getPolylines()
	{
		return polylines;
	}

	public List<MarkerOptions> getMarkers()
	{
		return markers;
	}

	public LatLng getCameraTarget()
	{
		return target;
	}
}
