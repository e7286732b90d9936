package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;

/**
 * Replacement for ActionBar-PullToRefresh, which no registry serves: the support library's
 * SwipeRefreshLayout shows the spinner and takes the pull. Its listener is told as soon as a pull
 * starts a refresh, not when the spinner's animation ends, which a host that draws nothing never
 * reaches.
 */
public class PullToRefreshLayout extends SwipeRefreshLayout
{
	private OnRefreshListener listener;

	public PullToRefreshLayout( Context context )
	{
		super( context );
	}

	@Override
	public void setOnRefreshListener( OnRefreshListener listener )
	{
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent( MotionEvent ev )
	{
		boolean refreshing = isRefreshing();
		boolean handled = super.onTouchEvent( ev );
		if( !refreshing && isRefreshing() && listener != null )
			listener.onRefresh();
		return handled;
	}

	public void setRefreshComplete()
	{
		setRefreshing( false );
	}
}
