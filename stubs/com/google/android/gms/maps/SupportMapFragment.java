package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for the Maps API's map page (a renderer, not rebuilt here): a blank view and a map that keeps what it is given. */
public class SupportMapFragment extends Fragment
{
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		return new View( inflater.getContext() );
	}

	public GoogleMap getMap()
	{
		return map;
	}
}
