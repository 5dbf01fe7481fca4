/*
 * Static counters for one test session: start clears the run, pass, fail and error counts and
 * marks the session passing, any recordFailure or recordError marks it failing, and updateElapsed
 * measures time since start.
 */
package unnamed;

public final class SessionStats {

	/**
	 * Not cleared by start, so addTests totals build up across sessions.
	 */
	private static int totalCount;
	private static boolean passing;
	private static int runCount;
	private static int passCount;
	private static int failCount;
	private static int errorCount;
	private static long elapsedMillis;
	private static long startMillis;

	public static boolean isPassing() {
		return passing;
	}

	public static int getRunCount() {
		return runCount;
	}

	public static int getTotalCount() {
		return totalCount;
	}

	public static int getPassCount() {
		return passCount;
	}

	public static int getFailCount() {
		return failCount;
	}

	public static int getErrorCount() {
		return errorCount;
	}

	public static long getElapsedMillis() {
		return elapsedMillis;
	}

	public static void recordError() {
		errorCount++;
		passing= false;
	}
	public static void addTests(int count) {
		totalCount += count;
	}

	public static void recordFailure() {
		failCount++;
		passing= false;
	}

	public static void recordRun() {
		runCount++;
	}

	public static void recordPass() {
		passCount++;
	}

	/**
	 * Meant to follow start; before it, startMillis is 0 and the result is the raw clock value.
	 */
	public static void updateElapsed() {
		long now= System.currentTimeMillis();
		elapsedMillis= now - startMillis;
	}

	public static void start() {
		passing= true;
		startMillis= System.currentTimeMillis();
		failCount= 0;
		passCount= 0;
		errorCount= 0;
		runCount= 0;
	}
}
