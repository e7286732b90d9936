/*
 * Shows the traffic list and, when the "map" setting is on, a map page in a pager, plus a side
 * drawer that switches city, switches the map on or off, and opens info dialogs. The settings are
 * kept in default shared preferences under "city_id", "map" and "first_run". setCity and
 * toggleCity copy the city into the static CITY_STR and CITY_LOC, which the list fragment reads
 * when it fetches. The static act, res, prefs, tvupdate and fragmentAdapter are filled in onCreate
 * and onStart so that other classes can reach them without a reference, so update works only after
 * both have run. Each change of city or map setting builds a new FragmentAdapter and sets it on
 * the pager, which rebuilds the pages under the new setting.
 */
package geo.piskas.trafficgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class Home extends ActionBarActivity implements ActionBar.TabListener, View.OnClickListener 
{	
	/**
	 * Set to this activity in onCreate; Utils uses it for system services, for dialogs and to
	 * finish the app.
	 */
	public static Activity act;
	private static FragmentAdapter fragmentAdapter;
	private static ViewPager mViewPager;
	private static TextView tvupdate;
	private TextView tvcity, tvmap, tvdata, tvabout;	
	/**
	 * Read statically by TrafficInfo and FragmentAdapter; "map" defaults to true and "city_id" to
	 * ID_ATHENS when not stored.
	 */
	public static SharedPreferences prefs;
	private ActionBarDrawerToggle drawerToggle;
	
	public static Resources res;
	/**
	 * Passed to the fetch task and used in the feed file name, so "athens" requests
	 * traffic-athens.xml.
	 */
	public static String CITY_STR;
	public static LatLng CITY_LOC;
	/**
	 * Result of the Play services check, refreshed in onCreate and onStart; any value other than
	 * SUCCESS stops the map from being switched on.
	 */
	private static int gpservice;
	private DrawerLayout drawerView;

	@Override
	public void onCreate( Bundle savedInstanceState ) 
	{		
		super.onCreate( savedInstanceState );
		setContentView( R.layout.pager_ct );		
		
		// res, act and prefs must be set before setCity, init and the fragments read them.
		res = getResources();
		act = this;
		prefs = PreferenceManager.getDefaultSharedPreferences( this );
		
		gpservice = GooglePlayServicesUtil.isGooglePlayServicesAvailable( this );	
		setCity();
		
		prepareDrawer();
		init();
		firstRun();
		
		// If the map is on but Play services are unavailable, the error dialog is shown and the
		// map is switched off, so the adapter built in onStart has only the list page; toggleMap
		// relabels tvmap, so init has to run first.
		if ( prefs.getBoolean( "map", true ) ) 
		{
			if( gpservice != ConnectionResult.SUCCESS )
			{
				GooglePlayServicesUtil.getErrorDialog( gpservice, this, 1 ).show();		
				toggleMap();
			}
			else
				MapsInitializer.initialize( this );
		}
	}

	/**
	 * On the first launch, opens and then closes the drawer half a second apart to show that it
	 * exists; the sleeps run off the UI thread and the drawer calls go back through runOnUiThread.
	 */
	private void firstRun(){
		if ( prefs.getBoolean( "first_run", true ) ) 
		{
			new Thread() {
				public void run() {
					SystemClock.sleep( 500 );
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toggleDrawer();
						}
				    });
					SystemClock.sleep( 500 );
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toggleDrawer();
						}
					});
				}
			}.start();
			// Committed at once rather than after the thread ends, so the hint plays on one launch
			// only.
			prefs.edit().putBoolean( "first_run", false ).commit();
		}
	}
	
	@Override
	protected void onStart() 
	{
		gpservice = GooglePlayServicesUtil.isGooglePlayServicesAvailable( this );
		// A new adapter on each start makes the page count follow the current "map" value and
		// points the static fragmentAdapter, used by update and refresh, at the fragments being
		// shown.
		fragmentAdapter = new FragmentAdapter( getSupportFragmentManager() );       
		mViewPager.setAdapter( fragmentAdapter );
		
		EasyTracker.getInstance(this).activityStart( this );
		super.onStart();
	}

	@Override
	protected void onStop() 
	{
		EasyTracker.getInstance(this).activityStop( this );
		super.onStop();
	}
	
	private void setCity()
	{
		// Any stored id other than ID_ATHENS selects Thessaloniki.
		if( prefs.getInt( "city_id", Utils.ID_ATHENS ) == Utils.ID_ATHENS )
		{
			CITY_STR = Utils.STR_ATHENS;
			CITY_LOC = Utils.LOC_ATHENS;
		}
		else
		{
			CITY_STR = Utils.STR_THESSALONIKI;
			CITY_LOC = Utils.LOC_THESSALONIKI;
		}
	}
	
	private void prepareDrawer()
	{
		drawerView = (DrawerLayout)findViewById( R.id.drawer_view );
		drawerView.setDrawerShadow( R.drawable.drawer_shadow, Gravity.START );
		
		//prepare the drawer toggle
		getSupportActionBar().setDisplayHomeAsUpEnabled( true ); 
		getSupportActionBar().setHomeButtonEnabled( true );
		// The toggle sets the action bar title to settings while the drawer is open and back to
		// the app name when it closes.
		drawerToggle = new ActionBarDrawerToggle( this, drawerView, R.drawable.drawer, R.string.settings, R.string.app_name) 
		{
			@Override
			public void onDrawerOpened(View drawerView) 
			{
				getSupportActionBar().setTitle( R.string.settings ); 
				super.onDrawerOpened( Home.this.drawerView );
			}
			@Override
			public void onDrawerClosed(View drawerView) 
			{
				getSupportActionBar().setTitle( R.string.app_name );
				super.onDrawerClosed(drawerView);
			}
		};
		drawerView.setDrawerListener( drawerToggle );
		
		// Brings the drawer indicator in line with the drawer's current open or closed state.
		drawerToggle.syncState();
	}

	private void init()
	{
		mViewPager = (ViewPager)findViewById( R.id.pager );
		
		tvupdate = (TextView)findViewById( R.id.tvupdate );
		
		tvcity = (TextView)findViewById( R.id.tv_city );
		tvmap = (TextView)findViewById( R.id.tv_map );
		tvdata = (TextView)findViewById( R.id.tv_data );
		tvabout = (TextView)findViewById( R.id.tv_about );
		
		tvcity.setOnClickListener( this );
		
		tvmap.setOnClickListener( this );		
		// The label names the action a tap will take, so "mapoff" is shown while the map is on.
		if( prefs.getBoolean( "map", true ) )
			tvmap.setText( R.string.mapoff );
		else
			tvmap.setText( R.string.mapon );
		
		tvdata.setOnClickListener( this );
		tvabout.setOnClickListener( this );
	}
	
	//public method to be called from the traffic fragment asynctask
	public static void update( String upd, ArrayList<TrafficInfo> traffic )
	{
		// mf exists only when the adapter was built with the map on, so the same preference
		// decides whether roads are added.
		tvupdate.setText( res.getString( R.string.update ) + " " + upd );
		if( prefs.getBoolean( "map", true ) ) 
			fragmentAdapter.mf.addRoads( traffic );
		
	}
	
	/**
	 * Opens the panel with id draw if it is closed and closes it otherwise; the menu key, the
	 * settings item, the first-run hint and the drawer entries all call it.
	 */
	private void toggleDrawer()
	{
		View draw = findViewById( R.id.draw );
		if( drawerView.isDrawerOpen( draw ) )
			drawerView.closeDrawer( draw );
		else
			drawerView.openDrawer( draw );
	}
	
	/**
	 * Only flips the stored flag and the label; callers that need new pages rebuild the adapter
	 * themselves.
	 */
	private void toggleMap()
	{
		if( prefs.getBoolean( "map", true ) )
		{
			prefs.edit().putBoolean( "map", false ).commit();
			tvmap.setText( R.string.mapon );
		}
		else
		{
			prefs.edit().putBoolean( "map", true ).commit();
			tvmap.setText( R.string.mapoff );
		}
	}
	
	/**
	 * Stores the other city id, updates the static city values and shows a toast; a stored id
	 * other than ID_ATHENS switches to Athens.
	 */
	private void toggleCity()
	{
		if( prefs.getInt( "city_id", Utils.ID_ATHENS ) == Utils.ID_ATHENS )
		{
			prefs.edit().putInt( "city_id", Utils.ID_THESSALONIKI ).commit();
			
			CITY_STR = Utils.STR_THESSALONIKI;
			CITY_LOC = Utils.LOC_THESSALONIKI;
			Toast.makeText( this, R.string.thessaloniki, Toast.LENGTH_SHORT ).show();
		}
		else
		{
			prefs.edit().putInt( "city_id", Utils.ID_ATHENS ).commit();
			CITY_STR = Utils.STR_ATHENS;
			CITY_LOC = Utils.LOC_ATHENS;
			Toast.makeText( this, R.string.athens, Toast.LENGTH_SHORT ).show();
		}
	}
	
	@Override
	public void onClick( View v ) 
	{
		switch( v.getId() )
		{
			case R.id.tv_city:
				toggleCity();
				
				// A new adapter creates new pages, so the list fetches again for the new CITY_STR.
				fragmentAdapter = new FragmentAdapter( getSupportFragmentManager() );
				mViewPager.setAdapter( fragmentAdapter );
				toggleDrawer();				
				break;
			case R.id.tv_map:
				// Without Play services the setting stays as it is and only the error dialog
				// shows; the drawer closes in both cases.
				if( gpservice != ConnectionResult.SUCCESS )
					GooglePlayServicesUtil.getErrorDialog( gpservice, this, 1 ).show();
				else
				{
					toggleMap();
					fragmentAdapter = new FragmentAdapter( getSupportFragmentManager() );
					mViewPager.setAdapter( fragmentAdapter );
				}
				toggleDrawer();
				break;
			case R.id.tv_data:
				showInfoDialogue( R.string.about_data, R.string.about_data_details, null );
				break;
			case R.id.tv_about:
				// Only the developer entry passes a URL, which adds a website button to the
				// dialog.
				showInfoDialogue( R.string.about_dev, R.string.about_dev_details, "http://www.trafficapp.example" );
				break;
		}	
	}
	
	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event ) 
	{
		// The hardware menu key opens or closes the drawer and consumes the event.
		if( keyCode == KeyEvent.KEYCODE_MENU )
		{
			toggleDrawer();
			return true;
		}
		else
			return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) 
	{
		// Refresh goes to the list fragment, which starts its pull-to-refresh indicator; other
		// items, such as the home icon, go to the drawer toggle. The method returns true in every
		// case.
		if( item.getItemId() == R.id.settings )
			toggleDrawer();
		else if( item.getItemId() == R.id.refresh )
			fragmentAdapter.tf.refresh();
		else
			drawerToggle.onOptionsItemSelected( item );
		
	    return true;
	}

	//required tab listener
	@Override
	public void onTabReselected( ActionBar.Tab tab, FragmentTransaction transaction ) {}
	@Override
	public void onTabSelected( ActionBar.Tab tab, FragmentTransaction transaction ) 
	{
		// Keeps the pager on the same position as the tab just chosen.
		mViewPager.setCurrentItem( tab.getPosition() );	
	}
	@Override
	public void onTabUnselected( ActionBar.Tab tab, FragmentTransaction transaction ) {}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) 
	{
        getMenuInflater().inflate( R.menu.main_menu, menu );
        return true;
    }

	/**
	 * Page 0 is always the list. Page 1, the map, exists only if "map" was on when the adapter was
	 * built. Both fragments are created up front and kept in fields so Home can call tf and mf
	 * directly; once the pager shows a page, its field holds the fragment shown.
	 */
	private static class FragmentAdapter extends FragmentStatePagerAdapter 
	{        	
        private TrafficFragment tf;
        private MapFragment mf;
        /**
         * Either 1 or 2, fixed when the adapter is built.
         */
        private int cnt;
		
        public FragmentAdapter( FragmentManager fm ) 
        { 	
        	super( fm );
        	if( prefs.getBoolean( "map", true ) )
        	{
        		cnt = 2;
        		mf = new MapFragment();
        	}
        	else
        		cnt = 1;
        	tf = new TrafficFragment();
        }
		@Override
		public Fragment getItem( int i ) 
		{
			// Returns the fragments made in the constructor rather than new ones, so tf and mf
			// start out as the pages shown.
			if( i == 0 )
				return tf;
			else if( i == 1 )
				return mf;
			else
				return null;
		}
		@Override
		public Object instantiateItem( ViewGroup container, int i )
		{
			// After a restart the pager shows the fragments it kept, not those of getItem, so tf
			// and mf follow what it shows.
			Fragment f = (Fragment)super.instantiateItem( container, i );
			// The casts rely on page 0 being the list and on any other page being the map.
			if( i == 0 )
				tf = (TrafficFragment)f;
			else
				mf = (MapFragment)f;
			return f;
		}
		@Override
		public int getCount() 
		{
			return cnt;
		}
		
		@Override
		public CharSequence getPageTitle( int position ) 
		{
			if( position == 0 )
				return res.getString( R.string.tab_info );
			else if( position == 1 )
				return res.getString( R.string.tab_map );
			else
				return "";
        }
    }
	
	/**
	 * The neutral OK button only dismisses; a non-null url adds a positive button that opens it
	 * with ACTION_VIEW.
	 */
	private void showInfoDialogue( int title, int message, final String url )
	{
    	final AlertDialog alertDialog = new AlertDialog.Builder( this ).create();
    	alertDialog.setTitle( res.getString( title ) );
    	alertDialog.setMessage( res.getString( message ) );
		alertDialog.setIcon( R.drawable.t_alert );
		alertDialog.setButton( DialogInterface.BUTTON_NEUTRAL, res.getString( R.string.ok ),
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick( DialogInterface dialog, int which ) 
			{
				alertDialog.dismiss();
			}
		});
		
		if( url != null )
			alertDialog.setButton( DialogInterface.BUTTON_POSITIVE, res.getString( R.string.website ),
				new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick( DialogInterface dialog, int which ) 
					{
						// Home.this is needed because this refers to the listener inside the
						// anonymous class.
						Home.this.startActivity( new Intent( Intent.ACTION_VIEW , Uri.parse( url ) ) );
					}
				});
		alertDialog.show();
	}
}
