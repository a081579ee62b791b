package com.bratevo.tcandroid.rss;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.run.Start;

/**
 * The RSS reader: makes the two namespaces (stubs/net/netns.sh, root), starts the
 * base-station stand-in in the stand-ins' namespace (which starts the feed services' stand-in,
 * stubs.bs.RssHandlers) and runs RssFlows in a fresh app JVM in the app's namespace.
 */
public class RssTest {
	@Test
	public void topicsStocksWeather() throws Exception {
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", RssFlows.class.getName() + "#rss"));
	}
}
