// Stand-in for JMUnit 1.x (cldc10) Assertion: static asserts under their obfuscated (a/b) and plain names; a failure throws unnamed.AppException.
package jmunit.framework.cldc10;

import unnamed.AppException;

public abstract class Assertion {

    /** fail */
    public static void a(String message) throws AppException {
        throw new AppException(message);
    }

    /** assertTrue */
    public static void a(String message, boolean condition) throws AppException {
        if (!condition) {
            a(message);
        }
    }

    public static void a(boolean condition) throws AppException { a(null, condition); }

    /** assertFalse */
    public static void b(String message, boolean condition) throws AppException { a(message, !condition); }

    public static void b(boolean condition) throws AppException { a(null, !condition); }

    /** assertNull, assertNotNull */
    public static void a(String message, Object object) throws AppException { a(message, object == null); }

    public static void b(String message, Object object) throws AppException { a(message, object != null); }

    /** assertEquals (int widens to long) */
    public static void a(String message, Object expected, Object actual) throws AppException {
        if (expected == null ? actual != null : !expected.equals(actual)) {
            a((message == null ? "" : message + " ") + "expected:<" + expected + "> but was:<" + actual + ">");
        }
    }

    public static void a(String message, long expected, long actual) throws AppException {
        if (expected != actual) {
            a(message, new Long(expected), new Long(actual));
        }
    }

    public static void a(String expected, String actual) throws AppException { a(null, expected, actual); }

    public static void a(Object expected, Object actual) throws AppException { a(null, expected, actual); }

    public static void a(long expected, long actual) throws AppException { a(null, expected, actual); }

    /** assertNotEquals */
    public static void b(String message, long unexpected, long actual) throws AppException {
        a(message + " unexpected:<" + actual + ">", unexpected != actual);
    }

    /** assertSame, or equal */
    public static void b(String message, Object expected, Object actual) throws AppException {
        // Distinct objects that are equal pass here, while JMUnit's assertSame fails on them.
        if (expected != actual) {
            a(message, expected, actual);
        }
    }

    public static void fail(String message) throws AppException { a(message); }

    public static void assertTrue(boolean condition) throws AppException { a(null, condition); }

    public static void assertTrue(String message, boolean condition) throws AppException { a(message, condition); }

    public static void assertFalse(String message, boolean condition) throws AppException { b(message, condition); }

    public static void assertEquals(long expected, long actual) throws AppException { a(null, expected, actual); }

    public static void assertEquals(Object expected, Object actual) throws AppException { a(null, expected, actual); }

    public static void assertEquals(String message, long expected, long actual) throws AppException { a(message, expected, actual); }

    public static void assertEquals(String message, Object expected, Object actual) throws AppException { a(message, expected, actual); }
}
