package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Replacement for ActionBar-PullToRefresh, which no registry serves: setup moves the children of
 * a view group into the pull-to-refresh layout, which then takes a pull on the first pullable
 * view while none of them can scroll up.
 */
public class ActionBarPullToRefresh
{
	public static SetupWizard from( Activity activity )
	{
		return new SetupWizard();
	}

	public static class SetupWizard
	{
		private ViewGroup group;
		private View[] pullable;
		private OnRefreshListener listener;

		public SetupWizard insertLayoutInto( ViewGroup group )
		{
			this.group = group;
			return this;
		}

		public SetupWizard theseChildrenArePullable( View... views )
		{
			pullable = views;
			return this;
		}

		public SetupWizard listener( OnRefreshListener listener )
		{
			this.listener = listener;
			return this;
		}

		public void setup( PullToRefreshLayout ptr )
		{
			// SwipeRefreshLayout takes a single child, so the group's children move into a frame.
			FrameLayout content = new FrameLayout( group.getContext() );
			while( group.getChildCount() > 0 )
			{
				View child = group.getChildAt( 0 );
				group.removeViewAt( 0 );
				content.addView( child );
			}
			ptr.addView( content );
			group.addView( ptr, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );

			ptr.setOnChildScrollUpCallback( new SwipeRefreshLayout.OnChildScrollUpCallback() {
				@Override
				public boolean canChildScrollUp( SwipeRefreshLayout parent, View child )
				{
					for( View v : pullable )
						if( v != null && v.isShown() && v.canScrollVertically( -1 ) )
							return true;
					return false;
				}
			});
			ptr.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh()
				{
					listener.onRefreshStarted( pullable[ 0 ] );
				}
			});
		}
	}
}
