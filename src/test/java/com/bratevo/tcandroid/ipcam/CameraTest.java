package com.bratevo.tcandroid.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import stubs.bs.BaseStationProcess;
import stubs.run.Lan;
import stubs.run.Start;

/**
 * IP cameras (issue 16): each case makes the two namespaces (stubs/net/netns.sh, root), starts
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

	public void explore() throws Exception {
		for (String l : run("explore"))
			if (l.startsWith("CAM") || l.startsWith("STATE"))
				System.out.println("[bs] " + l);
	}
}
