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
 * SNP-2 scenarios beyond the first: a service's login, its stations, favourites,
 * search and the player's settings. Each is run by MediaTest in its own app JVM in the app's
 * namespace against the player's stand-in (stubs.snp2.Snp2Device, started by stubs.bs.MediaHandlers).
 * The user's steps (tap, tapRow, see, key...) are MediaFlows'; MediaTest runs one scenario by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
public class Snp2Flows extends MediaFlows {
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
		System.out.println("[media] key " + idName);
		finger(snp2KeyView(idName));
	}

	/** The key with this id that is on top (the last shown in drawing order). */
	private View snp2KeyView(String idName) {
		android.app.Activity a = m_panel.top();
		java.util.List<View> all = new java.util.ArrayList<>();
		keys(a.getWindow().getDecorView(), a.getResources().getIdentifier(idName, "id", a.getPackageName()), all);
		if (all.isEmpty())
			m_panel.dump();
		assertTrue("no key " + idName + " shown", !all.isEmpty());
		return all.get(all.size() - 1);
	}

	/** The page's Down key pressed until it greys: the list's last row, showing this text, is then up whole. */
	private void snp2DownToEnd(String last) throws Exception {
		for (int i = 0; i < 12 && snp2KeyView("ibtn_down").isEnabled(); i++) {
			snp2Key("ibtn_down");
			m_panel.run(1000, null);
		}
		assertTrue("Down still takes presses", !snp2KeyView("ibtn_down").isEnabled());
		ListView lv = listWith(m_panel.root(), last);
		View v = find(lv.getChildAt(lv.getChildCount() - 1), last, false);
		android.graphics.Rect seen = new android.graphics.Rect();
		assertTrue(last + " not up whole when Down greys", v != null && v.getGlobalVisibleRect(seen) && seen.height() == v.getHeight());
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
		ListView lv = snp2PageList(text);
		View v = null;
		for (int i = 0; lv != null && i < lv.getChildCount() && v == null; i++)
			v = find(lv.getChildAt(i), text, false);
		assertTrue("no row \"" + text + "\" on the page: " + m_panel.texts(), v != null);
		System.out.println("[media] tap page row " + text);
		finger(v);
	}

	/** The list of the module's settings/list page that has a row with this text, if shown. */
	private ListView snp2PageList(String text) {
		android.app.Activity a = m_panel.top();
		View page = a.findViewById(a.getResources().getIdentifier("id_snp2_popup", "id", a.getPackageName()));
		return page == null ? null : listWith(page, text);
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

	/** The SNP-2 keyboard's keys by row and column (row * 100 + column; its key ids 100000 + that), pressed in turn. */
	private void snp2Keys(int... keys) throws Exception {
		for (int k : keys) {
			View root = m_panel.top().getWindow().getDecorView();
			// a mode key (123) lays the keys out anew: the next key is pressed once they are
			m_panel.run(5000, () -> !root.isLayoutRequested());
			View v = root.findViewById(100000 + k);
			assertTrue("no key " + k, v != null && v.isShown());
			finger(v);
		}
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
	 * SNP-2 Pandora: the player has no Pandora account, so Pandora asks for one;
	 * the user enters it in the account page (username and password on the module's keyboard), a
	 * wrong password is refused by the player, the right one validated; Pandora then lists its
	 * stations, one plays on now playing, pause reaches the player; another station is added to
	 * the favourites (held), the favourites list shows it with the player's own, and plays it;
	 * SiriusXM's account entered the same way opens SiriusXM on its top list; its channels (the
	 * player's), one tuned plays on SiriusXM's now playing, pause reaches the player.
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
		snp2PagesBack();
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
		assertTrue(m_panel.run(20_000, () -> listWith(m_panel.root(), "Nora Lane Radio") != null));
		assertTrue(listWith(m_panel.root(), "Dinner") != null);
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
		snp2PagesBack();
		tapRow("SiriusXM");
		assertTrue(see("Shows & On Demand", 20_000));
		assertTrue(m_panel.shows("Channels"));
		// its channels (the player's, by category); one tuned plays on SiriusXM's now playing
		tapRow("Channels");
		assertTrue(see("Real Jazz", 20_000));
		assertTrue(m_panel.shows("Town Hall"));
		tapRow("Real Jazz");
		assertTrue(see("Blue Hour", 30_000));
		assertTrue(m_panel.shows("Ray Colt"));
		snp2Pause(4);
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
		for (int i = 0; i < 4 && !snp2MenuOnTop(); i++) {
			m_panel.run(1000, null);
			snp2Key("ibtn_menu");
			m_panel.run(8000, this::snp2MenuOnTop);
		}
		assertTrue("no music menu: " + m_panel.texts(), m_panel.run(10_000, this::snp2MenuOnTop));
	}

	/**
	 * The page on top is the music menu: of the lists and now-playing song lines shown, the one
	 * drawn last is a list with the menu's My Music and Settings rows (it may be scrolled).
	 */
	private boolean snp2MenuOnTop() {
		android.app.Activity a = m_panel.top();
		int song = a.getResources().getIdentifier("tv_song", "id", a.getPackageName());
		java.util.List<View> all = new java.util.ArrayList<>();
		order(a.getWindow().getDecorView(), all);
		View top = null;
		for (View v : all)
			if (v.isShown() && v.getHeight() > 0 && (v instanceof ListView || v.getId() == song))
				top = v;
		return top instanceof ListView && listWith(top, "My Music") != null && listWith(top, "Settings") != null;
	}

	/**
	 * SNP-2 search, settings and a second log-in: My Music's search for a track
	 * (typed on the module's keyboard) lists the player's matches, one plays; vTuner's local
	 * stations (from the player), one plays on vTuner's now playing; in Settings,
	 * Hide/Show Services hides vTuner, which the player keeps and its music menu no longer shows;
	 * Deezer asks for an account, a wrong password is refused, the right one taken, and Deezer
	 * opens on its top list; its radio stations of a genre (the player's), one plays on Deezer's
	 * now playing, pause reaches the player.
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
		snp2PagesBack();
		tapRow("Deezer");
		assertTrue(see("Start Flow", 20_000));
		assertTrue(m_panel.shows("My Library"));
		// its radio stations: a genre's stations (the player's), one plays on Deezer's now playing
		tapRow("Radio Stations");
		assertTrue(see("Electro", 20_000));
		tapRow("Jazz");
		assertTrue(see("Swing Radio", 20_000));
		assertTrue("another genre's station", !m_panel.shows("Pulse Radio"));
		tapRow("Late Jazz Radio");
		assertTrue(see("Slow Rain", 30_000));
		assertTrue(m_panel.shows("Ina Bell"));
		snp2Pause(7);
	}

	/**
	 * The pause key of the now playing on top: the player pauses what this service plays (its
	 * next status says so) and the screen then shows the play key.
	 */
	private void snp2Pause(int nService) throws Exception {
		java.util.function.BooleanSupplier paused = () -> {
			try {
				int[] st = snp2Now();
				return st[0] == nService && (st[1] & 0x200) != 0;
			} catch (Exception e) {
				return false;
			}
		};
		// a press while the module shows its now playing anew is lost (nothing sent): the user,
		// still seeing the pause key, presses again
		for (int i = 0; i < 2 && !paused.getAsBoolean(); i++) {
			assertTrue("not playing", m_panel.run(20_000, () -> snp2Top("ibtn_pause") && snp2Ready()));
			snp2Key("ibtn_pause");
			m_panel.run(10_000, paused);
		}
		assertTrue("the player did not pause", paused.getAsBoolean());
		assertTrue("the screen does not show paused", m_panel.run(10_000, () -> snp2Top("ibtn_play")));
	}

	/** The row with this text on the module's settings page shows checked. */
	private boolean snp2Checked(String text) {
		ListView lv = snp2PageList(text);
		android.app.Activity a = m_panel.top();
		for (int i = 0; lv != null && i < lv.getChildCount(); i++)
			if (find(lv.getChildAt(i), text, false) != null) {
				View k = lv.getChildAt(i).findViewById(a.getResources().getIdentifier("iv_other", "id", a.getPackageName()));
				return k instanceof android.widget.ImageView && ((android.widget.ImageView) k).getDrawable() != null
						&& org.robolectric.Shadows.shadowOf(((android.widget.ImageView) k).getDrawable()).getCreatedFromResId()
						== a.getResources().getIdentifier("list_checked", "drawable", a.getPackageName());
			}
		return false;
	}

	/** The module's notice that it starts what was chosen is (still) up over now playing. */
	private boolean snp2Notice() {
		return m_panel.shows("Starting") || m_panel.shows("Connecting to");
	}

	/** The song the now playing on top shows. */
	private String snp2Song() {
		View v = snp2SongView();
		return v == null ? null : ((android.widget.TextView) v).getText().toString().trim();
	}

	private View snp2SongView() {
		android.app.Activity a = m_panel.top();
		java.util.List<View> all = new java.util.ArrayList<>();
		keys(a.getWindow().getDecorView(), a.getResources().getIdentifier("tv_song", "id", a.getPackageName()), all);
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** The now playing on top is up (its page resumed: its keys take a finger) and no notice covers it. */
	private boolean snp2Ready() {
		View v = snp2SongView();
		androidx.fragment.app.Fragment f = v == null ? null : owner(((androidx.fragment.app.FragmentActivity) m_panel.top()).getSupportFragmentManager(), v);
		return f != null && f.isResumed() && !snp2Notice();
	}

	/** The innermost fragment whose views hold v. */
	private static androidx.fragment.app.Fragment owner(androidx.fragment.app.FragmentManager fm, View v) {
		for (androidx.fragment.app.Fragment f : fm.getFragments()) {
			View root = f.getView();
			for (View p = v; root != null && p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
				if (p == root) {
					androidx.fragment.app.Fragment inner = owner(f.getChildFragmentManager(), v);
					return inner != null ? inner : f;
				}
		}
		return null;
	}

	/** Of the play and pause keys shown, the one drawn last (on top) has this id. */
	private boolean snp2Top(String idName) {
		android.app.Activity a = m_panel.top();
		int play = a.getResources().getIdentifier("ibtn_play", "id", a.getPackageName());
		int pause = a.getResources().getIdentifier("ibtn_pause", "id", a.getPackageName());
		java.util.List<View> all = new java.util.ArrayList<>();
		keys(a.getWindow().getDecorView(), play, all);
		keys(a.getWindow().getDecorView(), pause, all);
		View top = null;
		for (View v : all)
			if (top == null || drawnAfter(v, top))
				top = v;
		return top != null && top.getId() == a.getResources().getIdentifier(idName, "id", a.getPackageName());
	}

	/** v is drawn after w (later in the view tree's drawing order). */
	private static boolean drawnAfter(View v, View w) {
		java.util.List<View> order = new java.util.ArrayList<>();
		order(v.getRootView(), order);
		return order.indexOf(v) > order.indexOf(w);
	}

	private static void order(View v, java.util.List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				order(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * SNP-2 Napster and Windows Media: hidden on the player, both are shown by
	 * Settings > Hide/Show Services (the player keeps it; its music menu lists them); Napster asks for an account, entered on
	 * its account page and validated by the player; its library's tracks (the player's), one plays
	 * on Napster's now playing, skip + plays the next (the player's next status); Windows Media:
	 * the player's media server, a folder, its tracks, one plays on Windows Media's now playing,
	 * pause reaches the player.
	 */
	@Test
	public void snp2NapsterWindowsMedia() throws Exception {
		toMainScreen();
		nowPlaying(1, 102);
		assertTrue(see("Music Menu", 60_000));
		View decor = m_panel.top().getWindow().getDecorView();
		assertTrue("hidden on the player", listWith(decor, "Napster") == null && listWith(decor, "Windows Media") == null);
		tapRow("Settings");
		tapRow("Hide/Show Services");
		assertTrue(m_panel.run(20_000, () -> snp2PageList("Windows Media") != null));
		// (the music menu has neither row: the page's list is the one that has them)
		tapRow("Napster");
		assertTrue(m_panel.run(10_000, () -> snp2Checked("Napster")));
		tapRow("Windows Media");
		assertTrue(m_panel.run(10_000, () -> snp2Checked("Windows Media")));
		snp2PageBack();
		assertTrue("the player does not show them", m_panel.run(20_000, () -> {
			try {
				return snp2Services().contains(1) && snp2Services().contains(6);
			} catch (Exception e) {
				return false;
			}
		}));
		assertTrue(see("Setup Music Service Accounts", 20_000));
		snp2PageBack();
		assertTrue(m_panel.run(20_000, () -> !shown("id_snp2_popup") && listWith(decor, "Napster") != null && listWith(decor, "Windows Media") != null));
		tapRow("Napster");
		assertTrue(see("Napster has not been setup yet.", 20_000));
		tap("Enter in account information.");
		assertTrue(see("Enter Username", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("has not been setup yet")));
		snp2PageRow("Enter Username");
		assertTrue(see("Enter Username:", 10_000));
		snp2Type("rae");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Enter Username:")));
		snp2PageRow("Enter Password");
		assertTrue(see("Enter Password:", 10_000));
		snp2Type("beats");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Enter Password:")));
		snp2PageRow("Account Activation");
		assertTrue(see("Enjoy Rhapsody service on your SNP-2.", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("Enjoy Rhapsody")));
		snp2PagesBack();
		tapRow("Napster");
		assertTrue(see("My Library", 20_000));
		tapRow("My Library");
		assertTrue(see("My Tracks", 20_000));
		tapRow("My Tracks");
		assertTrue(see("River Road", 20_000));
		tapRow("Tin Roof");
		assertTrue(see("May Fox", 30_000));
		assertTrue("now playing: " + snp2Song(), m_panel.run(20_000, () -> "Tin Roof".equals(snp2Song()) && snp2Top("ibtn_pause") && snp2Ready()));
		// skip +: the player plays its next track, which its push brings to the screen
		snp2Key("ibtn_skip_ahead");
		assertTrue("the player did not skip: " + snp2Song(), m_panel.run(20_000, () -> "River Road".equals(snp2Song())));
		// Windows Media: the player's media server, a folder, its tracks; one plays
		snp2ToMusicMenu();
		tapRow("Windows Media");
		assertTrue(see("Den PC", 20_000));
		tapRow("Den PC");
		assertTrue(see("Quiet Hours", 20_000));
		tapRow("Road Trip");
		assertTrue(see("Open Highway", 20_000));
		// a folder's tracks page is titled as such
		assertTrue("no Tracks title", see("Tracks:", 5_000));
		tapRow("Gas Station Blues");
		assertTrue(see("Lia Moss", 30_000));
		snp2Pause(6);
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

	/**
	 * The go-back key until the settings' first page (its About SNP-2 row) shows; a notice of the
	 * module over the page is left to close itself first (it takes every touch, and each touch
	 * starts its close timer again).
	 */
	private void snp2ToSettingsTop() throws Exception {
		for (int i = 0; i < 4 && !settingsTop(); i++) {
			assertTrue("a notice stays: " + m_panel.texts(), m_panel.run(30_000, () -> !snp2NoticeUp()));
			m_panel.run(1000, null);
			snp2PageBack();
			m_panel.run(8000, this::settingsTop);
		}
		assertTrue("the settings' first page does not show: " + m_panel.texts(), settingsTop());
	}

	private boolean settingsTop() {
		return listWith(m_panel.top().getWindow().getDecorView(), "About SNP-2") != null;
	}

	/** A notice of the module is up (its place holds one). */
	private boolean snp2NoticeUp() {
		View v = m_panel.top().findViewById(m_panel.top().getResources().getIdentifier("id_snp2_notif", "id", m_panel.top().getPackageName()));
		return v instanceof android.view.ViewGroup && v.isShown() && ((android.view.ViewGroup) v).getChildCount() > 0;
	}

	/**
	 * SNP-2 device settings: Audio Setup shows what the player reports and turns
	 * the streaming output off (the player keeps it, the page read again shows it); Video Setup sets
	 * 720p 60Hz, confirmed with OK; the network page shows the player's static address, and setting
	 * it to DHCP reaches the player (the page read again: DHCP on, no static IP); a static address
	 * typed on the keyboard (an empty one is not sent) reaches the player; Date and Time shows the
	 * player's, a minute later is kept by the player; the screen saver's start time set, its
	 * cycling named from the player's; My Music Manager lists the player's scan time, artist display
	 * and compilation sort, the sort set like iTunes is kept by the player and shown when the list is
	 * read again; its Shared Folder Manager lists the player's shared folders, one of a PC's folders
	 * added with the PC's login is listed, and Scan for Media Now counts its media; About shows the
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
		// a static address typed on the keyboard: left empty it is not sent (the player stays on
		// DHCP); typed and confirmed, Done sends it: the player uses it, the page read again shows it
		tapRow("Set SNP-2 to Static IP");
		assertTrue(m_panel.run(20_000, () -> listWith(m_panel.top().getWindow().getDecorView(), "10.250.61.32") != null));
		snp2PageRow("Set Static IP");
		assertTrue(see("Set Static IP:", 10_000));
		snp2Delete(12);
		snp2Keys(306); // Enter
		assertTrue(see("You are setting the SNP-2's IP address", 10_000));
		tap("Confirm");
		assertTrue(m_panel.run(10_000, () -> listWith(m_panel.top().getWindow().getDecorView(), "10.250.61.32") == null && !snp2NoticeUp()));
		snp2Key("ibtn_option_2");
		assertTrue("an empty address sent", ask(57071, 0x801b)[2 + 5] == 1);
		snp2PageRow("Set Static IP");
		assertTrue(see("Set Static IP:", 10_000));
		snp2Keys(300, 0, 9, 305, 1, 4, 9, 305, 5, 0, 305, 3, 9, 306); // 123, 10.250.61.40, Enter
		assertTrue(see("You are setting the SNP-2's IP address\nto 10.250.61.40.", 10_000));
		tap("Confirm");
		assertTrue(m_panel.run(10_000, () -> listWith(m_panel.top().getWindow().getDecorView(), "10.250.61.40") != null && !snp2NoticeUp()));
		snp2Key("ibtn_option_2");
		assertTrue("the player's static address", m_panel.run(20_000, () -> ask(57071, 0x801b)[2 + 5] == 0
				&& new String(ask(57071, 0x801b)).contains("10.250.61.40\t255.255.255.0")));
		snp2PageBack();
		assertTrue(see("DHCP Status: Off", 20_000));
		assertTrue(m_panel.shows("SNP-2 Using Static IP: Yes"));
		tapRow("Set SNP-2 to Static IP");
		assertTrue(m_panel.run(20_000, () -> listWith(m_panel.top().getWindow().getDecorView(), "10.250.61.40") != null));
		// Date and Time: the player's, a minute later (the row's right rocker), Done: the player
		// keeps it, the page read again shows it
		snp2ToSettingsTop();
		tapRow("Date and Time");
		tapRow("Manually Set Date and Time");
		assertTrue(m_panel.run(20_000, () -> listWith(m_panel.top().getWindow().getDecorView(), "Eastern Time GMT-4:00") != null));
		assertTrue(m_panel.shows("March") && m_panel.shows("15th") && m_panel.shows("2026") && m_panel.shows("9am"));
		assertTrue(m_panel.run(10_000, () -> rowKey("Minutes", "ibtn_right") != null && listWith(m_panel.top().getWindow().getDecorView(), "30") != null));
		finger(rowKey("Minutes", "ibtn_right"));
		assertTrue(m_panel.run(10_000, () -> listWith(m_panel.top().getWindow().getDecorView(), "31") != null));
		snp2Key("ibtn_option_2");
		assertTrue("the player's minutes", m_panel.run(20_000, () -> ask(57071, 0x8015)[2 + 4 + 1 + 4] == 31));
		// (Done opens the settings' first page)
		assertTrue(m_panel.run(20_000, this::settingsTop));
		tapRow("Date and Time");
		tapRow("Manually Set Date and Time");
		assertTrue(m_panel.run(20_000, () -> listWith(m_panel.top().getWindow().getDecorView(), "Eastern Time GMT-4:00") != null));
		assertTrue(m_panel.run(10_000, () -> listWith(m_panel.top().getWindow().getDecorView(), "31") != null));
		// Screen Saver: a start time chosen, the notice names it with the player's cycling; Done:
		// the player keeps it; read again, a cycling chosen is named with the player's start time
		snp2ToSettingsTop();
		tapRow("Screen Saver");
		tapRow("Screen Saver Time");
		tapRow("Five Minutes");
		assertTrue(see("Five Minutes of inactivity, and cycle every\nFifteen Seconds.", 10_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("of inactivity")));
		assertTrue(m_panel.run(20_000, () -> listWith(m_panel.top().getWindow().getDecorView(), "Screen Saver Cycling") != null));
		snp2Key("ibtn_option_2");
		assertTrue("the player's screen saver", m_panel.run(20_000, () -> ask(57071, 0x801d)[2 + 4 + 1] == 3));
		// (Done opens the settings' first page)
		assertTrue(m_panel.run(20_000, this::settingsTop));
		tapRow("Screen Saver");
		tapRow("Screen Saver Cycling");
		tapRow("Thirty Seconds");
		assertTrue(see("Five Minutes of inactivity, and cycle every\nThirty Seconds.", 10_000));
		// My Music Manager lists the player's settings; Compilation Sort set like iTunes (Yes): the
		// player keeps it, the list read again shows it
		snp2ToSettingsTop();
		tapRow("My Music Manager");
		assertTrue(see("Automatic Scan Set For 2:00am", 20_000));
		assertTrue(m_panel.shows("Compilation Albums Sorted by Album Artist") && m_panel.shows("Artist Display"));
		tapRow("Compilation Sort");
		tapRow("Compilation Albums Sorted like iTunes");
		assertTrue(see("Compilation albums will be sorted\nlike iTunes.", 10_000));
		tap("Yes");
		assertTrue("the player's compilation sort", m_panel.run(20_000, () -> ask(57071, 0x8005)[2 + 4 + 9 + 2 + 1] == 1));
		assertTrue(m_panel.run(20_000, () -> listWith(m_panel.top().getWindow().getDecorView(), "Artist Display") != null
				&& m_panel.shows("Compilation Albums Sorted like iTunes")));
		// Shared Folder Manager lists the player's shared folders; Add Shared Drive: the PC the
		// player finds on the LAN, its login typed, one of its folders shared (Yes): listed, its
		// media not counted yet; Scan for Media Now: the notice, then the list shows the files found
		tapRow("Shared Folder Manager");
		assertTrue(see("Music on Den PC", 20_000));
		assertTrue(m_panel.shows("4 files found"));
		tapRow("Add Shared Drive");
		tapRow("Den PC");
		tapRow("Enter Username");
		assertTrue(see("Enter Username:", 10_000));
		snp2Type("den");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Enter Username:")));
		tapRow("Enter Password");
		assertTrue(see("Enter Password:", 10_000));
		snp2Type("lan");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Enter Password:")));
		tapRow("Done/Validation");
		tapRow("Podcasts");
		assertTrue(see("Podcasts, location on\nDen PC\nhas been selected for sharing.", 10_000));
		tap("Yes");
		assertTrue(see("Podcasts on Den PC", 20_000));
		assertTrue(m_panel.shows("0 files found"));
		snp2PageBack();
		tapRow("Scan for Media Now");
		assertTrue(see("Scanning shared folders for new media.", 10_000));
		assertTrue(m_panel.run(30_000, () -> !snp2NoticeUp()));
		tapRow("Shared Folder Manager");
		assertTrue(see("2 files found", 20_000));
		snp2PageBack();
		assertTrue(m_panel.run(10_000, () -> snp2PageList("Scan for Media Now") != null));
		snp2ToSettingsTop();
		snp2DownToEnd("About SNP-2");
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
			int strings = type == 1 || type == 0 ? 0 : type == 5 ? 9 : 1;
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
	 * SNP-2 favourites, vTuner's favourites and a sign-out: the favourites list in
	 * the player's order, reordered by drag (swapped: the player keeps it), scrolled by its Down and
	 * Up keys, a row moved down by Insert (its slot left empty, as the player keeps it and lists it
	 * when opened again), moved onto the empty one by Replace, sorted by the sorting options (Alphabetical, User
	 * Sorted, later Alphabetical again: the page each opens draws them so; the player keeps the sort),
	 * two deleted (held: Delete From Favorites List; gone from the player's list), the six left
	 * scrolled by Down (part of a row) and Up (the first row whole again);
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
		// sorted by a finger on Alphabetical: the page it opens draws Dinner first (the page loads its
		// list twice at once); User Sorted brings back the player's order
		tapRow("Alphabetical");
		assertTrue(see("Favorites \u2022 Alphabetical", 20_000));
		assertTrue("not sorted", m_panel.run(10_000, () -> shownRows("Dinner", "Harbor FM", "Late Night")));
		snp2Key("ibtn_option");
		tapRow("User Sorted");
		assertTrue(see("Favorites \u2022 User Sorted", 20_000));
		assertTrue("not in the player's order", m_panel.run(10_000, () -> shownRows("Harbor FM", "Dinner", "Late Night")));
		snp2Key("ibtn_option");
		assertTrue(see("Alphabetical", 20_000));
		// reordered by drag (Edit, Reorder): Dinner's grabber dragged onto Harbor FM's, Swap: the
		// player lists them so, the list follows
		snp2Key("ibtn_option_2");
		assertTrue(m_panel.run(20_000, () -> rowKey("Dinner", "ibtn_grabber") != null));
		snp2Key("ibtn_option_2");
		assertTrue(see("Drag to reposition", 20_000));
		assertTrue(m_panel.run(20_000, () -> rowKey("Dinner", "ibtn_grabber") != null && rowKey("Harbor FM", "ibtn_grabber") != null));
		drag(rowKey("Dinner", "ibtn_grabber"), rowKey("Harbor FM", "ibtn_grabber"));
		assertTrue(see("Swap Dinner and Harbor FM", 20_000));
		tap("Swap Dinner and Harbor FM");
		assertTrue("the player did not swap", m_panel.run(20_000, () -> favorites().equals("Dinner;Harbor FM;" + PLAYLISTS)));
		assertTrue(m_panel.run(20_000, () -> rowOf("Dinner") >= 0 && rowOf("Dinner") < rowOf("Harbor FM")));
		// the list's scroll keys (its seven rows fill more than the page): Down brings the second
		// row to the top, Up the first back
		ListView fav = listWith(m_panel.root(), "Dinner");
		snp2Key("ibtn_down");
		assertTrue("Down did not scroll", m_panel.run(10_000, () -> fav.getFirstVisiblePosition() == 1 && find(fav.getChildAt(0), "Harbor FM", false) != null));
		snp2Key("ibtn_up");
		assertTrue("Up did not scroll", m_panel.run(10_000, () -> fav.getFirstVisiblePosition() == 0 && find(fav.getChildAt(0), "Dinner", false) != null));
		// Harbor FM dragged down onto Morning Run, Insert: it takes that row, the rest move down and
		// its own is left empty, in the list and at the player; the favourites opened again show it so
		drag(rowKey("Harbor FM", "ibtn_grabber"), rowKey("Morning Run", "ibtn_grabber"));
		assertTrue(see("Insert and shift remaining Favorites down", 20_000));
		tap("Insert and shift remaining Favorites down");
		assertTrue("the player did not insert", m_panel.run(20_000, () -> favorites().equals("Dinner;;Late Night;Harbor FM;Morning Run;Rainy Day;Sunday Brunch;Workout;")));
		assertTrue(m_panel.run(20_000, () -> rowOf("No Favorite Stored") == 1 && rowOf("Harbor FM") == 3 && rowOf("Morning Run") == 4));
		snp2PageBack();
		assertTrue(see("Alphabetical", 20_000));
		snp2PageBack();
		assertTrue(see("Favorites \u2022 User Sorted", 20_000));
		snp2ExitFavorites();
		tapRow("Favorites");
		assertTrue(see("Favorites \u2022 User Sorted", 20_000));
		assertTrue(m_panel.run(20_000, () -> rowOf("Late Night") == 2 && rowOf("Harbor FM") == 3 && rowOf("Morning Run") == 4));
		// Harbor FM onto the empty row, Replace: the list and the player as before
		snp2Key("ibtn_option");
		assertTrue(see("Alphabetical", 20_000));
		snp2Key("ibtn_option_2");
		assertTrue(m_panel.run(20_000, () -> rowKey("Dinner", "ibtn_grabber") != null));
		snp2Key("ibtn_option_2");
		assertTrue(see("Drag to reposition", 20_000));
		assertTrue(m_panel.run(20_000, () -> rowKey("Harbor FM", "ibtn_grabber") != null && listWith(m_panel.root(), "No Favorite Stored") != null));
		assertTrue(rowOf("No Favorite Stored") == 1 && rowOf("Harbor FM") == 3);
		drag(rowKey("Harbor FM", "ibtn_grabber"), find(listWith(m_panel.root(), "No Favorite Stored"), "No Favorite Stored"));
		assertTrue(see("Replace Harbor FM and No Favorite Stored", 20_000));
		tap("Replace Harbor FM and No Favorite Stored");
		assertTrue("the player did not replace", m_panel.run(20_000, () -> favorites().equals("Dinner;Harbor FM;" + PLAYLISTS)));
		assertTrue(m_panel.run(20_000, () -> rowOf("Harbor FM") == 1 && rowOf("Late Night") == 2 && rowOf("No Favorite Stored") < 0));
		snp2PageBack();
		assertTrue(see("Alphabetical", 20_000));
		tapRow("Alphabetical");
		assertTrue(see("Favorites \u2022 Alphabetical", 20_000));
		assertTrue("the player does not sort", m_panel.run(10_000, () -> favorites().startsWith("Dinner;Harbor FM;")));
		assertTrue("not sorted", m_panel.run(10_000, () -> shownRows("Dinner", "Harbor FM", "Late Night")));
		snp2DownToEnd("Workout");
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
		assertTrue(favorites().equals("City Talk;Dinner;Harbor FM;" + PLAYLISTS));
		// one already in the favourites is refused by the player
		snp2HoldRow("Harbor FM", 2500);
		assertTrue(see("Add to Favorites", 10_000));
		tap("Add to Favorites");
		assertTrue(see("is already in your Favorites List.", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("is already in your Favorites List.")));
		assertTrue(favorites().equals("City Talk;Dinner;Harbor FM;" + PLAYLISTS));
		snp2ToMusicMenu();
		tapRow("vTuner");
		assertTrue(see("vTuner Favorites", 20_000));
		tapRow("vTuner Favorites");
		assertTrue(see("City Talk", 20_000));
		assertTrue(m_panel.shows("Harbor FM"));
		assertTrue(!m_panel.shows("Dinner"));
		snp2ExitFavorites();
		// Harbor FM and Dinner held in the favourites and deleted: the player drops them, vTuner Favorites no longer lists Harbor FM
		snp2ToMusicMenu();
		tapRow("Favorites");
		assertTrue(see("Harbor FM", 20_000));
		for (String s : new String[] { "Harbor FM", "Dinner" }) {
			snp2HoldRow(s, 2500);
			assertTrue(see("Delete From Favorites List", 10_000));
			tap("Delete From Favorites List");
			assertTrue(see("The favorite has been deleted.", 20_000));
			assertTrue(m_panel.run(20_000, () -> rowOf(s) < 0 && rowOf("City Talk") >= 0));
			m_panel.run(20_000, () -> !m_panel.shows("The favorite has been deleted."));
		}
		assertTrue("the player keeps them", m_panel.run(10_000, () -> favorites().equals("City Talk;" + PLAYLISTS)));
		// the six rows fill a little more than the list: Down slides it part of a row, Up brings the first back whole
		snp2Key("ibtn_down");
		assertTrue("Down did not scroll", m_panel.run(10_000, () -> stubs.run.Panel.rowShown(m_panel.root(), "City Talk") < 0.5));
		snp2Key("ibtn_up");
		assertTrue("Up did not bring the first row back", m_panel.run(10_000, () -> stubs.run.Panel.rowShown(m_panel.root(), "City Talk") == 1));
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

	/** The player's own favourite playlists after Dinner (by name, as it keeps them). */
	private static final String PLAYLISTS = "Late Night;Morning Run;Rainy Day;Sunday Brunch;Workout;";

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

	/** Whether the shown list that has the first of these rows draws them from its top, in this order. */
	private boolean shownRows(String... names) {
		ListView lv = listWith(m_panel.top().getWindow().getDecorView(), names[0]);
		if (lv == null || lv.getFirstVisiblePosition() != 0 || lv.getChildCount() < names.length)
			return false;
		for (int i = 0; i < names.length; i++)
			if (find(lv.getChildAt(i), names[i], false) == null)
				return false;
		return true;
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
