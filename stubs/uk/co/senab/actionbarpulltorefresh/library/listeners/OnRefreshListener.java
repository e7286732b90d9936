package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/** Replacement for ActionBar-PullToRefresh, which no registry serves: told when a view is pulled down. */
public interface OnRefreshListener
{
	void onRefreshStarted( View view );
}
