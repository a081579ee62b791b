package com.bratevo.tcandroid.tcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.bs.BaseStationProcess;
import stubs.run.Lan;
import stubs.run.Start;

/**
 * TCL device pages: each case makes the namespaces, starts the base-station stand-in
 * (with its TCL script host on 51530) and runs one TclFlows scenario in a fresh app JVM; then
 * checks what reached the stand-in.
 */
public class TclTest {
	static List<String> run(String method, String... control) throws Exception {
		boolean bMade = Lan.up();
		try (BaseStationProcess bs = BaseStationProcess.start()) {
			for (String c : control)
				bs.control(c);
			int rc = Lan.runInApp(Start.class.getName(), new ArrayList<>(), "--inapp-test", TclFlows.class.getName() + "#" + method);
			assertEquals("scenario " + method + " failed (see its output)", 0, rc);
			return bs.lines();
		} finally {
			if (bMade)
				Lan.down();
		}
	}

	static boolean received(List<String> lines, String regex) {
		for (String l : lines)
			if (l.matches(regex))
				return true;
		return false;
	}

	/** The Kitchen's panel page and a button's click (see TclFlows#pages). */
	@Test
	public void pages() throws Exception {
		List<String> lines = run("pages");
		assertTrue("no sealed launch", received(lines, "RX 51530 1 device=Panel sealed=true"));
		assertTrue("click not received", received(lines, "RX 51530 3 id=btn_play handler=btn_handler event=1 .*"));
		assertTrue("slider level not received", received(lines, "RX 51530 3 id=sld_level handler=slide_handler event=2 param=(?!40$)\\d+"));
	}

	/** The values the script sets on Stop: a progress bar's background on top, a hybrid's size and place (TclFlows#stopValues). */
	@Test
	public void stopValues() throws Exception {
		run("stopValues");
	}

	/** A wrong handshake answer: the panel refuses it, the page is not shown (TclFlows#refused). */
	@Test
	public void refused() throws Exception {
		List<String> lines = run("refused", "set tcl.handshake wrong");
		assertTrue("launch not received unsealed", received(lines, "RX 51530 1 device=Panel sealed=false"));
	}
}
