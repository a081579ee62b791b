package com.bratevo.tcandroid.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import stubs.bs.BaseStationProcess;
import stubs.run.Lan;
import stubs.run.Start;

/**
 * IP cameras: each case makes the two namespaces (stubs/net/netns.sh, root), starts
 * the base-station stand-in with the home's camera stand-ins in the stand-ins' namespace and runs
 * one CameraFlows scenario in a fresh app JVM in the app's; then it checks what reached the
 * cameras and the base station (their "CAM" and "STATE" lines).
 */
public class CameraTest {
	private static List<String> run(String flow) throws Exception {
		boolean bMade = Lan.up();
		try (BaseStationProcess bs = BaseStationProcess.start()) {
			int rc = Lan.runInApp(Start.class.getName(), null, "--inapp-test", CameraFlows.class.getName() + "#" + flow);
			assertEquals("app flow " + flow + " failed", 0, rc);
			Thread.sleep(500);
			return bs.lines();
		} finally {
			if (bMade)
				Lan.down();
		}
	}

	@Test
	public void cameraViewsShowTheCamerasPictures() throws Exception {
		List<String> lines = run("views");
		assertTrue("the refused camera was not asked with the configured (wrong) password",
				lines.stream().anyMatch(l -> l.contains("CAM 4 401 /video.mjpg")));
	}

	@Test
	public void cameraControlReachesTheCamera() throws Exception {
		List<String> lines = run("control");
		assertHas(lines, "CAM 1 GET /cgi-bin/ptz.cgi?move=left");
		assertHas(lines, "CAM 1 GET /cgi-bin/ptz.cgi?move=up");
		assertTrue("pan/tilt not released", lines.stream().filter(l -> l.contains("CAM 1 GET /cgi-bin/ptz.cgi?move=stop")).count() >= 2);
		assertTrue("zoom not repeated while held", lines.stream().filter(l -> l.contains("CAM 1 GET /cgi-bin/ptz.cgi?zoom=in")).count() >= 2);
		assertHas(lines, "CAM 1 PUT /cgi-bin/ptz.cgi body=focus=near");
		assertHas(lines, "CAM 1 POST /cgi-bin/ptz.cgi body=preset=2");
		assertHas(lines, "STATE cam/1 pan=20 tilt=-10 zoom=1 focus=-1 preset=2");
		assertTrue("a control was refused", lines.stream().noneMatch(l -> l.contains("CAM 1 401")));
	}

	@Test
	public void cameraPopupButtonsAndCloseReachTheBaseStation() throws Exception {
		List<String> lines = run("popup");
		assertHas(lines, "STATE campopup/1 run 0 Unlock Door");
		// a wall panel, not authorised as a phone is, sends on 51510 (CConnBS)
		assertHas(lines, "RX 51510 4502 0100000000000000");
		assertHas(lines, "STATE campopup/1 closed");
		assertTrue("the Garage's timed-out popup was closed by a command", lines.stream().noneMatch(l -> l.contains("campopup/2 closed")));
		assertHas(lines, "CAM 1 motion 40 s ago");
	}

	private static void assertHas(List<String> lines, String part) {
		assertTrue("the stand-ins did not get " + part, lines.stream().anyMatch(l -> l.contains(part)));
	}
}
