/*
 * Shows an Alert from a background thread only after no other Alert is current, so a new alert
 * does not replace one still on screen.
 */
package com.mirora.map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;

public final class MainMIDletClosure2 extends Thread {
	public MainMIDletClosure2(MainMIDlet midlet, Alert alert, Displayable nextDisplayable) {
		this.alert = alert;
		this.nextDisplayable = nextDisplayable;
	}
	public MainMIDletClosure2(MainMIDlet midlet, Alert alert) {
		this.alert = alert;
	}
	

	public final void run() {
		// 等待当前显示的Alert消失
		while (MainMIDlet.getDisplay().getCurrent() instanceof Alert) {
			MainMIDlet.sleep(10L);
		}
		
		// With no next screen, MIDP returns to the previously current screen after the alert;
		// otherwise the alert dismisses to nextDisplayable.
		if (nextDisplayable == null) {
			MainMIDlet.getDisplay().setCurrent(alert);
		} else {
			MainMIDlet.getDisplay().setCurrent(alert, nextDisplayable);
		}
	}

	private Alert alert;
	private Displayable nextDisplayable;
}
