package geo.piskas.trafficgr;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
