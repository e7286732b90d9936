package com.google.android.gms.common;

/** Stand-in for Google Play services (a device service, not rebuilt here): the result codes the app reads. */
public final class ConnectionResult
{
	public static final int SUCCESS = 0, SERVICE_MISSING = 1;
}
