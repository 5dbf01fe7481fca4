package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ApDetector
implements Runnable, TaskListener {

	private EventDispatcher notifier;
	private boolean useWap;
	private boolean reported;

	public ApDetector(TaskListener listener, boolean useWap) {
		notifier= new EventDispatcher();
		notifier.addListener(listener);
		this.useWap= useWap;
	}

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
		TimerTask timeoutTask= new TickTask(this);
		timer.schedule(timeoutTask, 30000L);

		Message emitted= new Message(100, 1, null);

		int destination= 100;

		try {
			connection= (HttpConnection) Connector.open(AppConfig.getLocalUrl(true));
			connection.setRequestProperty("User-Agent", AppConfig.getAppName());
			connection.getResponseCode();
			destination= 102;
		}
		catch (IOException e) {
			destination= 101;
		}
		catch (SecurityException e) {
			emitted.arg= 0;
		}

		Byte payload= new Byte((byte) destination);
		emitted.payload= payload;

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
		TimerTask timeoutTask= new TickTask(this);
		timer.schedule(timeoutTask, 30000L);

		Message emitted= new Message(100, 1, null);

		int destination= 100;

		try {
			connection= (HttpConnection) Connector.open(AppConfig.getLocalUrl(false));
			connection.setRequestProperty("User-Agent", AppConfig.getAppName());
			connection.getResponseCode();
			destination= 101;
		}
		catch (ConnectionNotFoundException e) {
			destination= 102;
		}
		catch (IOException e) {
			destination= 102;
		}
		catch (SecurityException e) {
			emitted= new Message(100, 0, null);
		}

		Byte payload= new Byte((byte) destination);
		emitted.payload= payload;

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

	public final void onEvent(Message event) {
		if (event.type != 300)
			return;

		if (!reported) {
			reported= true;

			int destination= useWap ? 101 : 102;
			Byte payload= new Byte((byte) destination);

			Message emitted= new Message(100, 1, payload);
			notifier.dispatch(emitted);
		}
	}
}
