/* Stand-in for the crash-reporting service (not rebuilt): it sends nothing and keeps its state in memory. */
package unnamed;

public final class CrashReporting {

	private static final CrashReporting INSTANCE = new CrashReporting();

	public final Core core = new Core();
	public boolean collectionEnabled;

	public static CrashReporting getInstance() { return INSTANCE; }

	public void setCollectionEnabled(boolean enabled) { collectionEnabled = enabled; }

	public static final class Core { public final Controller controller = new Controller(); }

	public static final class Controller { public final Result unsentReports = new Result(); }

	public static final class Result {
		public Boolean result;

		public synchronized boolean trySetResult(Boolean value) {
			if (result != null) return false;
			result = value;
			return true;
		}
	}
}
