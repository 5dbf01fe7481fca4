/*
 * Callback that screens use to report an integer result code and an optional payload.
 */
package unnamed;

public interface ResultListener {
    void onResult(int type, Object res);
}
