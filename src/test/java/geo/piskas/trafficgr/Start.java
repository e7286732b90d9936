package geo.piskas.trafficgr;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import example.trafficapp.FeedServer;

/**
 * The start: Home opened under Robolectric (the host) on a device with Play services, its feed
 * read from the feed stand-in on 127.0.0.1, serving the folder -Dfeed.dir (stubs/feed unless
 * given). It prints what the screen shows once the feed has arrived.
 */
@RunWith( RobolectricTestRunner.class )
public class Start
{
	@Test
	public void start() throws Exception
	{
		FeedServer feed = new FeedServer( Paths.get( System.getProperty( "feed.dir", "stubs/feed" ) ), "YOUR_USERNAME:YOUR_PASSWORD" );
		System.setProperty( "trafficgr.feed", feed.url() );
		HomeTest.playServices();
		Home home = Robolectric.setupActivity( Home.class );
		ListView list = (ListView)home.findViewById( android.R.id.list );
		HomeTest.await( () -> list.getAdapter() != null );
		System.out.println( ((TextView)home.findViewById( R.id.tvupdate )).getText() );
		for( int i = 0; i < list.getAdapter().getCount(); i++ )
		{
			View row = list.getAdapter().getView( i, null, list );
			TextView name = (TextView)row.findViewById( R.id.name );
			int image = shadowOf( ((ImageView)row.findViewById( R.id.status )).getDrawable() ).getCreatedFromResId();
			System.out.printf( "%s | %s | #%06X%n", name.getText(), home.getResources().getResourceEntryName( image ), name.getCurrentTextColor() & 0xFFFFFF );
		}
		feed.stop();
	}
}
