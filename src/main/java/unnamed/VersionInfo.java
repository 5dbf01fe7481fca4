/*
 * Returns one fixed version string and keeps no state.
 */
package unnamed;

public final class VersionInfo {
    public static String getVersion() {
        return "JMUnit 1.0";
    }
}
