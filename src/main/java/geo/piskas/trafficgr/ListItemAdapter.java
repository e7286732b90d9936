package geo.piskas.trafficgr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of the traffic list: one per road, with its status image and its name in its status
 * colour.
 */
public class ListItemAdapter extends ArrayAdapter<TrafficInfo>
{
	public ListItemAdapter( Context c, ArrayList<TrafficInfo> traffic )
	{
		super( c, R.layout.list_item, traffic );
	}

	@Override
	public View getView( int position, View row, ViewGroup parent )
	{
		if( row == null )
			row = LayoutInflater.from( getContext() ).inflate( R.layout.list_item, parent, false );

		TrafficInfo traf = getItem( position );
		TextView name = (TextView)row.findViewById( R.id.name );
		name.setText( traf.getName() );
		name.setTextColor( getContext().getResources().getColor( traf.getStatusColor() ) );
		((ImageView)row.findViewById( R.id.status )).setImageResource( traf.getStatusImage() );
		return row;
	}
}
