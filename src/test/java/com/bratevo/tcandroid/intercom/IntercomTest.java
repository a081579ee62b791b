package com.bratevo.tcandroid.intercom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.run.Start;

/**
 * The intercom: makes the two namespaces (stubs/net/netns.sh, root), starts the
 * base-station stand-in in the stand-ins' namespace and runs IntercomFlows in a fresh app JVM in
 * the app's namespace.
 */
public class IntercomTest {
	@Test
	public void intercomList() throws Exception {
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", IntercomFlows.class.getName() + "#intercomList"));
	}

	@Test
	public void doorStationRing() throws Exception {
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", IntercomFlows.class.getName() + "#doorStationRing"));
	}

	@Test
	public void audioCall() throws Exception {
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", IntercomFlows.class.getName() + "#audioCall"));
	}

	@Test
	public void incomingCall() throws Exception {
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", IntercomFlows.class.getName() + "#incomingCall"));
	}

	@Test
	public void broadcast() throws Exception {
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", IntercomFlows.class.getName() + "#broadcast"));
	}

	@Test
	public void doorStationAppUpdate() throws Exception {
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", IntercomFlows.class.getName() + "#doorStationAppUpdate"));
	}
}
