package com.bratevo.tcandroid.media;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * SNP-2 scenarios beyond the first (issue 13 job 2): a service's login, its stations, favourites,
 * search and the player's settings. Each is run by MediaTest in its own app JVM in the app's
 * namespace against the player's stand-in (stubs.snp2.Snp2Device, started by stubs.bs.MediaHandlers).
 * The user's steps (tap, tapRow, see, key...) are MediaFlows'; MediaTest runs one scenario by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
public class Snp2Flows extends MediaFlows {
	/** The user types on the SNP-2 keyboard (lower-case letters), then Enter. */
	private void snp2Type(String text) throws Exception {
		for (char c : text.toCharArray())
			tap(String.valueOf(c));
		tap("Enter");
	}

	/** The user's finger held on the shown list row with this text for ms, then lifted (a long press). */
	private void snp2HoldRow(String text, long ms) throws Exception {
		View root = m_panel.top().getWindow().getDecorView();
		ListView lv = listWith(root, text);
		View v = null;
		for (int i = 0; lv != null && i < lv.getChildCount() && v == null; i++)
			v = find(lv.getChildAt(i), text, false);
		assertTrue("no list row \"" + text + "\" laid out: " + m_panel.texts(), v != null);
		int[] at = new int[2], r = new int[2];
		v.getLocationInWindow(at);
		root.getLocationInWindow(r);
		float x = at[0] - r[0] + v.getWidth() / 2f, y = at[1] - r[1] + v.getHeight() / 2f;
		System.out.println("[media] hold row " + text);
		touch(root, MotionEvent.ACTION_DOWN, x, y);
		m_panel.run(ms, null);
		touch(root, MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * The user's finger on the key with this id that is on top: the module keeps the views of
	 * pages it left under the one it shows, so the last shown one in drawing order is taken.
	 */
	private void snp2Key(String idName) throws Exception {
		android.app.Activity a = m_panel.top();
		java.util.List<View> all = new java.util.ArrayList<>();
		keys(a.getWindow().getDecorView(), a.getResources().getIdentifier(idName, "id", a.getPackageName()), all);
		if (all.isEmpty())
			m_panel.dump();
		assertTrue("no key " + idName + " shown", !all.isEmpty());
		System.out.println("[media] key " + idName + " (" + all.size() + " shown)");
		finger(all.get(all.size() - 1));
	}

	private static void keys(View v, int id, java.util.List<View> out) {
		if (!v.isShown())
			return;
		if (v.getId() == id && v.getWidth() > 0 && v.getHeight() > 0)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				keys(((ViewGroup) v).getChildAt(i), id, out);
	}

	/** The user's finger on the row with this text in the list of the module's settings/list page (over the module's own lists). */
	private void snp2PageRow(String text) throws Exception {
		android.app.Activity a = m_panel.top();
		View page = a.findViewById(a.getResources().getIdentifier("id_snp2_popup", "id", a.getPackageName()));
		ListView lv = page == null ? null : listWith(page, text);
		View v = null;
		for (int i = 0; lv != null && i < lv.getChildCount() && v == null; i++)
			v = find(lv.getChildAt(i), text, false);
		assertTrue("no row \"" + text + "\" on the page: " + m_panel.texts(), v != null);
		System.out.println("[media] tap page row " + text);
		finger(v);
	}

	/** The go-back key of the module's settings/list pages (the page over the module's own). */
	private void snp2PageBack() throws Exception {
		android.app.Activity a = m_panel.top();
		View page = a.findViewById(a.getResources().getIdentifier("id_snp2_popup", "id", a.getPackageName()));
		View v = page == null ? null : page.findViewById(a.getResources().getIdentifier("ibtn_go_back", "id", a.getPackageName()));
		if (v == null || !v.isShown())
			m_panel.dump();
		assertTrue("no go-back key on the page", v != null && v.isShown());
		System.out.println("[media] page key ibtn_go_back");
		finger(v);
	}

	/** Prints the views under the middle of the shown list row with this text (what a finger there meets). */
	private void snp2Path(String text) {
		View root = m_panel.top().getWindow().getDecorView();
		ListView lv = listWith(root, text);
		View v = null;
		for (int i = 0; lv != null && i < lv.getChildCount() && v == null; i++)
			v = find(lv.getChildAt(i), text, false);
		if (v == null)
			return;
		int[] at = new int[2];
		v.getLocationInWindow(at);
		System.out.println("[media] views at " + text + " (" + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight() + "):");
		pathAt(root, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, "");
	}

	/** The SNP-2 keyboard's delete key (it has no label), pressed n times. */
	private void snp2Delete(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			View v = m_panel.top().getWindow().getDecorView().findViewById(100208);
			assertTrue("no delete key", v != null && v.isShown());
			finger(v);
		}
	}

	/**
	 * SNP-2 Pandora (issue 13 job 2): the player has no Pandora account, so Pandora asks for one;
	 * the user enters it in the account page (username and password on the module's keyboard), a
	 * wrong password is refused by the player, the right one validated; Pandora then lists its
	 * stations, one plays on now playing, pause reaches the player; another station is added to
	 * the favourites (held), the favourites list shows it with the player's own, and plays it;
	 * SiriusXM's account entered the same way opens SiriusXM on its top list.
	 */
	@Test
	public void snp2Pandora() throws Exception {
		toMainScreen();
		nowPlaying(1, 102);
		assertTrue(see("Music Menu", 60_000));
		tapRow("Pandora");
		assertTrue(see("No account information has been assigned.", 20_000));
		tap("I have a Pandora account.");
		assertTrue(see("Enter Username", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("No account information")));
		snp2Path("Enter Username");
		tapRow("Enter Username");
		assertTrue(see("Enter Username:", 10_000));
		snp2Type("nora");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Enter Username:")));
		assertTrue(see("nora", 10_000));
		tapRow("Enter Password");
		assertTrue(see("Enter Password:", 10_000));
		snp2Type("night");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Enter Password:")));
		tapRow("Done/Validation");
		assertTrue(see("Validation unsuccessful.", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("Validation unsuccessful.")));
		tapRow("Enter Password");
		assertTrue(see("Enter Password:", 10_000));
		snp2Delete(5);
		snp2Type("lights");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Enter Password:")));
		tapRow("Done/Validation");
		assertTrue(see("Enjoy Pandora Radio", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("Enjoy Pandora Radio")));
		// the module goes on to the player's account list, which now holds the account; back from
		// the settings pages to the music menu, where Pandora lists its stations
		assertTrue(see("Username: nora", 20_000));
		for (int i = 0; i < 4 && shown("id_snp2_popup"); i++) {
			m_panel.run(1000, null);
			snp2PageBack();
			m_panel.run(5000, () -> !shown("id_snp2_popup"));
		}
		assertTrue("the settings pages stay", !shown("id_snp2_popup"));
		tapRow("Pandora");
		assertTrue(see("Jazz Radio", 20_000));
		assertTrue(m_panel.shows("Nora Lane Radio"));
		tapRow("Jazz Radio");
		assertTrue(see("Blue Smoke", 30_000));
		assertTrue(m_panel.shows("Ada Ray"));
		assertTrue("playing", m_panel.run(10_000, () -> shown("ibtn_pause")));
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Starting")));
		key("ibtn_pause");
		assertTrue("the player did not pause", m_panel.run(10_000, () -> {
			try {
				return (MediaFlows.snp2Status() & 0x200) != 0;
			} catch (Exception e) {
				return false;
			}
		}));
		assertTrue("the screen does not show paused", m_panel.run(10_000, () -> shown("ibtn_play") && !shown("ibtn_pause")));
		// favourites: another station, held in Pandora's station list, is added to them
		snp2Key("ibtn_menu");
		assertTrue(see("Nora Lane Radio", 20_000));
		snp2HoldRow("Nora Lane Radio", 2500);
		assertTrue(see("Add to Favorites", 10_000));
		tap("Add to Favorites");
		assertTrue(see("has been added to your Favorites List.", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("has been added to your Favorites List.")));
		// the favourites list (the player's own and the new one); the station plays from it
		snp2ToMusicMenu();
		tapRow("Favorites");
		assertTrue(see("Nora Lane Radio", 20_000));
		assertTrue(m_panel.shows("Dinner"));
		tapRow("Nora Lane Radio");
		assertTrue(see("Paper Sky", 30_000));
		assertTrue(m_panel.shows("Nora Lane"));
		assertTrue("playing", m_panel.run(10_000, () -> shown("ibtn_pause")));
		// SiriusXM asks for an account too: entered and validated, it opens on its top list
		snp2ToMusicMenu();
		tapRow("SiriusXM");
		assertTrue(see("I have a SiriusXM account.", 20_000));
		tap("I have a SiriusXM account.");
		assertTrue(see("Account Validation & Check", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("No account information")));
		snp2PageRow("Enter Username");
		assertTrue(see("Enter Username:", 10_000));
		snp2Type("sam");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Enter Username:")));
		snp2PageRow("Enter Password");
		assertTrue(see("Enter Password:", 10_000));
		snp2Type("stars");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Enter Password:")));
		snp2PageRow("Account Validation & Check");
		assertTrue(see("Enjoy SiriusXM on the SNP-2.", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("Enjoy SiriusXM")));
		for (int i = 0; i < 4 && shown("id_snp2_popup"); i++) {
			m_panel.run(1000, null);
			snp2PageBack();
			m_panel.run(5000, () -> !shown("id_snp2_popup"));
		}
		tapRow("SiriusXM");
		assertTrue(see("Shows & On Demand", 20_000));
		assertTrue(m_panel.shows("Channels"));
	}

	/** Asks the SNP-2 itself which services its music menu shows (0x0101 on port 57000). */
	static java.util.List<Integer> snp2Services() throws Exception {
		try (java.net.Socket s = new java.net.Socket("10.250.61.32", 57000)) {
			s.getOutputStream().write(new byte[] { 3, 0, 0, 0, 0x01, 0x01, 0x05 });
			java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
			byte[] len = new byte[4];
			in.readFully(len);
			byte[] body = new byte[(len[0] & 0xff) | (len[1] & 0xff) << 8];
			in.readFully(body);
			java.util.List<Integer> out = new java.util.ArrayList<>();
			for (int i = 0; i < (body[2] & 0xff); i++)
				out.add((int) body[6 + i]);
			return out;
		}
	}

	/** The menu key until the SNP-2's music menu shows (its Favorites and Settings rows). */
	private void snp2ToMusicMenu() throws Exception {
		for (int i = 0; i < 4 && !(m_panel.shows("Favorites") && m_panel.shows("Settings")); i++) {
			m_panel.run(1000, null);
			snp2Key("ibtn_menu");
			m_panel.run(8000, () -> m_panel.shows("Favorites") && m_panel.shows("Settings"));
		}
		assertTrue(see("Settings", 10_000));
	}

	/**
	 * SNP-2 search, settings and a second log-in (issue 13 job 2): My Music's search for a track
	 * (typed on the module's keyboard) lists the player's matches, one plays; vTuner's local
	 * stations (from the player), one plays on vTuner's now playing; in Settings,
	 * Hide/Show Services hides vTuner, which the player keeps and its music menu no longer shows;
	 * Deezer asks for an account, a wrong password is refused, the right one taken, and Deezer
	 * opens on its top list.
	 */
	@Test
	public void snp2SearchSettings() throws Exception {
		toMainScreen();
		nowPlaying(1, 102);
		assertTrue(see("Music Menu", 60_000));
		tapRow("My Music");
		assertTrue(see("Search", 20_000));
		tapRow("Search");
		assertTrue(see("What would you like to search for?", 10_000));
		tap("Track");
		assertTrue(see("Search Track", 10_000));
		snp2Type("har");
		assertTrue(see("Harbour Song", 20_000));
		assertTrue("only the matching track", !m_panel.shows("Aurora"));
		tapRow("Harbour Song");
		assertTrue(see("Nora Lane", 30_000));
		assertTrue("playing", m_panel.run(10_000, () -> shown("ibtn_pause")));
		// vTuner: its local stations, one plays on now playing
		snp2ToMusicMenu();
		tapRow("vTuner");
		assertTrue(see("Local Stations", 20_000));
		tapRow("Local Stations");
		assertTrue(see("Harbor FM", 20_000));
		assertTrue(m_panel.shows("City Talk"));
		tapRow("Harbor FM");
		assertTrue(see("Morning Tide", 30_000));
		assertTrue("the player does not play", m_panel.run(10_000, () -> {
			try {
				return (MediaFlows.snp2Status() & 0x100) != 0;
			} catch (Exception e) {
				return false;
			}
		}));
		snp2ToMusicMenu();
		assertTrue(m_panel.shows("vTuner"));
		tapRow("Settings");
		assertTrue(see("Hide/Show Services", 20_000));
		tapRow("Hide/Show Services");
		assertTrue(m_panel.run(20_000, () -> m_panel.shows("Napster")));
		snp2PageRow("vTuner");
		m_panel.run(2000, null);
		snp2PageBack();
		assertTrue("the player still shows vTuner", m_panel.run(20_000, () -> {
			try {
				return !snp2Services().contains(4);
			} catch (Exception e) {
				return false;
			}
		}));
		// the settings' first page again, then back to the music menu
		assertTrue(see("Setup Music Service Accounts", 20_000));
		snp2PageBack();
		assertTrue(m_panel.run(20_000, () -> !shown("id_snp2_popup")));
		// (the title bar still names vTuner, which plays: the menu's rows are looked at)
		assertTrue("the music menu still shows vTuner", m_panel.run(20_000, () -> listWith(m_panel.top().getWindow().getDecorView(), "My Music") != null
				&& listWith(m_panel.top().getWindow().getDecorView(), "vTuner") == null));
		// Deezer asks for an account: entered on its account page, a wrong password refused by
		// the player, the right one taken; Deezer then opens on its top list
		tapRow("Deezer");
		assertTrue(see("I have a Deezer account.", 20_000));
		tap("I have a Deezer account.");
		assertTrue(see("Enter Username", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("No account information")));
		snp2PageRow("Enter Username");
		assertTrue(see("Enter Username:", 10_000));
		snp2Type("ada");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Enter Username:")));
		snp2PageRow("Enter Password");
		assertTrue(see("Enter Password:", 10_000));
		snp2Type("tides");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Enter Password:")));
		snp2PageRow("Done/Validation");
		assertTrue(see("Logon to Deezer is unsuccessful.", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("Logon to Deezer is unsuccessful.")));
		snp2PageRow("Enter Password");
		assertTrue(see("Enter Password:", 10_000));
		snp2Delete(1);
		tap("Enter");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Enter Password:")));
		snp2PageRow("Done/Validation");
		assertTrue(see("Enjoy Deezer on your SNP-2.", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("Enjoy Deezer")));
		assertTrue(see("Username: ada", 20_000));
		for (int i = 0; i < 4 && shown("id_snp2_popup"); i++) {
			m_panel.run(1000, null);
			snp2PageBack();
			m_panel.run(5000, () -> !shown("id_snp2_popup"));
		}
		tapRow("Deezer");
		assertTrue(see("Start Flow", 20_000));
		assertTrue(m_panel.shows("My Library"));
	}

	/**
	 * Asks the SNP-2 itself (a request in its own frame on one of its ports); returns the answer's
	 * id (2 bytes) and arguments.
	 */
	static byte[] snp2Ask(int port, int id, byte... args) throws Exception {
		byte[] f = new byte[7 + args.length];
		f[0] = (byte) (3 + args.length);
		f[4] = (byte) (id >> 8);
		f[5] = (byte) id;
		System.arraycopy(args, 0, f, 6, args.length);
		for (int i = 0; i < f.length - 1; i++)
			f[f.length - 1] += f[i];
		try (java.net.Socket s = new java.net.Socket("10.250.61.32", port)) {
			s.getOutputStream().write(f);
			java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
			byte[] len = new byte[4];
			in.readFully(len);
			byte[] body = new byte[(len[0] & 0xff) | (len[1] & 0xff) << 8];
			in.readFully(body);
			return java.util.Arrays.copyOf(body, body.length - 1);
		}
	}

	/** The go-back key until the settings' first page (its About SNP-2 row) shows. */
	private void snp2ToSettingsTop() throws Exception {
		for (int i = 0; i < 4 && !settingsTop(); i++) {
			m_panel.run(1000, null);
			snp2PageBack();
			m_panel.run(8000, this::settingsTop);
		}
		assertTrue("the settings' first page does not show: " + m_panel.texts(), settingsTop());
	}

	private boolean settingsTop() {
		return listWith(m_panel.top().getWindow().getDecorView(), "About SNP-2") != null;
	}

	/**
	 * SNP-2 device settings (issue 13 job 2): Audio Setup shows what the player reports and turns
	 * the streaming output off (the player keeps it, the page read again shows it); Video Setup sets
	 * 720p 60Hz, confirmed with OK; the network page shows the player's static address, and setting
	 * it to DHCP reaches the player (the page read again: DHCP on, no static IP); About shows the
	 * player's firmware and hardware versions.
	 */
	@Test
	public void snp2DeviceSettings() throws Exception {
		toMainScreen();
		nowPlaying(1, 102);
		assertTrue(see("Music Menu", 60_000));
		tapRow("Settings");
		assertTrue(see("Set Audio Options", 20_000));
		tapRow("Audio Setup");
		assertTrue(see("Streaming Output Set to On", 20_000));
		assertTrue(m_panel.shows("Audio Fade Set to Off"));
		tapRow("Streaming Output");
		assertTrue(see("Streaming Output Off", 20_000));
		tapRow("Streaming Output Off");
		assertTrue(see("Streaming Audio has been set Off.", 20_000));
		assertTrue("the player's streaming output stays on", m_panel.run(10_000, () -> ask(57071, 0x8011)[2 + 5] == 0));
		// the notice closes itself and the audio page is read again from the player
		assertTrue(see("Streaming Output Set to Off", 30_000));
		snp2ToSettingsTop();
		tapRow("Video Setup");
		assertTrue(see("Video Output Resolution is Set to Auto detect", 20_000));
		tapRow("Set Video Output Resolution");
		assertTrue(see("Set Video Output Resolution to 720p 60Hz", 20_000));
		tapRow("Set Video Output Resolution to 720p 60Hz");
		assertTrue(see("Select OK to confirm", 20_000));
		tap("OK");
		assertTrue(see("Video Output Resolution is Set to 720p 60Hz", 20_000));
		assertTrue("the player's resolution", ask(57071, 0x8013)[2 + 5] == 1);
		// 480p 60Hz not confirmed: when the notice times out the module sets the player back
		tapRow("Set Video Output Resolution");
		assertTrue(see("Set Video Output Resolution to 480p 60Hz", 20_000));
		tapRow("Set Video Output Resolution to 480p 60Hz");
		assertTrue(see("Select OK to confirm", 20_000));
		assertTrue(m_panel.run(10_000, () -> ask(57071, 0x8013)[2 + 5] == 3));
		assertTrue(m_panel.run(30_000, () -> !m_panel.shows("Select OK to confirm")));
		assertTrue(see("Video Output Resolution is Set to 720p 60Hz", 20_000));
		assertTrue("the player's resolution is not set back", ask(57071, 0x8013)[2 + 5] == 1);
		snp2ToSettingsTop();
		tapRow("Network Properties and Setup");
		assertTrue(see("DHCP Status: Off", 20_000));
		assertTrue(m_panel.shows("SNP-2 Using Static IP: Yes"));
		tapRow("View Network Information");
		assertTrue(see("IP Address: 10.250.61.32", 20_000));
		assertTrue(m_panel.shows("Use DHCP: No"));
		tap("OK");
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("IP Address: 10.250.61.32")));
		tapRow("Set SNP-2 to DHCP (Default)");
		assertTrue(see("You are setting the SNP-2 to DHCP.", 20_000));
		tap("Confirm");
		assertTrue("the player is not on DHCP", m_panel.run(20_000, () -> ask(57071, 0x801b)[2 + 5] == 1));
		snp2ToSettingsTop();
		tapRow("Network Properties and Setup");
		assertTrue(see("DHCP Status: On", 20_000));
		assertTrue(m_panel.shows("SNP-2 Using Static IP: No"));
		snp2ToSettingsTop();
		tapRow("About SNP-2");
		assertTrue(see("SNP-2 Version Information", 20_000));
		tapRow("SNP-2 Version Information");
		assertTrue(see("Firmware Version: 2.4.1", 20_000));
		assertTrue(m_panel.shows("Hardware Version: Rev. C"));
	}

	/** snp2Ask in a wait: no answer (the player busy) reads as bytes -1. */
	private static byte[] ask(int port, int id) {
		try {
			return snp2Ask(port, id);
		} catch (Exception e) {
			byte[] b = new byte[16];
			java.util.Arrays.fill(b, (byte) -1);
			return b;
		}
	}
	/** The player's favourites as it lists them (70 01 on 57061, its own sort): their names, each ended by ';'. */
	static String snp2Favorites() throws Exception {
		byte[] b = snp2Ask(57061, 0x7001, new byte[] { 0, 0, 0, 0, 0, 0, 120, 0, 0, 0 });
		int n = b[2 + 4] & 0xff, p = 2 + 17;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			int type = b[p];
			p += 5; // service type, id
			int e = p;
			while (b[e] != '\t')
				e++;
			sb.append(java.net.URLDecoder.decode(new String(b, p, e - p, "UTF-8"), "UTF-8")).append(';');
			p = e + 1 + 4; // tab, position
			int strings = type == 1 ? 0 : type == 5 ? 9 : 1;
			p += type == 1 ? 4 : type == 5 ? 1 : 0;
			for (int k = 0; k < strings; k++) {
				while (b[p] != '\t')
					p++;
				p++;
			}
		}
		return sb.toString();
	}

	/**
	 * SNP-2 favourites, vTuner's favourites and a sign-out (issue 13 job 2): the favourites list in
	 * the player's order, sorted alphabetically by the sorting option (the player keeps the sort and
	 * lists them so), one deleted (held: Delete From Favorites List; gone from the player's list);
	 * a vTuner station held in Local Stations is added to the favourites, vTuner Favorites lists the
	 * player's vTuner ones (the new one too), one of them removed; Pandora's account set up in
	 * Settings > Account Setup, then signed out there: Pandora asks for a log-in again.
	 */
	@Test
	public void snp2FavoritesVTunerSignOut() throws Exception {
		toMainScreen();
		nowPlaying(1, 102);
		assertTrue(see("Music Menu", 60_000));
		tapRow("Favorites");
		assertTrue(see("Favorites \u2022 User Sorted", 20_000));
		assertTrue("not in the player's order", m_panel.run(10_000, () -> rowOf("Harbor FM") >= 0 && rowOf("Harbor FM") < rowOf("Dinner")));
		snp2Key("ibtn_option");
		assertTrue(see("Alphabetical", 20_000));
		tapRow("Alphabetical");
		assertTrue(see("Favorites \u2022 Alphabetical", 20_000));
		assertTrue("the player does not sort", m_panel.run(10_000, () -> favorites().startsWith("Dinner;Harbor FM;")));
		// (the page now loads its list twice at once: it is opened again to read it)
		snp2ExitFavorites();
		tapRow("Favorites");
		assertTrue(see("Favorites \u2022 Alphabetical", 20_000));
		assertTrue("not sorted", m_panel.run(10_000, () -> rowOf("Dinner") >= 0 && rowOf("Dinner") < rowOf("Harbor FM")));
		snp2ExitFavorites();
		// vTuner: a local station held and added to the favourites; vTuner Favorites lists the player's vTuner ones
		tapRow("vTuner");
		assertTrue(see("Local Stations", 20_000));
		tapRow("Local Stations");
		assertTrue(see("City Talk", 20_000));
		snp2HoldRow("City Talk", 2500);
		assertTrue(see("Add to Favorites", 10_000));
		tap("Add to Favorites");
		assertTrue(see("has been added to your Favorites List.", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("has been added to your Favorites List.")));
		assertTrue(favorites().equals("City Talk;Dinner;Harbor FM;"));
		// one already in the favourites is refused by the player
		snp2HoldRow("Harbor FM", 2500);
		assertTrue(see("Add to Favorites", 10_000));
		tap("Add to Favorites");
		assertTrue(see("is already in your Favorites List.", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("is already in your Favorites List.")));
		assertTrue(favorites().equals("City Talk;Dinner;Harbor FM;"));
		snp2ToMusicMenu();
		tapRow("vTuner");
		assertTrue(see("vTuner Favorites", 20_000));
		tapRow("vTuner Favorites");
		assertTrue(see("City Talk", 20_000));
		assertTrue(m_panel.shows("Harbor FM"));
		assertTrue(!m_panel.shows("Dinner"));
		snp2ExitFavorites();
		// Harbor FM held in the favourites and deleted: the player drops it, vTuner Favorites no longer lists it
		snp2ToMusicMenu();
		tapRow("Favorites");
		assertTrue(see("Harbor FM", 20_000));
		snp2HoldRow("Harbor FM", 2500);
		assertTrue(see("Delete From Favorites List", 10_000));
		tap("Delete From Favorites List");
		assertTrue(see("The favorite has been deleted.", 20_000));
		assertTrue("the player keeps Harbor FM", m_panel.run(10_000, () -> favorites().equals("City Talk;Dinner;")));
		assertTrue(m_panel.run(20_000, () -> rowOf("Harbor FM") < 0 && rowOf("Dinner") >= 0));
		snp2ExitFavorites();
		tapRow("vTuner");
		assertTrue(see("vTuner Favorites", 20_000));
		tapRow("vTuner Favorites");
		assertTrue(see("City Talk", 20_000));
		assertTrue(!m_panel.shows("Harbor FM"));
		snp2ExitFavorites();
		// Pandora: its account set up in Settings > Account Setup, then signed out there
		snp2ToMusicMenu();
		tapRow("Settings");
		assertTrue(see("Setup Music Service Accounts", 20_000));
		tapRow("Account Setup");
		assertTrue(see("Pandora Radio Account", 20_000));
		tapRow("Pandora Radio Account");
		assertTrue(see("Enter Username", 20_000));
		snp2PageRow("Enter Username");
		assertTrue(see("Enter Username:", 10_000));
		snp2Type("nora");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Enter Username:")));
		snp2PageRow("Enter Password");
		assertTrue(see("Enter Password:", 10_000));
		snp2Type("lights");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Enter Password:")));
		snp2PageRow("Done/Validation");
		assertTrue(see("Enjoy Pandora Radio", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("Enjoy Pandora Radio")));
		assertTrue(see("Username: nora", 20_000));
		tapRow("Pandora Radio Account");
		assertTrue(see("Sign Out", 20_000));
		snp2PageRow("Sign Out");
		assertTrue(see("Are you sure you want to sign out?", 10_000));
		tap("Yes, sign out");
		assertTrue(see("Signing out of Pandora Radio.", 20_000));
		assertTrue("the player keeps the account", m_panel.run(10_000, () -> ask(57071, 0x8001).length > 6 && ask(57071, 0x8001)[2 + 5] == '\t'));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("Signing out of Pandora Radio.")));
		for (int i = 0; i < 5 && shown("id_snp2_popup"); i++) {
			m_panel.run(1000, null);
			snp2PageBack();
			m_panel.run(5000, () -> !shown("id_snp2_popup"));
		}
		tapRow("Pandora");
		assertTrue(see("No account information has been assigned.", 20_000));
	}

	private static String favorites() {
		try {
			return snp2Favorites();
		} catch (Exception e) {
			return "";
		}
	}

	/** The favourites page's exit key: the page closes over the module's menu. */
	private void snp2ExitFavorites() throws Exception {
		m_panel.run(20_000, () -> !m_panel.shows("The favorite has been deleted."));
		snp2Key("ibtn_exit");
		assertTrue("the favourites stay", m_panel.run(20_000, () -> !shown("id_snp2_popup")));
	}

	/** The position of the row showing this text in the shown list that has it (-1: none). */
	private int rowOf(String text) {
		ListView lv = listWith(m_panel.top().getWindow().getDecorView(), text);
		if (lv == null)
			return -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (find(lv.getAdapter().getView(i, null, lv), text, false) != null)
				return i;
		return -1;
	}
}
