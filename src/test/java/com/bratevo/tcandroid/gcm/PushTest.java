package com.bratevo.tcandroid.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.bs.BaseStationProcess;
import stubs.run.Lan;
import stubs.run.Start;

/**
 * The push module: makes the two namespaces (stubs/net/netns.sh, root), starts the
 * base-station stand-in (with the push relay) and runs one PushFlows scenario in a fresh app JVM
 * in the app's namespace; then checks what reached the stand-ins.
 */
public class PushTest {
	static List<String> run(String method, String... bsArgs) throws Exception {
		boolean bMade = Lan.up();
		try (BaseStationProcess bs = BaseStationProcess.start(bsArgs)) {
			int rc = Lan.runInApp(Start.class.getName(), new ArrayList<>(), "--inapp-test", PushFlows.class.getName() + "#" + method);
			assertEquals("scenario " + method + " failed (see its output)", 0, rc);
			return bs.lines();
		} finally {
			if (bMade)
				Lan.down();
		}
	}

	/**
	 * The "Unlock" button (action 7 on object 301) reached the relay as command 8302
	 * [07][301 LE32]; the push for an unknown profile asked the relay to drop it (8006); the push
	 * settings were refused without a token and saved with the new one, "Garage" switched on.
	 */
	@Test
	public void pushAndLog() throws Exception {
		List<String> rx = run("pushAndLog");
		assertTrue("the button's press did not reach the relay", rx.stream().anyMatch(l -> l.startsWith("RELAY 8302 072d010000 ")));
		assertTrue("the press whose Base64 holds a \"+\" did not reach the relay", rx.stream().anyMatch(l -> l.startsWith("RELAY 8302 07f8000000 ")));
		assertTrue("no profile drop for the unknown profile", rx.stream().anyMatch(l -> l.startsWith("RELAY 8006 ")));
		assertTrue("Garage switched on not saved with the token",
				rx.stream().anyMatch(l -> l.startsWith("PUSH SAVED ") && l.contains("token=push-token-18 301=on 302=on 303=on")));
	}

	/**
	 * Walking into the "Home" place (slot 1) was reported to the relay once (8103 [1 LE32][device
	 * 6][profile]); after its removal, nothing more.
	 */
	@Test
	public void geofencing() throws Exception {
		List<String> rx = run("geofencing");
		assertEquals("enter reports: " + rx, 1, rx.stream().filter(l -> l.startsWith("RELAY 8103 01000000")).count());
	}

	/** Done pressed twice before the phone had a fix: the place was taken once the fix came. */
	@Test
	public void geofenceDoneBeforeFix() throws Exception {
		run("geofenceDoneBeforeFix");
	}

	/** Reading the tag written for "Movie Night" (trigger 11) sent it to the relay: 8203 [11 LE32][device 6][profile]. */
	@Test
	public void nfc() throws Exception {
		List<String> rx = run("nfc");
		assertTrue("the tag's trigger did not reach the relay", rx.stream().anyMatch(l -> l.startsWith("RELAY 8203 0b000000")));
	}
}
