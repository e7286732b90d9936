/*
 * Provides the two cities' constants, a connectivity check that shows a blocking dialog when
 * offline, and a background task that downloads a city's XML feed and turns it into TrafficInfo
 * objects. The task reports its result through AsyncTaskCallback on the UI thread and records the
 * feed's timestamp in updated. Its dialogs and the connectivity check use Home.act and Home.res,
 * so Home must have been created first.
 */
package geo.piskas.trafficgr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Base64;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Utils 
{
	public static final int ID_ATHENS = 1, ID_THESSALONIKI = 2;
	public static final String STR_ATHENS = "athens", STR_THESSALONIKI = "thessaloniki";
	public static final LatLng LOC_THESSALONIKI = new LatLng( 40.619816, 22.949567 );
	public static final LatLng LOC_ATHENS = new LatLng( 37.971267, 23.721485 );
	/**
	 * The "updated" attribute of the last feed read; TrafficFragment passes it on to Home.update.
	 */
	public static String updated = "";
	
	/**
	 * With finish true, the dialog's OK button also closes Home.act.
	 */
	public static boolean connectedToInternet( boolean finish )
	{
		ConnectivityManager cManager = (ConnectivityManager)Home.act.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if ( info == null || !info.isConnected() )
		{
			showInternetProblemDialog( finish );
			return false;
		}
		else
			return true;
	}
	
	public static void showInternetProblemDialog( final boolean finish )
	{
		final AlertDialog alertDialog = new AlertDialog.Builder( Home.act ).create();
    	alertDialog.setTitle( Home.res.getString( R.string.internet_problem_title ) );
    	alertDialog.setMessage( Home.res.getString( R.string.internet_problem_descr ) );
		alertDialog.setIcon( R.drawable.t_alert );
		// The dialog cannot be cancelled, so the user has to press OK to go on.
		alertDialog.setCancelable( false );
		alertDialog.setButton( DialogInterface.BUTTON_NEUTRAL, Home.res.getString( R.string.ok ),
			new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick( DialogInterface dialog, int which ) 
				{
					alertDialog.dismiss();
					if( finish )
						Home.act.finish();
				}
			});
		alertDialog.show();
	}
	
	public static class fetchTraffic extends AsyncTask<String, Integer, ArrayList<TrafficInfo>> 
	{	
		/**
		 * Must implement AsyncTaskCallback, since onPostExecute casts it without a check.
		 */
		private Fragment callback;
		public fetchTraffic( Fragment infoFragment ) 
			{ callback = infoFragment; }
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute( ArrayList<TrafficInfo> result ) 
			{ ((AsyncTaskCallback<ArrayList<TrafficInfo>>)callback).onTaskComplete( result ); }
		
		@Override
		protected ArrayList<TrafficInfo> doInBackground( String... loc )
		{
			try
			{
				ArrayList<TrafficInfo> list = new ArrayList<TrafficInfo>();
				
				// Basic authentication credentials, Base64-encoded with NO_WRAP so the header
				// value stays on one line.
				String base64login = Base64.encodeToString( "YOUR_USERNAME:YOUR_PASSWORD".getBytes(),Base64.NO_WRAP );
				Document doc = null;
				// Makes up to three attempts with a 5 second timeout each and stops at the first
				// success; if all fail, doc stays null and the task returns null.
				for( int i = 0; i < 3; i++ )
				{
					try 
					{ 
						// The system property trafficgr.feed replaces the address before the file name.
						doc = Jsoup.connect( System.getProperty( "trafficgr.feed", "https://www.trafficapp.example/api/" ) + "traffic-" + loc[ 0 ] + ".xml" ).header( "Authorization", "Basic " + base64login )
								.timeout( 5000 )
								.get(); 
					} 
					catch ( Exception e ) { e.printStackTrace(); continue; }
					break;
				}
				
				//if data have been successfully retrieved
				if( doc != null )
				{
					// Takes the attribute of the first "traffic" element, or an empty string if
					// there is none.
					updated = doc.select( "traffic" ).attr( "updated" );
			
					int status;
					String name, alert, lnglat;
					for( Element r: doc.select( "road" ) )
					{	
						// A status that is not a number throws, which is caught below and makes
						// the whole feed return null.
						status = Integer.parseInt( r.attr( "status" ) );
						// Child elements that are missing give empty strings, which TrafficInfo
						// reads as having no alert or no path.
						name = r.select( "name" ).text();
						alert = r.select( "alert" ).text();	
						lnglat = r.select( "lnglat" ).text();	
					
						list.add( new TrafficInfo( name, status, alert, lnglat ) );
					}
				}
				else
					return null;
				
				return list;
			}
			catch ( Exception e )
			{ 
				e.printStackTrace(); 
				return null; 
			} 	
		}
	}
	
	//callback interface
	public interface AsyncTaskCallback<T> 
		{ void onTaskComplete( T result ); }
}
