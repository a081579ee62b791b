package com.bratevo.tcandroid.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.bs.BaseStationProcess;
import stubs.run.Lan;
import stubs.run.Start;

/**
 * Rooms and audio against the base-station stand-in: each case makes the two
 * namespaces (stubs/net/netns.sh, root), starts the stand-in in tcbs and runs one AudioFlows
 * scenario in a fresh app JVM in tcapp; then checks what reached the stand-in.
 */
public class AudioTest {
	/** Runs AudioFlows#method in the app's namespace; returns the stand-in's output lines. */
	static List<String> run(String method) throws Exception {
		boolean bMade = Lan.up();
		try (BaseStationProcess bs = BaseStationProcess.start()) {
			int rc = Lan.runInApp(Start.class.getName(), new ArrayList<>(), "--inapp-test", AudioFlows.class.getName() + "#" + method);
			assertEquals("scenario " + method + " failed (see its output)", 0, rc);
			return bs.lines();
		} finally {
			if (bMade)
				Lan.down();
		}
	}

	static boolean received(List<String> lines, String cmdAndPayload) {
		for (String l : lines)
			if (l.matches("RX 5151[01] " + cmdAndPayload + ".*"))
				return true;
		return false;
	}

	/** Rooms: list, power off, lights off, same-DB answer, link (see AudioFlows#rooms). */
	@Test
	public void rooms() throws Exception {
		List<String> lines = run("rooms");
		assertTrue("room 2 not turned off", received(lines, "13 02000000"));
		assertTrue("room 1 lights not turned off", received(lines, "163 01000000"));
		assertTrue("room table not asked with its DB ID", received(lines, "1 115a0000"));
		// one link "Living Room " of rooms 1 and 2, source room 1
		assertTrue("link table not sent", received(lines, "21 .*" + hex("Living Room ") + "00000200000001000000020000000101"));
	}

	/** Volume: popup from the base station's indication, pushed change, volume keys, slider (see AudioFlows#volume). */
	@Test
	public void volume() throws Exception {
		List<String> lines = run("volume");
		assertTrue("volume type not asked", received(lines, "4069 1401ffffffff01000000"));
		// the volume keys: device 101's hard buttons 275 and 276 (trigger 101 << 16 | button)
		assertTrue("volume key up not sent", received(lines, "2010 13016500"));
		assertTrue("volume key down not sent", received(lines, "2010 14016500"));
		// the trigger code of the last volume button played (TCCore.ActionTrigger keeps it): 101 << 16
		// | 276, range 0..80, 50 % = 40
		assertTrue("slider level not sent", received(lines, "27 1401650000000000500000002800000000"));
	}

	/** Tone: values read, bass +, treble and balance sliders (see AudioFlows#tone). */
	@Test
	public void tone() throws Exception {
		List<String> lines = run("tone");
		assertTrue("tone not read", received(lines, "4 01000000"));
		assertTrue("bass + not sent", received(lines, "9 0108"));
		assertTrue("treble slider did not send its own value", received(lines, "8 010a"));
		assertTrue("odd slider position sent", !received(lines, "8 010b"));
		assertTrue("balance slider not sent", received(lines, "7 0114"));
	}

	/** HDA mic: status, mute toggle and level as JSON commands (see AudioFlows#hda). */
	@Test
	public void hda() throws Exception {
		List<String> lines = run("hda");
		assertTrue("mute toggle not sent", received(lines, "302 00000000.*" + hex("toggle")));
		assertTrue("level not sent", received(lines, "302 .*" + hex("\"level\": \"-4\"")));
	}

	/** TSP: device address, settings query, EQ type set; refused in a room without one (see AudioFlows#tsp). */
	@Test
	public void tsp() throws Exception {
		List<String> lines = run("tsp");
		assertTrue("device address not asked", received(lines, "4058 01000000"));
		assertTrue("settings not queried", lines.stream().anyMatch(l -> l.contains("TSP 51000 0a00")));
		assertTrue("EQ type not set", lines.stream().anyMatch(l -> l.contains("TSP 51000 090001")));
		assertTrue("Kitchen not asked", received(lines, "4058 02000000"));
	}

	/** HDA system: Room EQ, status pages, zone volume, the mixer's input, announcements (see AudioFlows#hdaSystem). */
	@Test
	public void hdaSystem() throws Exception {
		List<String> lines = run("hdaSystem");
		lines.stream().filter(l -> l.contains("hda:") || l.contains("RX 51511 3")).forEach(System.out::println);
		assertTrue("treble - not sent", received(lines, "302 01000000.*" + hex("\"treble\":\"-2\"")));
		assertTrue("lip sync below 0 sent", !received(lines, "302 .*" + hex("lipsync")));
		assertTrue("zone mute not sent", received(lines, "302 01000000.*" + hex("\"mute\": \"toggle\"")));
		// the mixer's input: Cable Box (HDA 1 port 1) for the Kitchen's zone (HDA 1 zone "1")
		assertTrue("zone input not sent", received(lines, "306 0100000001010000000100000031"));
		assertTrue("zone EQ bass not sent to the Living Room's zone", received(lines, "302 01000000.*" + hex("\"id\":\"0\",\"ctrl\":{\"bass\":\"1\"}")));
		// announcement 1 in the Kitchen's zone (HDA 1 zone 1), once: the empty choice sent nothing
		assertTrue("announcement not started", received(lines, "310 010001000100000001"));
		assertTrue("announcement started more than once", lines.stream().filter(l -> l.contains("RX 51511 310 0100")).count() == 1);
		// the ducking event 3: its details, the Living Room's zone (HDA 1 zone 0) turned on, started
		assertTrue("ducking event not asked", received(lines, "326 03000000"));
		assertTrue("zone not turned on", received(lines, "322 01000000010000000000000001"));
		assertTrue("ducking event not started", received(lines, "310 0300"));
	}

	/** HDA mixer: an off zone given an input; Advanced Settings: zones ordered and taken off, inputs, Mute All setup (see AudioFlows#hdaAdvancedSettings). */
	@Test
	public void hdaAdvancedSettings() throws Exception {
		List<String> lines = run("hdaAdvancedSettings");
		// the mixer's input: Radio (HDA 1 port 2) for the Living Room's zone (HDA 1 zone "0"), off till then
		assertTrue("zone input not sent", received(lines, "306 0100000002010000000100000030"));
		assertTrue("all zones not muted", received(lines, "324 01000000$"));
		// un-mute (0) of HDA 1's displayed zone only: the Kitchen (1), the Living Room (0) taken off the list
		assertTrue("displayed zone not un-muted alone", received(lines, "330 00" + "01000000" + "01000000" + "01000000" + "01000000$"));
	}

	static String hex(String s) {
		StringBuilder b = new StringBuilder();
		for (byte x : s.getBytes(java.nio.charset.StandardCharsets.UTF_8))
			b.append(String.format("%02x", x));
		return b.toString();
	}
}
