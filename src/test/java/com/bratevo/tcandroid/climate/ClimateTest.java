package com.bratevo.tcandroid.climate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import stubs.bs.BaseStationProcess;
import stubs.run.Lan;
import stubs.run.Start;

/**
 * Lighting, climate and schedules: each case makes the two namespaces
 * (stubs/net/netns.sh, root), starts the base-station stand-in in tcbs and runs one ClimateFlows
 * scenario in a fresh app JVM in tcapp; then it checks what reached the stand-in (its "STATE"
 * lines: the state the commands changed).
 */
public class ClimateTest {
	/** Runs the flow; returns the stand-in's output lines. */
	private static List<String> run(String flow) throws Exception {
		boolean bMade = Lan.up();
		try (BaseStationProcess bs = BaseStationProcess.start()) {
			int rc = Lan.runInApp(Start.class.getName(), null, "--inapp-test", ClimateFlows.class.getName() + "#" + flow);
			assertEquals("app flow " + flow + " failed", 0, rc);
			Thread.sleep(500);
			return bs.lines();
		} finally {
			if (bMade)
				Lan.down();
		}
	}

	private static void assertState(List<String> lines, String state) {
		assertTrue("the stand-in did not get " + state, lines.contains("STATE " + state));
	}

	@Test
	public void lightsRunASceneThenSwitchAndDimALight() throws Exception {
		List<String> lines = run("lights");
		assertState(lines, "light/1/scene 1");
		assertState(lines, "light/1/104 40");
		assertState(lines, "light/1/104 100");
		assertState(lines, "light/1/104 90");
		assertTrue("All Off not sent with the room code", lines.contains("RX 51511 31 41000100000001000000"));
		assertTrue("All Off did not reach both lights", lines.indexOf("STATE light/1/104 0") > lines.indexOf("STATE light/1/104 90")
				&& lines.contains("STATE light/1/109 0"));
	}

	@Test
	public void thermostatOverrideReachesTheStandInAndComesBackInTheStatus() throws Exception {
		List<String> lines = run("thermostat");
		assertState(lines, "thz/105/only_heat 71");
		assertState(lines, "thz/105/override 1");
		int off = lines.indexOf("STATE thz/105/override 0"), cool = lines.indexOf("STATE thz/105/mode 0");
		assertTrue("override not ended before the mode change", off > 0 && cool > off);
		assertState(lines, "thz/105/fan 1");
	}

	@Test
	public void thermostatHoldForTimeKeepsNoon() throws Exception {
		assertState(run("thermostatHold"), "thz/105/hold_hour 12");
	}

	@Test
	public void alarmSwitchedOnEditedAndItsRingAnsweredReachTheStandIn() throws Exception {
		List<String> lines = run("alarm");
		assertState(lines, "alarm/2/2 09:00 on=1 repeat=2 days=0x41");
		assertState(lines, "alarm/2/3 00:00 on=1 repeat=2 days=0x7e");
		assertTrue("an alarm with no day was sent", lines.stream().noneMatch(l -> l.startsWith("STATE alarm/2/1 ")));
		// set for every day a minute ahead, it rang: Snooze (4364), then Turn Alarm Off (4363)
		assertTrue("not set for every day", lines.stream().anyMatch(l -> l.matches("STATE alarm/2/3 \\d\\d:\\d\\d on=1 repeat=2 days=0x7f")));
		assertTrue("Snooze did not reach the stand-in", lines.stream().anyMatch(l -> l.startsWith("STATE alarm/2/3 snoozed to ")));
		assertTrue("Turn Alarm Off did not reach the stand-in", lines.stream().anyMatch(l -> l.startsWith("STATE alarm/2/3 off, next ")));
	}

	@Test
	public void eventCancelledReachesTheStandIn() throws Exception {
		List<String> lines = run("events");
		assertTrue("event table not asked for the Kitchen (room 2)", lines.contains("RX 51511 4341 02000000"));
		// the notice's Cancel of Porch Lights rescheduled to start shortly: this time skipped
		assertTrue("the notice's Cancel did not reach the stand-in", lines.stream().anyMatch(l -> l.startsWith("STATE event/11 skipped ")));
		assertState(lines, "event/11 cancelled");
		assertEquals("cancel all sent once (No sends nothing)", 1,
				lines.stream().filter(l -> l.equals("RX 51511 4343 02000000")).count());
		assertState(lines, "event/12 cancelled");
	}

	@Test
	public void vacationModeAndEmailChoiceReachTheStandIn() throws Exception {
		List<String> lines = run("vacation");
		assertState(lines, "vacation {\"mode\":1,\"mail\":1,\"table\":{\"11\":1}}");
		assertState(lines, "vacation {\"mode\":1,\"mail\":0,\"table\":{\"11\":1}}");
		// the vacation notice's "I'm home." (4368)
		assertState(lines, "vacation {\"mode\":0,\"mail\":0,\"table\":{\"11\":1}}");
	}

	@Test
	public void lgLightSwitchedOnReachesTheStandIn() throws Exception {
		List<String> lines = run("lgLights");
		assertState(lines, "lglight/group/301 80");
		assertTrue("Reading Light not brightened at the stand-in", lines.stream().anyMatch(l -> l.matches("STATE lglight/group/302 ([89][0-9]|100)")));
	}
}
