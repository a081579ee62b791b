package com.bratevo.tcandroid.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.bs.BaseStationProcess;
import stubs.run.Lan;
import stubs.run.Start;

/**
 * The main screen and the app's frame against the base-station stand-in: each case
 * makes the two namespaces (stubs/net/netns.sh, root), starts the stand-in and runs one
 * FrameFlows scenario in a fresh app JVM in the app's namespace; then checks what reached the
 * stand-in.
 */
public class FrameTest {
	/** Runs FrameFlows#method in the app's namespace; returns the stand-in's output lines. */
	static List<String> run(String method, String... bsArgs) throws Exception {
		return run(method, -1, 0, null, bsArgs);
	}

	/**
	 * As run(method), and once the command whenCmd has reached the stand-in (at once when
	 * negative), waits delayMs and
	 * gives the stand-in the control line (a change made at the base station while the app runs).
	 */
	static List<String> run(String method, int whenCmd, long delayMs, String control, String... bsArgs) throws Exception {
		boolean bMade = Lan.up();
		try (BaseStationProcess bs = BaseStationProcess.start(bsArgs)) {
			Thread t = new Thread(() -> {
				try {
					if (control != null && (whenCmd < 0 || bs.waitFor(whenCmd, 240_000) != null)) {
						Thread.sleep(delayMs);
						bs.control(control);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			t.setDaemon(true);
			t.start();
			// time the scenario makes pass (Panel.pass) passes for the base station too
			List<String> out = new ArrayList<String>() {
				@Override
				public boolean add(String line) {
					if (line.startsWith("[panel] time passes ")) {
						try {
							bs.control("pass-time " + line.split(" ")[3]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return super.add(line);
				}
			};
			int rc = Lan.runInApp(Start.class.getName(), out, "--inapp-test", FrameFlows.class.getName() + "#" + method);
			assertEquals("scenario " + method + " failed (see its output)", 0, rc);
			return bs.lines();
		} finally {
			if (bMade)
				Lan.down();
		}
	}

	/**
	 * The main screen's scene run reached the stand-in: room 1, scene 3 ("Party"); the variable
	 * set back at the base station afterwards (stand-in "set var/1 0") shows on the next look at
	 * the scenes.
	 */
	@Test
	public void mainScreen() throws Exception {
		List<String> rx = run("mainScreen", 8403, 8_000, "set var/1 0");
		assertTrue("no scene run 8403 [room 1][scene 3] reached the stand-in", rx.contains("RX 51511 8403 0100000003000000"));
	}

	/**
	 * The sleep timer's settings reached the stand-in: room 1, timer 1, 30 minutes, then 0 (off);
	 * set to 15 minutes, which passed (pass-time), it ran out and turned the room off; the
	 * Kitchen's single timer 3 read alone (4304) and set to 45 minutes.
	 */
	@Test
	public void sleepTimer() throws Exception {
		List<String> rx = run("sleepTimer");
		assertTrue("timer not set to 30 minutes", rx.stream().anyMatch(l -> l.startsWith("RX 51511 4302 01000000010000001e")));
		assertTrue("timer not turned off", rx.stream().anyMatch(l -> l.startsWith("RX 51511 4302 010000000100000000")));
		assertTrue("timer not set to 15 minutes", rx.stream().anyMatch(l -> l.startsWith("RX 51511 4302 01000000010000000f")));
		assertTrue("timer did not run out", rx.contains("[bs] sleep: timer 1 ran out, room 1 off"));
		assertTrue("Kitchen timer not read alone", rx.contains("RX 51511 4304 0200000003000000"));
		assertTrue("Kitchen timer not set to 45 minutes", rx.stream().anyMatch(l -> l.startsWith("RX 51511 4302 02000000030000002d")));
	}

	/** The power menu's commands reached the stand-in: the global macro 21, the whole house off, the room off. */
	@Test
	public void powerMenu() throws Exception {
		List<String> rx = run("powerMenu");
		assertTrue("power menu not fetched", rx.contains("RX 51511 18 01000000"));
		assertTrue("power macro not run", rx.contains("RX 51511 19 ff15000000"));
		assertTrue("house not turned off", rx.stream().anyMatch(l -> l.startsWith("RX 51511 14")));
		assertTrue("room not turned off", rx.contains("RX 51511 13 01000000"));
	}

	/**
	 * A source started in the panel's room at the base station (the stand-in's "start-source 1
	 * 102" once the main screen polls, 2203): the panel found its running device synced (4061),
	 * asked the room's running device (4055) and went to Music (the scenario's own checks).
	 */
	@Test
	public void followsSource() throws Exception {
		List<String> rx = run("followsSource", 2203, 5_000, "start-source 1 102");
		assertTrue("device options not asked", rx.stream().anyMatch(l -> l.startsWith("RX 51511 4061 01000000")));
		int started = rx.indexOf("OK start-source");
		assertTrue("the room's running device not asked after the start", started > 0
				&& rx.subList(started, rx.size()).contains("RX 51511 4055 01000000"));
	}

	/**
	 * Settings pages open and a switch is saved (the scenario's own checks); the Access notice's
	 * Auto Switching looked the base station up by its MAC again (50001) and was authorised again.
	 */
	@Test
	public void settings() throws Exception {
		List<String> rx = run("settings");
		int nAuth = -1, nLookup = -1, nAuths = 0;
		for (int i = 0; i < rx.size(); i++) {
			if (rx.get(i).startsWith("[bs] auth: client")) {
				nAuth = i;
				nAuths++;
			}
			if (rx.get(i).startsWith("[bs] discovery cmd=50001"))
				nLookup = i;
		}
		assertTrue("not authorised again after Auto Switching: " + nAuths, nAuths == 2 && nLookup >= 0 && nLookup < nAuth);
	}

	/** Shortcuts: one added, saved and run (the scenario's own checks). */
	@Test
	public void shortcuts() throws Exception {
		run("shortcuts");
	}

	/** The bars: the core bar's mute went to the stand-in as device 101's hard button 277 (0x115). */
	@Test
	public void bars() throws Exception {
		List<String> rx = run("bars");
		assertTrue("mute not sent", rx.contains("RX 51511 2010 15016500"));
	}

	/** Popups: No and the timeout send nothing; Yes turned the room off (13 [room 1]) once. */
	@Test
	public void popups() throws Exception {
		List<String> rx = run("popups");
		assertEquals("room off sent " + rx, 1, rx.stream().filter(l -> l.equals("RX 51511 13 01000000")).count());
	}

	/** Date and time from the stand-in's time sync; the sample pager; the device check. */
	@Test
	public void otherScreens() throws Exception {
		List<String> rx = run("otherScreens");
		assertTrue("no time sync", rx.stream().anyMatch(l -> l.startsWith("RX 51511 4054")));
	}

	/**
	 * The stand-in pushes a configuration once the app's main screen polls it (2203): the app
	 * answered the version request with its configuration version and acknowledged start and end.
	 */
	@Test
	public void configPush() throws Exception {
		List<String> out = run("configPush", 2203, 5_000, "push-config");
		assertTrue("version not answered: " + out, out.stream().anyMatch(l -> l.contains("push: 4040 -> 4041 01")));
		assertTrue(out.stream().anyMatch(l -> l.contains("push: 4010 -> 65533")));
		assertTrue(out.stream().anyMatch(l -> l.contains("push: 4011 -> 65533")));
	}

	/**
	 * The base station pushes a configuration to a wall panel that has none yet (at its address
	 * on the app's side of the LAN, stubs/net/netns.sh): the version is answered, the download
	 * started and ended with ACKs, and the files put onto the panel's own FTP server are listed
	 * and read back from it as they were sent.
	 */
	@Test
	public void wallPanel() throws Exception {
		String panel = System.getenv().getOrDefault("TC_NET", "10.250.61") + ".2";
		List<String> out = run("wallPanel", -1, 0, "push-config-files " + panel);
		assertTrue("version not answered: " + out, out.stream().anyMatch(l -> l.contains("push: 4040 -> 4041")));
		assertTrue(out.stream().anyMatch(l -> l.contains("push: 4010 -> 65533")));
		assertTrue("files not on the panel's FTP server", out.stream().anyMatch(l -> l.contains("push: list /Temp/data [")));
		assertTrue(out.stream().anyMatch(l -> l.matches(".*push: put Temp/data/model.json \\d+ bytes, read back same")));
		assertTrue(out.stream().anyMatch(l -> l.matches(".*push: put Temp/data/core_model.json \\d+ bytes, read back same")));
		assertTrue(out.stream().anyMatch(l -> l.contains("push: 4011 -> 65533")));
	}

	/**
	 * A configured wall panel's camera server answers the viewer on the base station's side of
	 * the LAN: with the home's camera_svr user and password, one picture (image/jpeg with the
	 * server's JPEG header) from the panel's camera; the panel asks the base station's forecast.
	 */
	@Test
	public void camServer() throws Exception {
		String panel = System.getenv().getOrDefault("TC_NET", "10.250.61") + ".2";
		List<String> out = run("camServer", -1, 0, "camera-get " + panel + ":8088 viewer:1234");
		assertTrue("no picture: " + out, out.stream().anyMatch(l -> l.matches(".*camera: HTTP/1.1 200 ok \\| image/jpeg \\| \\d+ bytes \\| ffd8fffe")));
		assertTrue("forecast not asked", out.stream().anyMatch(l -> l.matches("RX 5151[01] 4081 .*")));
	}
}
