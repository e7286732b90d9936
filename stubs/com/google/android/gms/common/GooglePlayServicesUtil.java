package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Google Play services (a device service, not rebuilt here): the services count as
 * present when the device has the package com.google.android.gms installed.
 */
public final class GooglePlayServicesUtil
{
	public static int isGooglePlayServicesAvailable( Context context )
	{
		try
		{
			context.getPackageManager().getPackageInfo( "com.google.android.gms", 0 );
			return ConnectionResult.SUCCESS;
		}
		catch( PackageManager.NameNotFoundException e )
		{
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static Dialog getErrorDialog( int errorCode, Activity activity, int requestCode )
	{
		return new AlertDialog.Builder( activity ).setTitle( "Google Play services" )
				.setMessage( "Google Play services are missing from this device." ).create();
	}
}
