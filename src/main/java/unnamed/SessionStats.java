package unnamed;

public final class SessionStats {

	private static int byteCount;
	private static boolean active;
	private static int requestCount;
	private static int retryCount;
	private static int errorCount;
	private static int timeoutCount;
	private static long elapsedMillis;
	private static long startMillis;

	public static boolean isActive() {
		return active;
	}

	public static int getRequestCount() {
		return requestCount;
	}

	public static int getByteCount() {
		return byteCount;
	}

	public static int getRetryCount() {
		return retryCount;
	}

	public static int getErrorCount() {
		return errorCount;
	}

	public static int getTimeoutCount() {
		return timeoutCount;
	}

	public static long getElapsedMillis() {
		return elapsedMillis;
	}

	public static void recordTimeout() {
		timeoutCount++;
		active= false;
	}
	public static void addBytes(int bytes) {
		byteCount += bytes;
	}

	public static void recordError() {
		errorCount++;
		active= false;
	}

	public static void recordRequest() {
		requestCount++;
	}

	public static void recordRetry() {
		retryCount++;
	}

	public static void updateElapsed() {
		long now= System.currentTimeMillis();
		elapsedMillis= now - startMillis;
	}

	public static void start() {
		active= true;
		startMillis= System.currentTimeMillis();
		errorCount= 0;
		retryCount= 0;
		timeoutCount= 0;
		requestCount= 0;
	}
}
