package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Replacement for ActionBar-PullToRefresh, which no registry serves: the support library's
 * SwipeRefreshLayout shows the spinner and takes the pull.
 */
public class PullToRefreshLayout extends SwipeRefreshLayout
{
	public PullToRefreshLayout( Context context )
	{
		super( context );
	}

	public void setRefreshComplete()
	{
		setRefreshing( false );
	}
}
