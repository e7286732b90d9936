package geo.piskas.trafficgr;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;

/**
 * The map page. It centres on the current city and draws the roads of the latest feed.
 */
public class MapFragment extends SupportMapFragment
{
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
		getMap().moveCamera( CameraUpdateFactory.newLatLngZoom( Home.CITY_LOC, 12 ) );
	}

	//called by Home with every feed while the map is on
	public void addRoads( ArrayList<TrafficInfo> traffic )
	{
		GoogleMap map = getMap();
		// Roads of an earlier feed or city do not stay.
		map.clear();
		for( TrafficInfo traf: traffic )
		{
			// The black backdrop goes first, so the status line is drawn over it.
			if( traf.hasPath() )
			{
				map.addPolyline( traf.getPathBg() );
				map.addPolyline( traf.getPath() );
			}
			if( traf.hasMarker() )
				map.addMarker( traf.getMarker() );
		}
	}
}
