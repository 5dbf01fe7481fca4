/*
 * Logs each command code and its argument as one info line, such as Command=67,arg=true.
 */
package unnamed;

public final class LogCommandHandler implements ResultListener {

    public final void onResult(int command, Object arg) {
        Log.info(new StringBuffer("Command=").append(command).append(",arg=").append(arg).toString());
    }
}
