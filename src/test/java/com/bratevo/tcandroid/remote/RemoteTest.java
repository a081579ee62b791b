package com.bratevo.tcandroid.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubs.bs.BaseStationProcess;
import stubs.run.Lan;
import stubs.run.Start;

/**
 * Device remote, Apple TV, Comcast and favourite channels against the base-station stand-in: each
 * case runs one RemoteFlows scenario in a fresh app JVM in the app's namespace (stubs/net/netns.sh,
 * root) and then checks what the stand-in received and did (its log).
 */
public class RemoteTest {
	/** Runs the scenario; returns the stand-in's log. */
	static List<String> run(String flow) throws Exception {
		boolean bMade = Lan.up();
		try (BaseStationProcess bs = BaseStationProcess.start()) {
			int rc = Lan.runInApp(Start.class.getName(), new ArrayList<>(), "--inapp-test", RemoteFlows.class.getName() + "#" + flow);
			List<String> lines = bs.lines();
			assertEquals("scenario " + flow + " failed", 0, rc);
			return lines;
		} finally {
			if (bMade)
				Lan.down();
		}
	}

	static boolean has(List<String> lines, String part) {
		for (String l : lines)
			if (l.contains(part))
				return true;
		return false;
	}

	@Test
	public void deviceRemoteButtonsSendTheirMacrosAndTheKeyboardItsKeys() throws Exception {
		List<String> bs = run("deviceRemote");
		// Power (hard button 257 of device 101): trigger code 101 << 16 | 257, little-endian
		assertTrue(has(bs, "RX 51511 2010 01016500"));
		// digits 1 2 3 tune channel 123, CH + then 124
		assertTrue(has(bs, "macro: device 101 3 -> channel 123"));
		assertTrue(has(bs, "macro: device 101 CH + -> channel 124"));
		// the hidden "-" (hard button 346) sent nothing
		assertTrue(!has(bs, "RX 51511 2010 5a016500"));
		// keyboard 1 of connected device 1: key 'h' (0x68)
		assertTrue(has(bs, "RX 51511 2028 010000006800000001"));
		assertTrue(has(bs, "keyboard: connected device 1 key i text 'hi'"));
	}

	@Test
	public void appleTvPairsPicksATvSendsKeysAndLogsOut() throws Exception {
		List<String> bs = run("appleTv");
		assertTrue(has(bs, "appletv: pairing PAIR 31415926 -> OK"));
		assertTrue(has(bs, "appletv: controls Apple TV 2"));
		// SET_CONTROL [connected device 3][MENU 0x01][model 1]
		assertTrue(has(bs, "RX 51511 8504 030000000101000000"));
		assertTrue(has(bs, "appletv: Bedroom Apple TV control 0x4"));
		assertTrue(has(bs, "appletv: HomeKit pairing removed"));
	}

	@Test
	public void comcastKeysTuneTheBoxRefusedRecordShowsTheErrorAndFavouritesTune() throws Exception {
		List<String> bs = run("comcast");
		// SET_CTRL [connected device 2][model 1][KEYPAD_1 0x151][0 x4]
		assertTrue(has(bs, "RX 51511 8602 0200000001000000510100000000"));
		assertTrue(has(bs, "comcast: box 2 control 0x155 channel 105"));
		assertTrue(has(bs, "comcast: box 2 control 0x117 channel 106"));
		// RECORD reached the base station (which refused it: the popup is checked in the scenario)
		assertTrue(has(bs, "RX 51511 8602 0200000001000000280100000000"));
		// the second manual favourite of device 107
		assertTrue(has(bs, "favorites: device 107 manual favourite 1"));
	}

	@Test
	public void favouritesAreSetUpFromTheGuideAndAChannelTunesTheDevice() throws Exception {
		List<String> bs = run("favorites");
		// no favourites yet: GET_DB [room 1][device 101]
		assertTrue(has(bs, "RX 51511 4602 0100000065000000"));
		// the guide stand-in was asked by the code's host name (the setting in the app's hosts file)
		assertTrue(has(bs, "[guide] GET /v1/lineups?country=USA&postalCode=12345&api_key="));
		assertTrue(!has(bs, "postalCode=1234&"));
		assertTrue(has(bs, "[guide] GET /v1/lineups/USA-SPR0001-X/channels"));
		assertTrue(has(bs, "favorites: room 1 device 101 saved 2 channels [WSPR, SNEWS]"));
		// ACTION [room 1][device 101][length 1]["2"]
		assertTrue(has(bs, "RX 51511 4604 0100000065000000010032"));
		assertTrue(has(bs, "favorites: device 101 tuned to 2"));
		// the edited list (Add/Delete): WSPA added at the end, SNEWS deleted
		assertTrue(has(bs, "favorites: room 1 device 101 saved 2 channels [WSPR, WSPA]"));
		// Use FavSurf: SportsSurf ticked (NewsSurf ticked and unticked) is saved at the list's head
		assertTrue(has(bs, "favorites: room 1 device 101 saved 3 channels [sportssurf, WSPR, WSPA]"));
	}
}
