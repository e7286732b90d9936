package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/** Stand-in for Google Analytics v3 (an analytics service, not rebuilt here): it reports each call to the log. */
public class EasyTracker
{
	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance( Context context )
	{
		return INSTANCE;
	}

	public void activityStart( Activity activity )
	{
		Log.i( "EasyTracker", "activityStart " + activity.getClass().getSimpleName() );
	}

	public void activityStop( Activity activity )
	{
		Log.i( "EasyTracker", "activityStop " + activity.getClass().getSimpleName() );
	}
}
