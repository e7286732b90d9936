/*
 * Drives Home under Robolectric through what a user does and checks the list, label, dialogs,
 * drawer, map and tracker log that result. Before each test serve gives the feed a fresh temporary
 * folder, points the trafficgr.feed property at the FeedServer's address and marks the first run
 * as done; stop shuts the server after it. A test writes traffic-CITY.xml files with write and
 * road, starts Home with start, then polls with await, whose settle steps run the main looper and
 * the drawer's slide. The map and pager helpers read Home's views and pages, so they hold only
 * after a start.
 */
package geo.piskas.trafficgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.NoSuchElementException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import example.trafficapp.FeedServer;

/** What users do with Home, each started as a user starts it, its feed served by the feed stand-in from a folder of the test's own. */
@RunWith( RobolectricTestRunner.class )
public class HomeTest
{
	/**
	 * Per-test folder that the feed serves; write puts each city's file here, so no test sees
	 * another's roads.
	 */
	private Path dir;
	/**
	 * Started in serve and stopped in stop; its requests counter lets a test count how many
	 * fetches Home made.
	 */
	private FeedServer feed;
	private ActivityController<Home> controller;
	/**
	 * Re-read after controller.recreate, because the rebuilt activity is a new object and the old
	 * one's views are gone.
	 */
	private Home home;

	@Before
	public void serve() throws Exception
	{
		dir = Files.createTempDirectory( "feed" );
		feed = new FeedServer( dir, "YOUR_USERNAME:YOUR_PASSWORD" );
		// Set before any Home is built, so every start in the test fetches from this server's
		// port.
		System.setProperty( "trafficgr.feed", feed.url() );
		// first_run false keeps the drawer from opening by itself at start; the first-run test
		// clears the preferences to bring it back.
		prefs().edit().putBoolean( "first_run", false ).commit();
	}

	@After
	public void stop()
	{
		feed.stop();
	}

	private static SharedPreferences prefs()
	{
		// The same default preferences the projection test hands to Home.prefs, so a value written
		// here is one TrafficInfo reads.
		return PreferenceManager.getDefaultSharedPreferences( RuntimeEnvironment.getApplication() );
	}

	private static String road( Object status, String name, String alert, String lnglat )
	{
		// Values go in unescaped, and status is an Object so a test can pass a number or a
		// non-number such as "x"; road(4, "Busy", "Crash", "") gives <road
		// status='4'><name>Busy</name><alert>Crash</alert><lnglat></lnglat></road>.
		return "<road status='" + status + "'><name>" + name + "</name><alert>" + alert + "</alert><lnglat>" + lnglat + "</lnglat></road>";
	}

	private void write( String city, String updated, String... roads ) throws Exception
	{
		// FeedServer answers only names matching traffic-[a-z]+\.xml, so a city string with other
		// characters would get a 404; updated reaches the label, e.g. "10:00" shows as "Updated:
		// 10:00".
		Files.write( dir.resolve( "traffic-" + city + ".xml" ), ("<traffic updated='" + updated + "'>" + String.join( "", roads ) + "</traffic>").getBytes( StandardCharsets.UTF_8 ) );
	}

	static void playServices()
	{
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// With this package installed GooglePlayServicesUtil reports SUCCESS; without it Home
		// shows the "Google Play services" dialog and keeps a single page.
		shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).installPackage( gms );
	}

	/** Lets the main looper, the fetch and the drawer run until done holds, for 10 s at most. */
	static void await( BooleanSupplier done ) throws InterruptedException
	{
		// The condition is checked before each settle, so a condition already true costs no step;
		// after 10000 ms of wall time the loop stops and the assert fails the test.
		for( long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; )
			settle();
		assertTrue( done.getAsBoolean() );
	}

	static void settle() throws InterruptedException
	{
		// The real sleep lets work outside the main looper progress, while idleFor moves the
		// looper clock 20 ms so messages due by then run.
		Thread.sleep( 5 );
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 20 ) );
		((DrawerLayout)Home.act.findViewById( R.id.drawer_view )).computeScroll();
	}

	/** Starts Home; with wait, until the list is filled. */
	private void start( boolean wait ) throws InterruptedException
	{
		controller = Robolectric.buildActivity( Home.class ).setup();
		// Robolectric's setup has already run create, start and resume, so the views read below
		// exist.
		home = controller.get();
		if( wait )
			await( () -> list().getAdapter() != null );
	}

	private ListView list()
	{
		return (ListView)home.findViewById( android.R.id.list );
	}

	private String first()
	{
		// Assumes the adapter is set and has at least one row.
		return ((TrafficInfo)list().getAdapter().getItem( 0 )).getName();
	}

	private String text( int id )
	{
		return ((TextView)home.findViewById( id )).getText().toString();
	}

	private void click( int id )
	{
		home.findViewById( id ).performClick();
	}

	private static String title( AlertDialog dialog )
	{
		return shadowOf( dialog ).getTitle().toString();
	}

	private boolean drawerOpen()
	{
		return ((DrawerLayout)home.findViewById( R.id.drawer_view )).isDrawerOpen( home.findViewById( R.id.draw ) );
	}

	private FragmentStatePagerAdapter pages()
	{
		return (FragmentStatePagerAdapter)((ViewPager)home.findViewById( R.id.pager )).getAdapter();
	}

	private GoogleMap map()
	{
		// Page 1 exists only while the map is on, so this holds only after the map item or a first
		// run with Play services has added it.
		return ((MapFragment)pages().getItem( 1 )).getMap();
	}

	/** SystemClock.sleep that waits until the test lets it go on, so that the first run's drawer steps come apart. */
	@Implements( SystemClock.class )
	public static class GatedSleep extends ShadowPausedSystemClock
	{
		/**
		 * No permits at first, so every SystemClock.sleep blocks until the test releases one; the
		 * 10 s limit keeps a missing release from hanging the test.
		 */
		static final Semaphore gate = new Semaphore( 0 );

		@Implementation
		protected static void sleep( long ms )
		{
			// The shadowed method cannot throw a checked exception, so an interrupt comes out
			// wrapped.
			try { gate.tryAcquire( 10, TimeUnit.SECONDS ); } catch( InterruptedException e ) { throw new RuntimeException( e ); }
		}
	}

	@Test
	@Config( shadows = GatedSleep.class )
	public void startShowsPagesAndLabelAndOpensTheDrawerOnceOnFirstRun() throws Exception
	{
		prefs().edit().clear().commit();
		playServices();
		write( Utils.STR_ATHENS, "10:00" );
		start( true );
		// The first release ends the sleep before the drawer opens, the second the one before it
		// closes, so each state can be seen on its own.
		GatedSleep.gate.release();
		await( this::drawerOpen );
		GatedSleep.gate.release();
		await( () -> !drawerOpen() );
		assertEquals( 2, pages().getCount() );
		assertEquals( "Traffic", pages().getPageTitle( 0 ) );
		assertEquals( "Map", pages().getPageTitle( 1 ) );
		assertEquals( "Updated: 10:00", text( R.id.tvupdate ) );
	}

	@Test
	public void listShowsEachRoadWithItsStatusImageAndColour() throws Exception
	{
		// Statuses 1 to 4 pair in order with t_light/s1, t_medium/s2, t_heavy/s3 and t_urgent/s4
		// below.
		write( Utils.STR_ATHENS, "1", road( 1, "Light", "", "" ), road( 2, "Medium", "", "" ), road( 3, "Heavy", "", "" ), road( 4, "Urgent", "", "" ) );
		start( true );
		int[] images = { R.drawable.t_light, R.drawable.t_medium, R.drawable.t_heavy, R.drawable.t_urgent };
		int[] colours = { R.color.s1, R.color.s2, R.color.s3, R.color.s4 };
		String[] names = { "Light", "Medium", "Heavy", "Urgent" };
		assertEquals( 4, list().getAdapter().getCount() );
		for( int i = 0; i < 4; i++ )
		{
			// A null row makes the adapter inflate a fresh row rather than reuse one.
			View row = list().getAdapter().getView( i, null, list() );
			TextView name = (TextView)row.findViewById( R.id.name );
			assertEquals( names[ i ], name.getText().toString() );
			assertEquals( home.getResources().getColor( colours[ i ] ), name.getCurrentTextColor() );
			assertEquals( images[ i ], shadowOf( ((ImageView)row.findViewById( R.id.status )).getDrawable() ).getCreatedFromResId() );
		}
	}

	@Test
	public void rowWithAlertOpensInfoAndRowWithoutOpensNothing() throws Exception
	{
		write( Utils.STR_ATHENS, "1", road( 1, "Quiet", "", "" ), road( 4, "Busy", "Crash", "" ) );
		start( true );
		// Position 1 is "Busy", whose alert "Crash" becomes the message; row 0 has an empty alert,
		// so the latest dialog stays the same object.
		list().performItemClick( null, 1, 1 );
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( "Info", title( info ) );
		assertEquals( "Crash", shadowOf( info ).getMessage().toString() );
		list().performItemClick( null, 0, 0 );
		assertSame( info, ShadowAlertDialog.getLatestAlertDialog() );
	}

	@Test
	public void pullAndRefreshItemFetchAgainOneAtATimeAndOfflineStopsTheSpinner() throws Exception
	{
		write( Utils.STR_ATHENS, "1", road( 1, "Old", "", "" ) );
		start( true );
		write( Utils.STR_ATHENS, "2", road( 1, "Pulled", "", "" ) );
		View ptr = (View)list().getParent().getParent().getParent();
		long t = SystemClock.uptimeMillis();
		// One drag at x 50: DOWN at y 0, MOVEs at 20 through 380, UP at 400, 21 events all stamped
		// with time t.
		for( int y = 0; y <= 400; y += 20 )
			ptr.dispatchTouchEvent( MotionEvent.obtain( t, t, y == 0 ? MotionEvent.ACTION_DOWN : y == 400 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 50, y, 0 ) );
		await( () -> first().equals( "Pulled" ) );

		write( Utils.STR_ATHENS, "3", road( 1, "Refreshed", "", "" ) );
		// Two refresh items in a row are expected to make one request, the second arriving while
		// the first fetch is still running.
		int requests = feed.requests.get();
		home.onOptionsItemSelected( new RoboMenuItem( R.id.refresh ) );
		home.onOptionsItemSelected( new RoboMenuItem( R.id.refresh ) );
		await( () -> first().equals( "Refreshed" ) );
		assertEquals( requests + 1, feed.requests.get() );

		// With no active network a refresh shows "Internet problem"; after start its OK leaves
		// Home running, and the next refresh shows a new dialog, not the old one.
		shadowOf( (ConnectivityManager)home.getSystemService( Context.CONNECTIVITY_SERVICE ) ).setActiveNetworkInfo( null );
		home.onOptionsItemSelected( new RoboMenuItem( R.id.refresh ) );
		AlertDialog problem = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( "Internet problem", title( problem ) );
		problem.getButton( AlertDialog.BUTTON_NEUTRAL ).performClick();
		settle();
		assertFalse( home.isFinishing() );
		home.onOptionsItemSelected( new RoboMenuItem( R.id.refresh ) );
		assertNotSame( problem, ShadowAlertDialog.getLatestAlertDialog() );
	}

	@Test
	public void noDataAtStartShowsADialogWhoseOkClosesHome() throws Exception
	{
		playServices();
		// Every try refused (no file), a feed that can't be read (a status that is no number), offline.
		for( int i = 0; i < 3; i++ )
		{
			if( i == 1 )
				write( Utils.STR_ATHENS, "1", road( "x", "Road", "", "" ) );
			if( i == 2 )
				shadowOf( (ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService( Context.CONNECTIVITY_SERVICE ) ).setActiveNetworkInfo( null );
			// Kept so await waits for a dialog from this start, not one left by the loop's earlier
			// turn.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			start( false );
			await( () -> ShadowAlertDialog.getLatestAlertDialog() != before );
			AlertDialog problem = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals( "Internet problem", title( problem ) );
			// Not cancelable, so the neutral button, which finishes Home, is the only way out.
			assertFalse( shadowOf( problem ).isCancelable() );
			problem.getButton( AlertDialog.BUTTON_NEUTRAL ).performClick();
			settle();
			assertTrue( home.isFinishing() );
		}
	}

	@Test
	public void cityItemSwitchesTheCityAndALaterStartKeepsIt() throws Exception
	{
		write( Utils.STR_ATHENS, "1", road( 1, "Athens road", "", "" ) );
		write( Utils.STR_THESSALONIKI, "2", road( 1, "Thessaloniki road", "", "" ) );
		start( true );
		// The menu key opens the drawer; the city item then shows the new city's name in a toast
		// and loads its feed.
		home.onKeyUp( KeyEvent.KEYCODE_MENU, null );
		await( this::drawerOpen );
		click( R.id.tv_city );
		assertEquals( "Thessaloniki", ShadowToast.getTextOfLatestToast() );
		await( () -> list().getAdapter() != null && first().equals( "Thessaloniki road" ) && !drawerOpen() );
		assertEquals( "Updated: 2", text( R.id.tvupdate ) );
		// A later start with the same preferences shows Thessaloniki's road, so the city choice
		// has been stored.
		start( true );
		assertEquals( "Thessaloniki road", first() );
	}

	@Test
	public void mapItemSwitchesThePageOnlyWithPlayServices() throws Exception
	{
		write( Utils.STR_ATHENS, "1" );
		start( true );
		// Without Play services the error dialog comes at start, and the map item brings another
		// while the pager keeps one page.
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( "Google Play services", title( error ) );
		assertEquals( 1, pages().getCount() );
		click( R.id.tv_map );
		assertNotSame( error, ShadowAlertDialog.getLatestAlertDialog() );
		assertEquals( 1, pages().getCount() );

		playServices();
		start( true );
		assertEquals( "Map on", text( R.id.tv_map ) );
		click( R.id.tv_map );
		assertEquals( 2, pages().getCount() );
		assertEquals( "Map off", text( R.id.tv_map ) );
		click( R.id.tv_map );
		assertEquals( 1, pages().getCount() );
	}

	@Test
	public void mapCentresOnTheCityAndDrawsEachRoad() throws Exception
	{
		playServices();
		// "Alerted" gives a black line then its s3p line and a marker; "Plain" gives black then
		// s1p but no marker, its alert being empty; "Pointless" has no points and adds neither, so
		// 4 lines and 1 marker result.
		write( Utils.STR_ATHENS, "1", road( 3, "Alerted", "Closed", "23.1,37.1 23.2,37.2 23.3,37.3" ),
				road( 1, "Plain", "", "23.5,37.5 23.6,37.6" ), road( 4, "Pointless", "Shut", "" ) );
		write( Utils.STR_THESSALONIKI, "2", road( 2, "North", "", "22.9,40.6 22.95,40.65" ) );
		start( true );
		// assertSame: the camera holds the very Utils.LOC_ATHENS object, not merely equal
		// coordinates.
		assertSame( Utils.LOC_ATHENS, map().getCameraTarget() );
		int[] colours = { Color.BLACK, home.getResources().getColor( R.color.s3p ), Color.BLACK, home.getResources().getColor( R.color.s1p ) };
		assertEquals( 4, map().getPolylines().size() );
		for( int i = 0; i < 4; i++ )
			assertEquals( colours[ i ], map().getPolylines().get( i ).getColor() );
		assertEquals( 3, map().getPolylines().get( 1 ).getPoints().size() );
		assertEquals( 1, map().getMarkers().size() );
		MarkerOptions marker = map().getMarkers().get( 0 );
		assertEquals( "Alerted", marker.getTitle() );
		assertEquals( "Closed", marker.getSnippet() );
		// The marker sits on the middle point of three, 23.2,37.2, whose latitude is the second
		// number.
		assertEquals( 37.2, marker.getPosition().latitude, 0 );

		click( R.id.tv_city );
		// Switching city clears the map and redraws it: one road gives two lines, and no alert
		// gives no marker.
		await( () -> map().getPolylines().size() == 2 );
		assertSame( Utils.LOC_THESSALONIKI, map().getCameraTarget() );
		assertEquals( 0, map().getMarkers().size() );
		write( Utils.STR_THESSALONIKI, "3", road( 2, "North", "", "22.9,40.6 22.95,40.65" ) );
		home.onOptionsItemSelected( new RoboMenuItem( R.id.refresh ) );
		await( () -> text( R.id.tvupdate ).equals( "Updated: 3" ) );
		assertEquals( 2, map().getPolylines().size() );

		// Rotated: the pager shows the pages it kept, and the map and the refresh item reach them.
		controller.recreate();
		home = controller.get();
		await( () -> text( R.id.tvupdate ).equals( "Updated: 3" ) );
		// The map page kept across recreation is still added, and it keeps its drawn lines.
		assertTrue( pages().getItem( 1 ).isAdded() );
		assertEquals( 2, map().getPolylines().size() );
		write( Utils.STR_THESSALONIKI, "4", road( 1, "South", "", "" ) );
		home.onOptionsItemSelected( new RoboMenuItem( R.id.refresh ) );
		await( () -> first().equals( "South" ) );
	}

	@Test
	public void roadPointsAreLongitudeFirstAndTheMarkerSitsOnTheMiddleOne()
	{
		Home.res = RuntimeEnvironment.getApplication().getResources();
		Home.prefs = prefs();
		// Numbers are read in pairs whatever separates them, so "1,10 2,20,3,30 4,40" makes four
		// points, longitude first: the first is latitude 10, longitude 1.
		TrafficInfo four = new TrafficInfo( "Four", 2, "Slow", "1,10 2,20,3,30 4,40" );
		assertEquals( 4, four.getPathBg().getPoints().size() );
		assertEquals( 10, four.getPath().getPoints().get( 0 ).latitude, 0 );
		assertEquals( 1, four.getPath().getPoints().get( 0 ).longitude, 0 );
		// With four points the marker takes index 2, latitude 30; with one point it takes index 0,
		// latitude 10; with none there is no marker.
		assertEquals( 30, four.getMarker().getPosition().latitude, 0 );
		assertEquals( 10, new TrafficInfo( "One", 2, "Slow", "1,10" ).getMarker().getPosition().latitude, 0 );
		assertFalse( new TrafficInfo( "None", 2, "Slow", "" ).hasMarker() );
		try
		{
			// "1,10 2" leaves an odd number, so reading a third pair throws
			// NoSuchElementException.
			new TrafficInfo( "Odd", 2, "", "1,10 2" );
			fail();
		}
		catch( NoSuchElementException e ) {}
		// With the map preference off a road builds no path.
		prefs().edit().putBoolean( "map", false ).commit();
		assertFalse( new TrafficInfo( "Off", 2, "Slow", "1,10" ).hasPath() );
	}

	@Test
	public void aboutItemsShowTheirDialogsAndTheWebsiteButtonOpensTheSite() throws Exception
	{
		write( Utils.STR_ATHENS, "1" );
		start( true );
		click( R.id.tv_data );
		AlertDialog data = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( "About the data", title( data ) );
		// The data dialog hides its positive button; the developer dialog's positive button opens
		// the site.
		assertEquals( View.GONE, data.getButton( AlertDialog.BUTTON_POSITIVE ).getVisibility() );
		click( R.id.tv_about );
		AlertDialog dev = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( "About the developer", title( dev ) );
		assertEquals( "OK", dev.getButton( AlertDialog.BUTTON_NEUTRAL ).getText().toString() );
		dev.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		settle();
		Intent site = shadowOf( home ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, site.getAction() );
		assertEquals( "http://www.trafficapp.example", site.getDataString() );
	}

	@Test
	public void menuKeySettingsItemAndHomeIconToggleTheDrawer() throws Exception
	{
		write( Utils.STR_ATHENS, "1" );
		start( true );
		home.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU ) );
		await( this::drawerOpen );
		// The bar title follows the drawer: "Settings" while open, "Traffic GR" once the settings
		// item has closed it.
		assertEquals( "Settings", home.getSupportActionBar().getTitle() );
		home.onOptionsItemSelected( new RoboMenuItem( R.id.settings ) );
		await( () -> !drawerOpen() );
		assertEquals( "Traffic GR", home.getSupportActionBar().getTitle() );
		home.onOptionsItemSelected( new RoboMenuItem( android.R.id.home ) );
		await( this::drawerOpen );
	}

	@Test
	public void reportsStartAndStopToTheTracker() throws Exception
	{
		write( Utils.STR_ATHENS, "1" );
		start( true );
		// Pausing then stopping makes the tracker's second log entry; the first came from start.
		controller.pause().stop();
		assertEquals( "activityStart Home", ShadowLog.getLogsForTag( "EasyTracker" ).get( 0 ).msg );
		assertEquals( "activityStop Home", ShadowLog.getLogsForTag( "EasyTracker" ).get( 1 ).msg );
	}
}
