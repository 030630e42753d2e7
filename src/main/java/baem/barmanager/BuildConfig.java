package baem.barmanager;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
