package com.bratevo.tcandroid.utils;

import android.app.Instrumentation;

/**
 * Sends a key press (down and up) to the system, e.g. KEYCODE_POWER to turn the panel's screen
 * off on a base-station command. Injecting keys needs the system's INJECT_EVENTS permission,
 * which the panels' system build grants; without it the press is refused and only logged.
 */
public class KeyEventHelper {
	private static final Logger log = new Logger("KeyEventHelper", Logger.Levels.DEBUG);

	/** Runs on its own thread: sendKeyDownUpSync must not run on the main thread. */
	public static void doKeyEvent(final int nKeyCode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new Instrumentation().sendKeyDownUpSync(nKeyCode);
				} catch (Exception e) {
					log.e("[doKeyEvent] key " + nKeyCode + " refused : " + e.getMessage());
				}
			}
		}, "KeyEventHelper").start();
	}
}
