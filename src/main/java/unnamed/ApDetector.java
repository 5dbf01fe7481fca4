/*
 * Probes network reachability by opening an HTTP connection to AppConfig's local URL, choosing the
 * probe by useWap, and reports a mode code (100, 101 or 102) to the listener as a type-100
 * Message. A 30-second TickTask is scheduled around each probe with this object as its listener,
 * so onEvent can send a fallback code if the probe stalls. Each path checks reported before
 * dispatching, and a path that finds it set sends nothing.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ApDetector
implements Runnable, TaskListener {

	private EventDispatcher notifier;
	private boolean useWap;
	/**
	 * Set by the first path to dispatch; later probe or timer paths that see it stay silent.
	 */
	private boolean reported;

	public ApDetector(TaskListener listener, boolean useWap) {
		notifier= new EventDispatcher();
		notifier.addListener(listener);
		this.useWap= useWap;
	}

	/**
	 * Only RuntimeException is caught here so a probe failure is logged instead of escaping run();
	 * SecurityException is already handled inside the probes.
	 */
	public final void run() {
		try {
			if (useWap) {
				probeWap();
			}
			else {
				probeNet();
			}
		}
		catch (RuntimeException e) {
			Log.error("APDetector.run()", e);
		}
	}

	private void probeWap() {
		HttpConnection connection= null;

		Timer timer= new Timer();
		timer.schedule(new TickTask(this), 30000L);

		// arg starts at 1 and drops to 0 only on SecurityException, where networkMode stays at
		// 100.
		Message emitted= new Message(100, 1, null);

		int networkMode= 100;

		try {
			connection= (HttpConnection) Connector.open(AppConfig.getLocalUrl(true));
			connection.setRequestProperty("User-Agent", AppConfig.getAppName());
			connection.getResponseCode();
			// Here success maps to 102 and an IOException to 101, the reverse of probeNet.
			networkMode= 102;
		}
		catch (IOException e) {
			networkMode= 101;
		}
		catch (SecurityException e) {
			emitted.arg= 0;
		}

		emitted.payload= new Byte((byte) networkMode);

		// Cancelled before the close so that a slow close cannot let the timer report ahead of the
		// probe's own result.
		timer.cancel();

		if (connection != null) {
			try {
				connection.close();
			}
			catch (IOException e) {
				Log.error("APDetector.closeCon", e);
			}
		}

		if (!reported) {
			reported= true;
			notifier.dispatch(emitted);
		}
	}

	private void probeNet() {
		HttpConnection connection= null;

		Timer timer= new Timer();
		timer.schedule(new TickTask(this), 30000L);

		Message emitted= new Message(100, 1, null);

		int networkMode= 100;

		try {
			connection= (HttpConnection) Connector.open(AppConfig.getLocalUrl(false));
			connection.setRequestProperty("User-Agent", AppConfig.getAppName());
			connection.getResponseCode();
			networkMode= 101;
		}
		catch (ConnectionNotFoundException e) {
			// Both IOException branches give 102, while success here gives 101.
			networkMode= 102;
		}
		catch (IOException e) {
			networkMode= 102;
		}
		catch (SecurityException e) {
			// A fresh Message with arg 0 replaces the prepared one; the payload set below still
			// goes onto it.
			emitted= new Message(100, 0, null);
		}

		emitted.payload= new Byte((byte) networkMode);

		timer.cancel();

		if (connection != null) {
			try {
				connection.close();
			}
			catch (IOException e) {
				Log.error("APDetector.closeCon", e);
			}
		}

		if (!reported) {
			reported= true;
			notifier.dispatch(emitted);
		}
	}

	/**
	 * Ignores every type but 300. The code sent matches the failure code of the active probe:
	 * useWap gives 101, as an IOException in probeWap would, and otherwise 102, as in probeNet.
	 */
	public final void onEvent(Message event) {
		if (event.type != 300)
			return;

		if (!reported) {
			reported= true;

			int networkMode= useWap ? 101 : 102;
			Byte payload= new Byte((byte) networkMode);

			Message emitted= new Message(100, 1, payload);
			notifier.dispatch(emitted);
		}
	}
}
