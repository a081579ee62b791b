package com.bratevo.tcandroid.unified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.bs.BaseStationProcess;
import stubs.run.Lan;
import stubs.run.Start;

/**
 * The unified module (door locks, access code, lighting, lighting scenes) against the
 * base-station stand-in and its unified API (stubs.bs.UnifiedServer): each case makes the two
 * namespaces, starts the stand-in and runs one UnifiedFlows scenario in a fresh app JVM in the
 * app's namespace; then checks what reached the stand-in (its "UNI <command> <json>" lines).
 */
public class UnifiedTest {
	static List<String> run(String method) throws Exception {
		boolean bMade = Lan.up();
		try (BaseStationProcess bs = BaseStationProcess.start()) {
			int rc = Lan.runInApp(Start.class.getName(), new ArrayList<>(), "--inapp-test", UnifiedFlows.class.getName() + "#" + method);
			assertEquals("scenario " + method + " failed (see its output)", 0, rc);
			return bs.lines();
		} finally {
			if (bMade)
				Lan.down();
		}
	}

	private static boolean reached(List<String> lines, String... parts) {
		for (String l : lines) {
			boolean all = l.startsWith("UNI ");
			for (String p : parts)
				all &= l.contains(p);
			if (all)
				return true;
		}
		return false;
	}

	/**
	 * Door locks and the access code: the Back Door locked (lockaction 1), the Side Gate's
	 * subsystem refused with a wrong code and accepted with the right one; OK on an empty code
	 * sends nothing.
	 */
	@Test
	public void doorLocksAndAccessCode() throws Exception {
		List<String> rx = run("doorLocks");
		assertTrue("no lock command", reached(rx, "set_property", "\"control\":\"lockaction\"", "\"deviceid\":\"dl-2\"", "\"value\":1"));
		assertTrue("the wrong code did not reach the stand-in", reached(rx, "authenticate", "\"pin\":\"7351\"", "\"ccsid\":\"ccs-gate\""));
		assertTrue("the right code did not reach the stand-in", reached(rx, "authenticate", "\"pin\":\"2468\""));
		assertTrue("an empty code reached the stand-in", !reached(rx, "authenticate", "\"pin\":\"\""));
		// the refused gate sent no lock command before it was authenticated
		assertTrue("a command for the gate reached the stand-in", !reached(rx, "lockaction", "\"deviceid\":\"dl-3\""));
	}

	/** Lighting: the Floor Lamp switched on and hidden from its room, the Accent Strip's new place and its colour (the blue key) sent. */
	@Test
	public void lighting() throws Exception {
		List<String> rx = run("lighting");
		assertTrue("no switch command", reached(rx, "set_property", "\"control\":\"togglelight\"", "\"deviceid\":\"l-2\"", "\"value\":\"1\""));
		assertTrue("no order command", reached(rx, "set_property", "\"control\":\"visible\"", "\"deviceid\":\"l-3\"", "\"value2\":\"0\""));
		assertTrue("no hide command", reached(rx, "set_property", "\"control\":\"visible\"", "\"deviceid\":\"l-2\"", "\"value3\":\"0\""));
		assertTrue("no colour command", reached(rx, "set_property", "\"control\":\"setlightcolor\"", "\"deviceid\":\"l-3\"", "\"value\":\"0000ff\""));
	}

	/** Lighting scenes: Evening run, All Off's new place sent. */
	@Test
	public void lightingScenes() throws Exception {
		List<String> rx = run("lightingScenes");
		assertTrue("no scene run", reached(rx, "set_property", "\"control\":\"executescene\"", "\"deviceid\":\"s-1\""));
		assertTrue("no order command", reached(rx, "set_property", "\"module\":\"scene\"", "\"control\":\"visible\"", "\"deviceid\":\"s-2\"", "\"value2\":\"0\""));
	}

	/** Thermostats: the heat-to set point raised to 69 on Downstairs. */
	@Test
	public void thermostats() throws Exception {
		List<String> rx = run("thermostats");
		assertTrue("no set-point command", reached(rx, "set_property", "\"control\":\"overridesetpoint\"", "\"deviceid\":\"t-1\"", "\"value\":\"HEAT\"", "\"value2\":\"69.0\""));
	}
}
