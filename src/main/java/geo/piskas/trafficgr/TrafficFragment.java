/*
 * Displays the roads as a list page and starts a fetch when its view is created, on
 * pull-to-refresh, or when Home calls refresh. Utils.fetchTraffic returns its result to
 * onTaskComplete, which fills the list and hands the roads to Home.update for the map. The
 * adapter, context and pull-to-refresh layout are static, so refresh and the callback use the
 * latest view built. Tapping a row that has alert text opens that text in a dialog.
 */
package geo.piskas.trafficgr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class TrafficFragment extends ListFragment implements Utils.AsyncTaskCallback<ArrayList<TrafficInfo>>, OnRefreshListener
{	
	private static ListItemAdapter adapter;
	private static Context c;
	private static PullToRefreshLayout ptr;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{ 
		super.onCreate( savedInstanceState );
		// The fragment is kept across configuration changes instead of being created again.
		setRetainInstance( true );
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) 
	{	
		c = inflater.getContext(); 
		
		// With no network, the dialog shown here closes the activity when its OK is pressed.
		if( Utils.connectedToInternet( true ) )
			new Utils.fetchTraffic( this ).execute( Home.CITY_STR );
		return super.onCreateView( inflater, container, savedInstanceState );
	}
	
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) 
	{
		super.onViewCreated( view, savedInstanceState );
		
		ViewGroup viewGroup = (ViewGroup) view;

		// Wraps the list and its empty view so that pulling either of them calls onRefreshStarted.
		ptr = new PullToRefreshLayout( viewGroup.getContext() );
		ActionBarPullToRefresh.from( getActivity() )
			.insertLayoutInto( viewGroup )
		    .theseChildrenArePullable( getListView(), getListView().getEmptyView() )
		    .listener( this )
		    .setup( ptr );
	}
	
	//the result returned by the async task
	@Override
	public void onTaskComplete( ArrayList<TrafficInfo> traffic ) 
	{
		// null means all three download attempts failed or parsing threw; that dialog also closes
		// the activity on OK.
		if ( traffic != null )
		{
			ptr.setRefreshComplete();
			
			adapter = new ListItemAdapter( c, traffic );
	        setListAdapter( adapter );
	        
	        // Utils.updated has already been set by the task before onPostExecute calls back here.
	        Home.update( Utils.updated, traffic );
		}
		else
		{
			Utils.showInternetProblemDialog( true );
		}
	}
	
	@Override
    public void onListItemClick( ListView l, View v, int position, long id ) 
	{
        final TrafficInfo traf = (TrafficInfo)adapter.getItem( position );
        // Rows with an empty alert ignore taps.
        if( !traf.getAlert().equals( "" ) )
        {
        	final AlertDialog alertDialog = new AlertDialog.Builder( getActivity() ).create();
        	alertDialog.setTitle( Home.res.getString( R.string.info ) );
        	alertDialog.setMessage( traf.getAlert() );
        	alertDialog.setIcon( R.drawable.t_alert );
        	alertDialog.setButton( DialogInterface.BUTTON_NEUTRAL, Home.res.getString( R.string.ok ), 
        			new DialogInterface.OnClickListener() {
        		
				@Override
				public void onClick( DialogInterface dialog, int which ) 
				{
					alertDialog.dismiss();
				}
			});
        	alertDialog.show(); 
        }
    }
	
	public void refresh()
	{
		// Skips the call while a refresh is running, so two fetches do not overlap.
		if( !ptr.isRefreshing() )
		{
			ptr.setRefreshing( true );
			onRefreshStarted( getView() );
		}
	}
	
	@Override
	public void onRefreshStarted( View view ) 
	{
		// Offline during a refresh, the dialog keeps the app open and the spinner is stopped.
		if( Utils.connectedToInternet( false ) )
			new Utils.fetchTraffic( this ).execute( Home.CITY_STR );
		else
			ptr.setRefreshComplete();
	}
}
