/*
 * Each case names one scenario as "class#method" after "--inapp-test" and expects the launch to
 * return exit status 0. Most cases hand the whole setup to Start.onLan. The Pandora options case
 * raises the LAN and the base-station process itself, so it can also check the base station's
 * output.
 */
package com.bratevo.tcandroid.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.run.Start;

/**
 * The media players: each case makes the two namespaces (stubs/net/netns.sh, root),
 * starts the base-station stand-in in tcbs (which starts the players' stand-ins, stubs.bs.
 * MediaHandlers) and runs one MediaFlows scenario in a fresh app JVM in tcapp.
 */
public class MediaTest {
	@Test
	public void snp2MusicMenuMyMusicTrackNowPlayingAndPause() throws Exception {
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", MediaFlows.class.getName() + "#snp2"));
	}

	@Test
	public void snp1MenuSiriusRefusedHideServiceNetworkInfoMyMusicSongNowPlayingAndPause() throws Exception {
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", MediaFlows.class.getName() + "#snp1"));
	}

	@Test
	public void snp1PandoraNewStationFromArtistThumbsUpAndSkipsToTheLimit() throws Exception {
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", MediaFlows.class.getName() + "#snp1Pandora"));
	}

	/** Pandora's now-playing options (MediaFlows#snp1PandoraOptions); the player's account keeps both bookmarks. */
	@Test
	public void snp1PandoraOptionsWhyBookmarksTiredDeleteStations() throws Exception {
		java.util.List<String> lines;
		// Lan.down runs in the finally only when this call returned true, so a failing run still
		// takes down what it raised here.
		boolean bMade = stubs.run.Lan.up();
		// The try-with-resources closes the base-station process before the LAN is taken down.
		try (stubs.bs.BaseStationProcess bs = stubs.bs.BaseStationProcess.start()) {
			// An empty argument list stands where the other cases pass new String[0] to
			// Start.onLan.
			assertEquals(0, stubs.run.Lan.runInApp(Start.class.getName(), new java.util.ArrayList<>(), "--inapp-test",
					MediaFlows.class.getName() + "#snp1PandoraOptions"));
			// The output is read while the process is still open; the assertion on it runs after
			// cleanup, so its failure cannot skip Lan.down.
			lines = bs.lines();
		} finally {
			if (bMade)
				stubs.run.Lan.down();
		}
		// Exactly one line must match. The track title is free (.*), but both bookmarks must name
		// Harbour Lights, so a missing or repeated report fails.
		assertEquals(1, lines.stream().filter(l -> l.matches("\\[snp1\\] bookmarks: artist Harbour Lights; track .* by Harbour Lights")).count());
	}

	@Test
	public void dockFoundSongsSearchNowPlayingPauseAndJukeboxQueue() throws Exception {
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", MediaFlows.class.getName() + "#dock"));
	}

	@Test
	public void dockBrowseArtistAlbumShuffleAlbumJukeboxAddViewDelete() throws Exception {
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", MediaFlows.class.getName() + "#dockBrowseShuffleJukeboxEdit"));
	}

	@Test
	public void snp2PandoraLoginStationsFavoritesSiriusXMLoginChannelPause() throws Exception {
		// Snp2Flows scenarios are named by their own class, since each runs as a method of that
		// subclass.
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", Snp2Flows.class.getName() + "#snp2Pandora"));
	}

	@Test
	public void snp2SearchTrackVTunerStationHideServiceDeezerLoginRadioStationPause() throws Exception {
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", Snp2Flows.class.getName() + "#snp2SearchSettings"));
	}

	@Test
	public void snp2ShowNapsterWindowsMediaNapsterLoginTrackSkipMediaServerTrackPause() throws Exception {
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", Snp2Flows.class.getName() + "#snp2NapsterWindowsMedia"));
	}

	@Test
	public void snp2AudioVideoNetworkStaticIpDateTimeScreenSaverAbout() throws Exception {
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", Snp2Flows.class.getName() + "#snp2DeviceSettings"));
	}

	@Test
	public void snp2FavoritesReorderSortDeleteVTunerFavoritesPandoraSignOut() throws Exception {
		assertEquals(0, Start.onLan(new String[0], "--inapp-test", Snp2Flows.class.getName() + "#snp2FavoritesVTunerSignOut"));
	}
}
