package com.bratevo.tcandroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.run.Start;

/**
 * The start against the base-station stand-in: each case makes the two namespaces
 * (stubs/net/netns.sh, root), starts the stand-in in tcbs and runs one StartFlows scenario in a
 * fresh app JVM in tcapp (the app binds the base station's ports and keeps static state).
 */
public class StartTest {
	@Test
	public void fromDisclosureToMainScreenWithTheHomesRooms() throws Exception {
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", StartFlows.class.getName() + "#mainScreenShowsRooms"));
	}

	@Test
	public void refusedAuthorisationShowsTheReason() throws Exception {
		assertEquals(0, Start.onLan(new String[] { "--refuse-auth", "8" }, "--inapp-test",
				StartFlows.class.getName() + "#refusedAuthorisationShowsReason"));
	}
}
