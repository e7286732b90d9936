/*
 * Holds one road from the feed: its name, its status and its alert text, plus the map drawing
 * options built from its coordinate string when the map is on. Status values 1 to 4 choose the
 * list icon, the list color and the path color; any other value gives 0 for each.
 */
package geo.piskas.trafficgr;

import android.graphics.Color;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.StringTokenizer;

public class TrafficInfo 
{
	private String name, alert;
	private int status;
	private PolylineOptions path, bg;
	private MarkerOptions marker;
	
	public TrafficInfo( String name, int status, String alert, String lnglat )
	{
		this.name = name;
		this.status = status;
		this.alert = alert;
		
		//Skip geolocation preparation if map is switched off
		if( Home.prefs.getBoolean( "map", true ) )
		{
			int i = 0;
			if( !lnglat.equals( "" ) )
			{
				// The path is drawn in the status color over a wider black polyline that serves as
				// its outline.
				path = new PolylineOptions().width( Home.res.getDimension( R.dimen.path_w ) ).color( Home.res.getColor( getPathColor() ) ).geodesic( true );
				bg = new PolylineOptions().width( Home.res.getDimension( R.dimen.back_w ) ).color( Color.BLACK ).geodesic( true );
				
				// Spaces and commas both split tokens, which alternate longitude and latitude, so
				// "23.7,37.9 23.8,38.0" gives the points (37.9, 23.7) and (38.0, 23.8).
				StringTokenizer st = new StringTokenizer( lnglat, " ," );
				while( st.hasMoreTokens() )
				{	
					double lng = Double.parseDouble( st.nextToken() );
					double lat = Double.parseDouble( st.nextToken() );
					LatLng ll = new LatLng( lat, lng );
					
					path.add( ll );
					bg.add( ll );
					// Counts the points added, for the marker position below.
					i++;
				}
			}
			
			// A marker is made only for a road with a path and alert text, and it sits at the
			// middle point: with 5 points, i / 2 = 2 picks the third.
			if( path != null && !alert.equals( "" ) )
				marker = new MarkerOptions().position( path.getPoints().get( i / 2 ) ).title( name ).snippet( alert ).alpha( 0.9f ).icon( BitmapDescriptorFactory.fromResource( R.drawable.marker ) );
		}
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getStatusImage()
	{
		// Stays 0 for a status outside 1 to 4.
		int r = 0;
		switch( status )
		{
			case 1: r = R.drawable.t_light; break;
			case 2: r = R.drawable.t_medium; break;
			case 3: r = R.drawable.t_heavy; break;
			case 4: r = R.drawable.t_urgent; break;
		}
		return r;
	}
	
	public int getStatusColor()
	{
		int r = 0;
		switch( status )
		{
			case 1: r = R.color.s1; break;
			case 2: r = R.color.s2; break;
			case 3: r = R.color.s3; break;
			case 4: r = R.color.s4; break;
		}
		return r;
	}
	
	public int getPathColor()
	{
		int r = 0;
		switch( status )
		{
			case 1: r = R.color.s1p; break;
			case 2: r = R.color.s2p; break;
			case 3: r = R.color.s3p; break;
			case 4: r = R.color.s4p; break;
		}
		return r;
	}
	
	public String getAlert()
	{
		return alert;
	}
	
	public boolean hasPath()
	{
		return path != null ? true : false;
	}
	
	public boolean hasMarker()
	{
		return marker != null ? true : false;
	}
	
	public PolylineOptions getPath()
	{
		return path;
	}
	
	public PolylineOptions getPathBg()
	{
		return bg;
	}
	
	public MarkerOptions getMarker()
	{
		return marker;
	}
}
