package unnamed;

/** Test failure (JMUnit's assertion-failure exception). */
public final class AppException extends Exception {

    public AppException() {
        super();
    }

    public AppException(String message) {
        super(message);
    }
}
