package com.bratevo.tcandroid.media;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.ITCData;

import stubs.run.Panel;

/**
 * The media players' scenarios, each run by MediaTest in its own app JVM in the app's
 * namespace against the base-station stand-in and the players it starts (stubs.bs.MediaHandlers).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
public class MediaFlows {
	Panel m_panel;

	void toMainScreen() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		m_panel = new Panel();
		m_panel.launch();
		assertTrue("main screen not reached; the screen shows " + m_panel.texts(), m_panel.run(180_000, m_panel::onMainScreen));
		// the start's macros and requests done
		m_panel.awaitIdle();
		m_panel.ownTask();
	}

	/** Waits up to ms for a text; prints what the screen shows either way. */
	boolean see(String text, long ms) throws Exception {
		boolean b = m_panel.run(ms, () -> m_panel.shows(text));
		System.out.println("[media] " + (b ? "sees " : "does NOT see ") + "\"" + text + "\": " + m_panel.texts());
		if (!b)
			m_panel.dump();
		return b;
	}

	/** The user's finger on the (first shown) view showing exactly this text. */
	void tap(String text) throws Exception {
		View v = find(m_panel.top().getWindow().getDecorView(), text);
		assertTrue("no \"" + text + "\" on screen: " + m_panel.texts(), v != null);
		System.out.println("[media] tap " + text);
		finger(v);
	}

	/**
	 * A finger put down on the middle of this view and lifted 300 ms later (the app's lists and
	 * notices act on a held press), delivered through the window as the screen delivers it.
	 */
	void finger(View v) throws Exception {
		View root = m_panel.top().getWindow().getDecorView();
		int[] at = new int[2], r = new int[2];
		v.getLocationInWindow(at);
		root.getLocationInWindow(r);
		float x = at[0] - r[0] + v.getWidth() / 2f, y = at[1] - r[1] + v.getHeight() / 2f;
		touch(root, MotionEvent.ACTION_DOWN, x, y);
		m_panel.run(300, null);
		touch(root, MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * The user's finger on the row of a shown list whose texts include this one: the list is
	 * scrolled to it, then a press (held 300 ms, as the rows wait for a held press) and a lift.
	 */
	void tapRow(String text) throws Exception {
		// a page's list fills from the player after the page shows: wait for the row
		m_panel.run(30_000, () -> listWith(m_panel.top().getWindow().getDecorView(), text) != null);
		ListView lv = listWith(m_panel.top().getWindow().getDecorView(), text);
		assertTrue("no list row \"" + text + "\" on screen: " + m_panel.texts(), lv != null);
		View row = null;
		for (int n = 0; n < 10 && row == null; n++) {
			ListAdapter ad = lv.getAdapter();
			for (int i = 0; i < ad.getCount(); i++)
				if (find(ad.getView(i, null, lv), text, false) != null) {
					lv.setSelection(i);
					break;
				}
			m_panel.run(300, null);
			for (int i = 0; i < lv.getChildCount() && row == null; i++)
				if (find(lv.getChildAt(i), text, false) != null)
					row = lv.getChildAt(i);
		}
		assertTrue("row \"" + text + "\" not laid out", row != null);
		System.out.println("[media] tap row " + text);
		finger(find(row, text, false));
	}

	static void pathAt(View v, float x, float y, String ind) {
		if (!v.isShown() || x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight())
			return;
		String id = "";
		try { id = v.getId() != View.NO_ID ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
		System.out.println("[media]  " + ind + v.getClass().getSimpleName() + " " + id + " clickable=" + v.isClickable());
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View c = ((ViewGroup) v).getChildAt(i);
				pathAt(c, x + v.getScrollX() - c.getLeft(), y + v.getScrollY() - c.getTop(), ind + "  ");
			}
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static ListView listWith(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
			ListAdapter ad = ((ListView) v).getAdapter();
			for (int i = 0; i < ad.getCount(); i++)
				if (find(ad.getView(i, null, (ListView) v), text, false) != null)
					return (ListView) v;
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView f = listWith(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	static View find(View v, String text) {
		return find(v, text, true);
	}

	static View find(View v, String text, boolean bShownOnly) {
		if (bShownOnly && !v.isShown())
			return null;
		if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().toString().trim().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text, bShownOnly);
				if (f != null)
					return f;
			}
		return null;
	}

	/**
	 * The user taps a room's now-playing in the rooms list: RoomManager.selectNowPlaying, which
	 * runs the device that the room plays (RunMetaDevice -> RunModule by the device's type).
	 */
	void nowPlaying(int nRoomID, int nDeviceID) {
		System.out.println("[media] rooms list: now playing of room " + nRoomID + " device " + nDeviceID);
		ITCData.Run_Data_Default data = new ITCData.Run_Data_Default();
		data.nRoomID = nRoomID;
		data.nDeviceID = nDeviceID;
		data.nPageID = -1;
		TCApp.getInstance().getTCCore().m_pRoomManager.selectNowPlaying(data);
	}

	/** The user's finger on the shown view with this id (a transport key): pressed, then lifted. */
	void key(String idName) throws Exception {
		android.app.Activity a = m_panel.top();
		View v = a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
		if (v == null || !v.isShown())
			m_panel.dump();
		assertTrue("no key " + idName + " shown", v != null && v.isShown());
		System.out.println("[media] key " + idName);
		finger(v);
	}

	/** A key with this id in the pop-up window the app opened last (its control menu), if shown. */
	private View popupKey(String idName) {
		android.app.Activity a = m_panel.top();
		return popupKey(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
	}

	/** A key with this view id in the pop-up window the app opened last, if shown with a size. */
	View popupKey(int id) {
		android.widget.PopupWindow pw = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (pw == null || !pw.isShowing() || pw.getContentView() == null)
			return null;
		View v = pw.getContentView().findViewById(id);
		return v != null && v.isShown() && v.getHeight() > 0 && v.getWidth() > 0 ? v : null;
	}

	/** The user types on the SNP-2 keyboard (lower-case letters), then Enter. */
	void snp2Type(String text) throws Exception {
		for (char c : text.toCharArray())
			tap(String.valueOf(c));
		tap("Enter");
	}

	/** The go-back key of the module's settings/list pages (the page over the module's own). */
	void snp2PageBack() throws Exception {
		android.app.Activity a = m_panel.top();
		View page = a.findViewById(a.getResources().getIdentifier("id_snp2_popup", "id", a.getPackageName()));
		View v = page == null ? null : page.findViewById(a.getResources().getIdentifier("ibtn_go_back", "id", a.getPackageName()));
		if (v == null || !v.isShown())
			m_panel.dump();
		assertTrue("no go-back key on the page", v != null && v.isShown());
		System.out.println("[media] page key ibtn_go_back");
		finger(v);
	}

	/** Back from the module's settings pages (a service's account page) to the music menu: the page's go-back key, again while a page stays. */
	void snp2PagesBack() throws Exception {
		for (int i = 0; i < 4 && shown("id_snp2_popup"); i++) {
			m_panel.run(1000, null);
			snp2PageBack();
			m_panel.run(5000, () -> !shown("id_snp2_popup"));
		}
	}

	/** A key with this id on the module's page over now playing (id_snp2_popup), if shown with a size. */
	private View pageKey(String idName) {
		android.app.Activity a = m_panel.top();
		View page = a.findViewById(a.getResources().getIdentifier("id_snp2_popup", "id", a.getPackageName()));
		View v = page == null ? null : page.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
		return v != null && v.isShown() && v.getHeight() > 0 && v.getWidth() > 0 ? v : null;
	}

	boolean shown(String idName) {
		android.app.Activity a = m_panel.top();
		View v = a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
		return v != null && v.isShown();
	}

	/**
	 * Asks the SNP-2 itself what it plays now (its now-playing status request, 20 03 on port
	 * 57011): returns the status bits (0x100 playing, 0x200 paused, 0x400 stopped).
	 */
	static int snp2Status() throws Exception {
		return snp2Now()[1];
	}

	/** The service the SNP-2 plays now (1 My Music, 2 Pandora, 3 Rhapsody, 7 Deezer), -1 if it does not answer. */
	static int snp2Service() {
		try {
			return snp2Now()[0];
		} catch (Exception e) {
			return -1;
		}
	}

	/** Asks the SNP-2 what it plays now (20 03 on 57011): its service and status bits. */
	static int[] snp2Now() throws Exception {
		try (java.net.Socket s = new java.net.Socket("10.250.61.32", 57011)) {
			s.getOutputStream().write(new byte[] { 3, 0, 0, 0, 0x20, 0x03, 0x26 });
			java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
			byte[] len = new byte[4];
			in.readFully(len);
			byte[] body = new byte[(len[0] & 0xff) | (len[1] & 0xff) << 8];
			in.readFully(body);
			// id 2, service 1, valid 4, message 4, status 4
			return new int[] { body[2], (body[11] & 0xff) | (body[12] & 0xff) << 8 | (body[13] & 0xff) << 16 };
		}
	}

	/**
	 * SNP-2: from the rooms list to the player's music menu (its services, as the
	 * device lists them), a service that asks for an account, My Music browsed to a track, the
	 * track played on now playing, and the pause key reaching the player, whose pushed status the
	 * screen follows; the options key's pop-up, whose Add to Playlist key asks what to add: the
	 * track goes into a new playlist named on the keyboard, then into a playlist of the
	 * player's choice page, which now lists the new one; Fling sends the artist to Pandora, the album
	 * to Rhapsody, the track to Deezer, each listing what that service has of the name,
	 * and the pick plays there: Napster lists the album and plays its track, Deezer plays the track;
	 * Pandora refuses the artist's station without an account, then, the account entered,
	 * makes a station of the track and plays it, says its Nora Lane Radio exists and lists
	 * it once;
	 * More Options shuffles the artist, album, genre, then all tracks: now playing shows the shuffle
	 * and the tracks' count; Fav Added is refused for a track from no playlist; the new
	 * playlist, opened, holds the track and its Add Fav makes it a favourite (a second time: already
	 * one), and played from a playlist Fav Added makes that playlist a favourite; the
	 * favourites list shows both.
	 */
	@Test
	public void snp2() throws Exception {
		toMainScreen();
		nowPlaying(1, 102);
		assertTrue(see("Music Menu", 60_000));
		assertTrue("the device's services", m_panel.shows("My Music") && m_panel.shows("vTuner") && !m_panel.shows("Napster"));
		// SiriusXM has no account on the player: it refuses the login and the module says so
		tapRow("SiriusXM");
		assertTrue(see("No account information has been assigned.", 20_000));
		tap("Cancel");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("No account information")));
		tapRow("My Music");
		assertTrue(see("Tracks", 20_000));
		tapRow("Tracks");
		assertTrue(see("Aurora", 20_000));
		tapRow("Aurora");
		assertTrue(see("Nora Lane", 30_000));
		assertTrue(m_panel.shows("Northern Lights"));
		assertTrue("playing", m_panel.run(10_000, () -> shown("ibtn_pause")));
		assertTrue("the \"Starting\" notice stays", m_panel.run(10_000, () -> !m_panel.shows("Starting")));
		key("ibtn_pause");
		assertTrue("the player did not pause", m_panel.run(10_000, () -> {
			try {
				return (snp2Status() & 0x200) != 0;
			} catch (Exception e) {
				return false;
			}
		}));
		assertTrue("the screen does not show paused", m_panel.run(10_000, () -> shown("ibtn_play") && !shown("ibtn_pause")));
		// the options key opens its pop-up of keys in a row; its Add to Playlist key asks what to add
		// (the module closes its Starting notice a second after the play: a notice up by then went with it)
		m_panel.run(1500, null);
		// Add List -> Create a New Playlist, named "road" on the module's keyboard: the player makes it with the track
		snp2AddList();
		tapRow("Create a New Playlist");
		assertTrue(see("Create a name for the new playlist:", 10_000));
		for (char c : "road".toCharArray())
			tap(String.valueOf(c));
		tap("Enter");
		assertTrue(see("road\nplaylist has been created.", 20_000));
		m_panel.tap("OK");
		key("ibtn_go_back");
		// (OK closes the notice up a second later: the next is opened after that)
		m_panel.run(1500, null);
		assertTrue(m_panel.run(10_000, () -> shown("ibtn_options")));
		// Add List: the track put into one of the player's playlists (Night Drive, no favourite yet); the page lists road
		snp2AddList();
		assertTrue("road not in the choice page", listWith(m_panel.root(), "road") != null);
		tapRow("Night Drive");
		assertTrue(see("Added to Playlist.", 20_000));
		m_panel.tap("OK");
		key("ibtn_go_back");
		assertTrue(m_panel.run(10_000, () -> shown("ibtn_options")));
		// Fling: the artist or track to Pandora, the album to Rhapsody, the track to Deezer (the page's keys
		// in turn; its notice's key of each): the service's list of that name shows; the pick plays
		// (Pandora a station made of the track, Rhapsody (Napster) the album, listed, from its track,
		// Deezer the track) on the service's now playing; back to My Music's track. Pandora's artist is
		// refused: without an account (then the account is entered on its page and
		// validated), and in it, whose Nora Lane Radio is there already: told so, the station list
		// holds it once; My Music stays playing
		String[][] flings = { { "ibtn_item1_1", "Artist", "Select Artist or Track", "Nora Lane", null, "Service login required", "1" },
				{ "ibtn_item1_1", "track", "Select Artist or Track", "Aurora ??Nora Lane", null, "Pandora \u2022 Aurora Radio", "2" },
				{ "ibtn_item1_1", "Artist", "Select Artist or Track", "Nora Lane", null, "Station already exist", "1" },
				{ "ibtn_item1_2", "Album", "Albums:", "Northern Lights", "Aurora", "SNP-2 \u2022 Napster", "3" }, { "ibtn_item1_3", "Track", "Search Result", "Aurora", null, "SNP-2 \u2022 Deezer", "7" } };
		for (String[] f : flings) {
			snp2Option(com.bratevo.tcandroid.R.integer.img_btn_ctrl_fling);
			assertTrue("the page shows no keys", m_panel.run(10_000, () -> pageKey(f[0]) != null && pageKey("ibtn_go_back") != null));
			finger(pageKey(f[0]));
			assertTrue(see("You can Fling the following to this music service.", 10_000));
			m_panel.finger(Panel.findLast(m_panel.root(), f[1]));
			assertTrue(see(f[2], 30_000));
			tapRow(f[3]);
			if (f[4] != null)
				tapRow(f[4]);
			assertTrue(see(f[5], 30_000));
			if (f == flings[0])
				m_panel.tap("OK");
			assertTrue("now playing: " + m_panel.texts(), m_panel.run(10_000, () -> f[6].equals("1") ? !m_panel.shows(f[5]) : shown("ibtn_pause") && !m_panel.shows("Starting") && m_panel.shows("Aurora")));
			assertTrue("the player plays service " + f[6], snp2Service() == Integer.parseInt(f[6]));
			// (the pages up to the music menu fill at once: a page's key is pressed again after 3 s)
			for (int i = 0; i < 8 && listWith(m_panel.root(), "My Music") == null; i++) {
				snp2Up();
				m_panel.run(3000, () -> listWith(m_panel.root(), "My Music") != null);
			}
			if (f == flings[0]) {
				tapRow("Pandora");
				assertTrue(see("No account information has been assigned.", 20_000));
				tap("I have a Pandora account.");
				assertTrue(m_panel.run(20_000, () -> listWith(m_panel.root(), "Enter Username") != null && !m_panel.shows("No account information")));
				for (String[] u : new String[][] { { "Enter Username", "nora" }, { "Enter Password", "lights" } }) {
					tapRow(u[0]);
					assertTrue(see(u[0] + ":", 10_000));
					snp2Type(u[1]);
					assertTrue(m_panel.run(10_000, () -> !m_panel.shows(u[0] + ":")));
				}
				tapRow("Done/Validation");
				assertTrue(see("Enjoy Pandora Radio", 20_000));
				assertTrue(see("Username: nora", 20_000));
				snp2PagesBack();
			} else if (f == flings[2]) {
				tapRow("Pandora");
				ListView lv = m_panel.run(20_000, () -> listWith(m_panel.root(), "Jazz Radio") != null) ? listWith(m_panel.root(), "Jazz Radio") : null;
				int n = 0;
				for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++)
					n += find(lv.getAdapter().getView(i, null, lv), "Nora Lane Radio", false) != null ? 1 : 0;
				assertTrue("Nora Lane Radio listed " + n + " times", n == 1);
				snp2MenuTo("My Music");
			}
			tapRow("My Music");
			tapRow("Tracks");
			tapRow("Aurora");
			assertTrue(m_panel.run(30_000, () -> shown("ibtn_options") && !m_panel.shows("Starting") && snp2Service() == 1));
			m_panel.run(1500, null);
		}
		// More: shuffle this artist, album, genre (Aurora's: Nora Lane's two tracks), then all
		// tracks: the player plays them shuffled; now playing shows the shuffle on and their count
		String[][] shuffles = { { "ibtn_item1_2", "Now shuffling Nora Lane.", "2" }, { "ibtn_item1_3", "Now shuffling Northern Lights", "2" },
				{ "ibtn_item1_4", "Now shuffling Pop.", "2" }, { "ibtn_item1_1", "Now shuffling all tracks.", "4" } };
		for (String[] f : shuffles) {
			snp2Option(com.bratevo.tcandroid.R.integer.img_btn_ctrl_more_options);
			assertTrue("the page shows no keys", m_panel.run(10_000, () -> pageKey(f[0]) != null));
			finger(pageKey(f[0]));
			assertTrue(see(f[1], 10_000));
			m_panel.tap("OK");
			m_panel.run(1500, null); // (OK closes the notice up a second later)
			assertTrue("now playing: " + m_panel.texts(), m_panel.run(10_000, () -> !shown("id_snp2_popup") && m_panel.shows("track 1 of " + f[2]) && shuffleOn()));
			assertTrue(f[2].equals("4") || m_panel.shows("Nora Lane"));
		}
		// Fav Added: the shuffled tracks play from no playlist, so the player refuses it
		key("ibtn_options");
		assertTrue(m_panel.run(10_000, () -> popupKey(com.bratevo.tcandroid.R.integer.img_btn_ctrl_added_to_fav) != null));
		m_panel.press(popupKey(com.bratevo.tcandroid.R.integer.img_btn_ctrl_added_to_fav), "fav added (options)", 100);
		assertTrue(see("Only playlists can be added to favorites.", 10_000));
		m_panel.tap("OK");
		// road, opened from Playlists, holds the track; its Add Fav makes it a favourite, a second time it is one already
		snp2MenuTo("Playlists");
		tapRow("Playlists");
		tapRow("road");
		assertTrue(m_panel.run(20_000, () -> listWith(m_panel.root(), "Aurora") != null));
		for (String s : new String[] { "has been added to your Favorites list.", "is already in your Favorites List." }) {
			m_panel.run(1000, null);
			snp2Option(com.bratevo.tcandroid.R.integer.img_btn_ctrl_add_to_fav_4);
			assertTrue(see(s, 10_000));
			assertTrue(m_panel.run(10_000, () -> !m_panel.shows(s)));
		}
		// the playlist opened (the menu key up to Playlists) shows the track
		snp2MenuTo("Night Drive");
		tapRow("Night Drive");
		assertTrue(m_panel.run(20_000, () -> listWith(m_panel.root(), "Aurora") != null));
		// played from there, Fav Added makes the playlist a favourite, which the favourites list shows
		tapRow("Aurora");
		assertTrue(see("My Music \u2022 Night Drive", 30_000));
		assertTrue(m_panel.run(10_000, () -> shown("ibtn_options") && !m_panel.shows("Starting")));
		m_panel.run(1500, null);
		key("ibtn_options");
		assertTrue(m_panel.run(10_000, () -> popupKey(com.bratevo.tcandroid.R.integer.img_btn_ctrl_added_to_fav) != null));
		m_panel.press(popupKey(com.bratevo.tcandroid.R.integer.img_btn_ctrl_added_to_fav), "fav added (options)", 100);
		assertTrue(see("has been added to your Favorites list.", 10_000));
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("has been added")));
		snp2MenuTo("Favorites");
		tapRow("Favorites");
		assertTrue(m_panel.run(20_000, () -> listWith(m_panel.root(), "Night Drive") != null));
		assertTrue(listWith(m_panel.root(), "road") != null);
	}

	/** The page on top's Back key, or its Menu key where it shows that instead. */
	void snp2Up() throws Exception {
		android.app.Activity a = m_panel.top();
		View back = Panel.findLast(m_panel.root(), a.getResources().getIdentifier("ibtn_go_back", "id", a.getPackageName()));
		System.out.println("[media] key " + (back != null ? "ibtn_go_back" : "ibtn_menu"));
		m_panel.finger(back != null ? back : Panel.findLast(m_panel.root(), a.getResources().getIdentifier("ibtn_menu", "id", a.getPackageName())));
	}

	/** The options key, then this key of its pop-up (once shown). */
	void snp2Option(int k) throws Exception {
		key("ibtn_options");
		assertTrue("no options pop-up", m_panel.run(10_000, () -> popupKey(k) != null));
		m_panel.press(popupKey(k), "options key " + k, 100);
	}

	/** Options -> Add to Playlist -> Add track to a playlist: the choice page, its list filled from the player (its Create a New Playlist row first). */
	void snp2AddList() throws Exception {
		snp2Option(com.bratevo.tcandroid.R.integer.img_btn_ctrl_add_to_playlist);
		assertTrue(see("Add to Playlist:", 10_000));
		m_panel.finger(Panel.findLast(m_panel.root(), "Add track to a playlist."));
		assertTrue(m_panel.run(30_000, () -> listWith(m_panel.root(), "Create a New Playlist") != null));
		m_panel.run(1000, null);
	}

	/** Now playing's shuffle indicator shows on. */
	boolean shuffleOn() {
		android.app.Activity a = m_panel.top();
		View v = Panel.findLast(m_panel.root(), a.getResources().getIdentifier("ibtn_status2", "id", a.getPackageName()));
		return v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null
				&& org.robolectric.Shadows.shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId() == com.bratevo.tcandroid.R.drawable.indicator_shuffle_on;
	}

	/** The SNP-2's menu key, or the Back key a page shows instead (a page up each press), until a list with this row shows. */
	void snp2MenuTo(String row) throws Exception {
		for (int i = 0; i < 6 && listWith(m_panel.root(), row) == null; i++) {
			snp2Up();
			m_panel.run(8000, () -> listWith(m_panel.root(), row) != null);
		}
		assertTrue("no row " + row + ": " + m_panel.texts(), listWith(m_panel.root(), row) != null);
	}

	/** Asks the SNP-1 itself for its status (command 0x5D on TCP 51510): its play status (3 playing, 4 paused). */
	static int snp1PlayStatus() throws Exception {
		// result, view, previous view, depth, play status
		return snp1Ask(0x5d)[4];
	}

	/** The SNP-1's answer to a query command without data (TCP 51510): result, then the data. */
	static byte[] snp1Ask(int cmd) throws Exception {
		try (java.net.Socket s = new java.net.Socket("10.250.61.31", 51510)) {
			s.getOutputStream().write(new byte[] { 1, 0, (byte) cmd, (byte) (1 + cmd) });
			java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
			byte[] len = new byte[2];
			in.readFully(len);
			byte[] body = new byte[(len[0] & 0xff) | (len[1] & 0xff) << 8];
			in.readFully(body);
			return body;
		}
	}

	/**
	 * SNP-1: from the rooms list to the player's menu, Pandora refused (not
	 * activated on the player), the player's network information in Settings, My Music chosen (the player goes to the service), browsed to a
	 * song that plays on now playing, and the pause key reaching the player, whose pushed state
	 * the screen follows.
	 */
	@Test
	public void snp1() throws Exception {
		toMainScreen();
		nowPlaying(2, 201);
		assertTrue(see("Menu", 60_000));
		tapRow("SiriusXM");
		assertTrue(see("has not be activated", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("has not be activated")));
		// settings: Rhapsody hidden from the menu (kept by the player)
		tapRow("Settings");
		assertTrue(see("SNP-1 Network Info", 20_000));
		tapRow("Hide/Show Service");
		assertTrue(see("Hide or Display Sources", 20_000));
		tapRow("Rhapsody");
		key("ibtn_done");
		assertTrue(see("SNP-1 Network Info", 20_000));
		// the player's network information, as the player reports it
		tapRow("SNP-1 Network Info");
		assertTrue(see("10.250.61.31", 20_000));
		// its eleven lines, more than its page of four: Down brings the last up whole, OK on the screen, then greys; Up brings the first back
		View root = m_panel.root(), ok = Panel.findLast(root, "OK");
		android.graphics.Rect r = new android.graphics.Rect();
		android.widget.ScrollView text = noticeDownToEnd("the last line not brought up");
		android.widget.ImageButton up = (android.widget.ImageButton) Panel.findLast(root, id("ibtn_up"));
		assertTrue("the last line not brought up", ok.getGlobalVisibleRect(r) && r.height() == ok.getHeight());
		for (int i = 0; i < 20 && up.isEnabled(); i++) {
			m_panel.finger(up);
			m_panel.run(1000, () -> { m_panel.frame(); return false; });
		}
		assertTrue("the first line not brought back", text.getScrollY() == 0);
		// the notice's OK, then the menu key back through settings to the player's menu
		tap("OK");
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("Network Information")));
		for (int i = 0; i < 3 && !m_panel.shows("Menu:"); i++) {
			key("ibtn_menu_r");
			m_panel.run(20_000, () -> m_panel.shows("Menu:"));
		}
		assertTrue(see("Menu:", 10_000));
		assertTrue(m_panel.run(30_000, () -> listWith(m_panel.top().getWindow().getDecorView(), "My Music") != null));
		assertTrue("Rhapsody still in the menu", listWith(m_panel.top().getWindow().getDecorView(), "Rhapsody") == null);
		tapRow("My Music");
		assertTrue(see("All Songs", 30_000));
		tapRow("All Songs");
		assertTrue(see("City Rain", 30_000));
		tapRow("City Rain");
		assertTrue(see("Nina Vale", 30_000));
		assertTrue(m_panel.shows("Streets"));
		assertTrue("playing", m_panel.run(10_000, () -> shown("ibtn_pause")));
		key("ibtn_pause");
		assertTrue("the player did not pause", m_panel.run(10_000, () -> {
			try {
				return snp1PlayStatus() == 4;
			} catch (Exception e) {
				return false;
			}
		}));
		assertTrue("the screen does not show paused", m_panel.run(10_000, () -> shown("ibtn_play") && !shown("ibtn_pause")));
	}

	/** True when the shown key with this id has this picture (R.drawable name). */
	private boolean keyShows(String idName, String drawable) {
		android.app.Activity a = m_panel.top();
		View v = a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
		if (!(v instanceof android.widget.ImageView) || ((android.widget.ImageView) v).getDrawable() == null)
			return false;
		return org.robolectric.Shadows.shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId() == a.getResources()
				.getIdentifier(drawable, "drawable", a.getPackageName());
	}

	/**
	 * SNP-1 Pandora: the player's Pandora stations, a new one created from an
	 * artist typed on the module's keyboard, which plays (its seed artist's song, the station on
	 * now playing), thumbs up kept by the player and shown, thumbs
	 * down skipping the song, until the player refuses more skips and the module says so.
	 */
	@Test
	public void snp1Pandora() throws Exception {
		toMainScreen();
		nowPlaying(2, 201);
		// the menu as the player lists its services (the module's page load done: rows built anew
		// under a finger cancel its press)
		assertTrue("no menu: " + m_panel.texts(), m_panel.run(30_000, () -> listWith(m_panel.root(), "Pandora") != null && snp1Idle()));
		tapRow("Pandora");
		// the player's stations (the list's rows), the module's "Connecting to Pandora" notice over
		// them gone; a new one from an artist
		View decor = m_panel.top().getWindow().getDecorView();
		assertTrue("no stations: " + m_panel.texts(), m_panel.run(45_000, () -> !notice() && listWith(decor, "Harbour Lights Radio") != null));
		assertTrue(listWith(decor, "Nina Vale Radio") == null);
		tapRow("Create New Station");
		typeAndGo("nina");
		assertTrue(see("Which did you mean?", 20_000));
		tap("Artist");
		assertTrue(see("Pandora \u2022 Nina Vale Radio", 30_000));
		assertTrue(m_panel.shows("City Rain"));
		assertTrue("the search notice stays", m_panel.run(20_000, () -> !m_panel.shows("Searching")));
		assertTrue("playing", m_panel.run(10_000, () -> shown("ibtn_pause")));
		key("ibtn_status2");
		assertTrue("the player has no thumbs up", m_panel.run(10_000, () -> {
			try {
				return snp1Ask(0x5f)[3] == 2; // result, shuffle, repeat, thumbs
			} catch (Exception e) {
				return false;
			}
		}));
		assertTrue(m_panel.run(10_000, () -> keyShows("ibtn_status2", "thumbs_up_on")));
		// thumbs down skips the song; the player allows six skips
		String[] songs = { "Late Tram", "Morning Tide", "Salt Wind", "City Rain", "Late Tram", "Morning Tide" };
		for (String song : songs) {
			key("ibtn_status1");
			assertTrue(see(song, 20_000));
			// the new song has no thumbs (the module's wait for the player is over)
			assertTrue(m_panel.run(10_000, () -> keyShows("ibtn_status1", "thumbs_dn_off") && keyShows("ibtn_status2", "thumbs_up_off")));
		}
		key("ibtn_status1");
		assertTrue(see("No skips remaining.", 20_000));
		assertTrue("the song changed", m_panel.shows("Morning Tide"));
	}

	/**
	 * SNP-1 Pandora options: a station from the player's list plays; the keys of
	 * the now-playing options pop-up (pictures in a row its arrows scroll): why this song plays
	 * (the player's explanation shown), bookmark of the artist and of the song (kept by the
	 * player's account: MediaTest checks it), tired of this song (the player drops it and plays
	 * the next), a new station from the song playing (kept and played by the player), the
	 * stations sorted by name (the player's list), delete stations (one ticked in the player's list, confirmed: the player deletes
	 * it, the list shown again lacks it), delete this station (the player deletes the one playing;
	 * its station list no longer has it).
	 */
	@Test
	public void snp1PandoraOptions() throws Exception {
		toMainScreen();
		nowPlaying(2, 201);
		m_panel.tapRow("Pandora");
		// the stations, the module's "Connecting to Pandora" notice over them gone
		assertTrue("a notice stays: " + m_panel.texts(), m_panel.run(45_000, () -> !notice() && Panel.listWith(m_panel.root(), "Harbour Lights Radio") != null));
		m_panel.tapRow("Harbour Lights Radio");
		assertTrue(m_panel.run(30_000, () -> m_panel.shows("Pandora \u2022 Harbour Lights Radio")) && m_panel.see("Pandora \u2022 Harbour Lights Radio", 1_000));
		assertTrue("playing", m_panel.run(20_000, () -> shown("ibtn_pause")));
		TextView song = m_panel.top().findViewById(m_panel.top().getResources().getIdentifier("tv_song", "id", m_panel.top().getPackageName()));
		assertTrue(m_panel.run(10_000, () -> "Morning Tide".equals(song.getText().toString())));
		option("controlbar_whythistrack_normal");
		assertTrue(m_panel.see("Why Is This Track Playing?", 20_000));
		assertTrue(m_panel.shows("because it is by Harbour Lights, the artist Harbour Lights Radio was created from."));
		m_panel.tap("OK");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Why Is This Track")));
		option("controlbar_bookmarkartist_normal");
		assertTrue(m_panel.see("Bookmarked Artist", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("Bookmarked Artist")));
		option("controlbar_bookmarktrack_normal");
		assertTrue(m_panel.see("Bookmarked Track", 20_000));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("Bookmarked Track")));
		String tired = song.getText().toString();
		option("controlbar_boredtrack_normal");
		assertTrue(m_panel.see("I'm tired of this track.", 20_000));
		assertTrue("the song still plays", m_panel.run(20_000, () -> !tired.equals(song.getText().toString()) && song.getText().length() > 0));
		// a new station from the song playing: the player keeps it and plays it
		String from = song.getText().toString();
		option("controlbar_newstationtrack_normal");
		assertTrue(m_panel.run(30_000, () -> m_panel.shows("Pandora \u2022 " + from + " Radio")) && m_panel.see("Pandora \u2022 " + from + " Radio", 1_000));
		// the player's stations sorted by name (they were by date); delete stations: the player's
		// stations to choose from (not QuickMix, which plays them all), in that order
		option("controlbar_sortname_normal");
		View decor = m_panel.top().getWindow().getDecorView();
		option("controlbar_deletestations_normal");
		assertTrue(m_panel.run(30_000, () -> Panel.listWith(decor, "Late Tram Radio") != null));
		assertTrue("not a station", Panel.listWith(decor, "QuickMix") == null && Panel.listWith(decor, "Create New Station") == null);
		List<String> rows = new ArrayList<>();
		ListView lv = Panel.listWith(decor, "Late Tram Radio");
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(((com.bratevo.tcandroid.module.snp1.data.ClassSNP1BrowserInfo) lv.getAdapter().getItem(i)).getStrValue());
		assertTrue("not by name: " + rows, rows.equals(List.of("Harbour Lights Radio", "Late Tram Radio", from + " Radio")));
		m_panel.tapRow("Late Tram Radio");
		key("ibtn_delete");
		assertTrue(m_panel.see("Are you sure that you want to", 20_000));
		m_panel.tap("Yes -");
		assertTrue(m_panel.see("The selected stations are now deleted.", 20_000));
		// the player's stations shown again: the station is gone; the one playing again on now playing
		assertTrue(m_panel.run(30_000, () -> !m_panel.shows("Select Stations to Delete") && Panel.listWith(decor, "Harbour Lights Radio") != null));
		assertTrue("the station is still listed", Panel.listWith(decor, "Late Tram Radio") == null && Panel.listWith(decor, from + " Radio") != null);
		m_panel.tapRow("Harbour Lights Radio");
		assertTrue(m_panel.run(30_000, () -> shown("btn_options")));
		option("controlbar_deletethisstation_normal");
		assertTrue(m_panel.see("Harbour Lights Radio has been deleted.", 20_000));
		// the player's stations: the station is gone
		assertTrue(m_panel.run(30_000, () -> Panel.listWith(decor, "Create New Station") != null));
		assertTrue("the station is still listed", Panel.listWith(decor, "Harbour Lights Radio") == null);
	}

	/** The row of keys in the now-playing options pop-up, when the pop-up shows. */
	private ViewGroup optionsRow() {
		android.widget.PopupWindow pw = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (pw == null || !pw.isShowing() || pw.getContentView() == null)
			return null;
		View v = pw.getContentView().findViewById(id("options_bar_list"));
		return v != null && v.isShown() ? (ViewGroup) v : null;
	}

	/** The key in the options pop-up's row showing this picture (R.drawable name), if shown. */
	private View optionKey(String picture) {
		ViewGroup row = optionsRow();
		int pic = m_panel.top().getResources().getIdentifier(picture, "drawable", m_panel.top().getPackageName());
		for (int i = 0; row != null && i < row.getChildCount(); i++) {
			View k = row.getChildAt(i).findViewById(id("ibtn_option"));
			if (k instanceof android.widget.ImageView && k.isShown() && k.getWidth() > 0 && ((android.widget.ImageView) k).getDrawable() != null
					&& org.robolectric.Shadows.shadowOf(((android.widget.ImageView) k).getDrawable()).getCreatedFromResId() == pic)
				return k;
		}
		return null;
	}

	/** True while the app shows a notice (the pop-up fragments' place holds a shown view). */
	private boolean notice() {
		ViewGroup g = m_panel.top().findViewById(id("id_type_popup_add_fragment"));
		for (int i = 0; g != null && i < g.getChildCount(); i++)
			if (g.getChildAt(i).isShown())
				return true;
		return false;
	}

	private int id(String idName) {
		return m_panel.top().getResources().getIdentifier(idName, "id", m_panel.top().getPackageName());
	}

	/** The SNP-1 module's work thread (it loads its pages from the player) has nothing queued and waits for more. */
	private static boolean snp1Idle() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("SNP1MainModuleWorkThread"))
				try {
					java.lang.reflect.Field f = t.getClass().getDeclaredField("mRequest");
					f.setAccessible(true);
					List<?> q = (List<?>) f.get(t);
					synchronized (q) {
						return q.isEmpty() && Panel.waiting(t.getName());
					}
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
		return false;
	}

	/**
	 * An option of now playing: the options key opens its pop-up, the pop-up's right arrow
	 * scrolls its row until the key with this picture shows, the finger on that key.
	 */
	private void option(String picture) throws Exception {
		// the module's notices are gone (the one that waited for the player closes at its count),
		// the last pop-up closed
		assertTrue("a notice stays: " + m_panel.texts(), m_panel.run(45_000, () -> !notice() && optionsRow() == null));
		key("btn_options");
		assertTrue("no options pop-up: " + m_panel.texts(), m_panel.run(10_000, () -> optionsRow() != null && optionsRow().getChildCount() > 0));
		for (int n = 0; n < 10 && optionKey(picture) == null; n++)
			m_panel.press(optionsRow().getRootView().findViewById(id("ibtn_down")), "options right arrow", 100);
		assertTrue("no option " + picture, m_panel.run(5_000, () -> optionKey(picture) != null));
		m_panel.press(optionKey(picture), picture, 300);
	}

	/** Asks the dock itself what it plays (SXGETPLAYSTATUS on TCP 49749): its player status (1 playing, 2 paused). */
	static int dockPlayerStatus() throws Exception {
		return Integer.parseInt(dockPlayStatus()[3]);
	}

	/** The dock's play status fields: result, 10, playlist, player status, count, index, ... */
	static String[] dockPlayStatus() throws Exception {
		return dockAsk("SXGETPLAYSTATUS");
	}

	/** The dock's answer to a text command (TCP 49749), split at its tabs. */
	static String[] dockAsk(String command) throws Exception {
		try (java.net.Socket s = new java.net.Socket("10.250.61.33", 49749)) {
			byte[] b = command.getBytes("UTF-8");
			s.getOutputStream().write((String.format("%07d\t", b.length) + command).getBytes("UTF-8"));
			java.io.DataInputStream in = new java.io.DataInputStream(s.getInputStream());
			byte[] head = new byte[8];
			in.readFully(head);
			byte[] body = new byte[Integer.parseInt(new String(head, 0, 7, "UTF-8"))];
			in.readFully(body);
			return new String(body, "UTF-8").split("\t");
		}
	}

	/**
	 * iPod dock: from the rooms list the module finds the dock by its discovery,
	 * shows the iPod menu (nothing plays), Songs lists the iPod's songs, one plays on now playing,
	 * the play/pause key reaches the dock, whose pushed status the screen follows; the jukebox:
	 * playing it empty is refused with the module's message, the song playing is added to its
	 * queue, which then plays on the dock.
	 */
	@Test
	public void dock() throws Exception {
		toMainScreen();
		nowPlaying(1, 106);
		assertTrue(see("iPod Menu", 60_000));
		tapRow("Songs");
		assertTrue(see("Amber Road", 30_000));
		// the search: "s" -> the list goes to the first song starting with it
		ListView songs = listWith(m_panel.top().getWindow().getDecorView(), "Amber Road");
		assertTrue("Static shown before the search", !m_panel.shows("Static"));
		key("img_btn_search");
		typeAndGo("s");
		assertTrue(see("Static", 20_000));
		assertTrue("the list did not move", songs.getFirstVisiblePosition() > 0 && !m_panel.shows("Amber Road"));
		tapRow("Static");
		assertTrue(see("The Relays", 30_000));
		assertTrue(m_panel.shows("Night Shift"));
		assertTrue("the dock plays", dockPlayerStatus() == 1);
		// the module tells playing from the position moving in the dock's notices: the user
		// sees the time run before pressing
		assertTrue("the time does not run", m_panel.run(20_000, () -> {
			TextView t = m_panel.top().findViewById(m_panel.top().getResources().getIdentifier("tv_current_time", "id", m_panel.top().getPackageName()));
			return t != null && t.isShown() && t.getText().toString().matches("0:0[2-9]|0:[1-5][0-9]");
		}));
		key("img_btn_play_pause");
		assertTrue("the dock did not pause", m_panel.run(10_000, () -> {
			try {
				return dockPlayerStatus() == 2;
			} catch (Exception e) {
				return false;
			}
		}));
		assertTrue("the screen does not show paused", m_panel.run(10_000, () -> shown("img_status_paused")));
		// the jukebox is empty: playing it is refused by the module with its message
		openJukebox();
		tap("play\njukebox");
		assertTrue(see("The Jukebox is empty.", 10_000));
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("The Jukebox is empty.")));
		// the song playing joins the jukebox queue, which then plays
		tap("add song\nto jukebox");
		assertTrue(see("has been added for play", 10_000));
		// five lines by its breaks (six drawn), more than its page of four: Down brings "list." up whole and greys
		noticeDownToEnd("\"list.\" not brought up whole");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("has been added for play")));
		openJukebox();
		tap("play\njukebox");
		assertTrue(see("Now Playing the Jukebox", 10_000));
		assertTrue("the dock does not play its jukebox", m_panel.run(10_000, () -> {
			try {
				return "Jukebox".equals(dockPlayStatus()[2]);
			} catch (Exception e) {
				return false;
			}
		}));
	}

	/**
	 * A notice longer than its page: its Down pressed until it greys, each press while text is left
	 * below; then its text at its end (else failing with lastLine) and Down grey. Returns its text box.
	 */
	private android.widget.ScrollView noticeDownToEnd(String lastLine) throws Exception {
		View root = m_panel.root();
		android.widget.ScrollView text = (android.widget.ScrollView) Panel.findLast(root, id("scroll"));
		android.widget.ImageButton down = (android.widget.ImageButton) Panel.findLast(root, id("ibtn_down"));
		for (int i = 0; i < 20 && down.isEnabled(); i++) {
			assertTrue("Down lit with the last line shown", text.canScrollVertically(1));
			m_panel.finger(down);
			m_panel.run(1000, () -> { m_panel.frame(); return false; });
		}
		assertTrue(lastLine, text.getScrollY() > 0 && !text.canScrollVertically(1));
		assertTrue("Down not grey", org.robolectric.Shadows.shadowOf(down.getDrawable()).getCreatedFromResId() == com.bratevo.tcandroid.R.drawable.scroll_indicator_down_disable);
		return text;
	}

	/** The control menu's jukebox key (the menu opens from the options key) -> the jukebox page. */
	private void openJukebox() throws Exception {
		openControl("img_btn_ctrl_jukebox");
		assertTrue(see("play\njukebox", 10_000));
	}

	/** A key of the control menu (the menu opens from the options key). */
	private void openControl(String idName) throws Exception {
		// a control page that is done goes back to now playing by itself: wait for that first
		assertTrue("a control page stays", m_panel.run(20_000, () -> !m_panel.shows("play\njukebox") && !m_panel.shows("this album")));
		key("ibtn_options");
		assertTrue("no control menu", m_panel.run(10_000, () -> popupKey(idName) != null));
		m_panel.press(popupKey(idName), idName + " (control menu)", 100);
	}

	/** The on-screen keyboard's keys, one a letter, then its Enter. */
	private void typeAndGo(String letters) throws Exception {
		assertTrue(see("Enter", 10_000));
		for (char c : letters.toCharArray())
			tap(String.valueOf(c));
		tap("Enter");
	}

	/** The dock's jukebox, as the dock lists it (SXRETJUKEBOX): the song titles. */
	static List<String> dockJukebox() throws Exception {
		String[] a = dockAsk("SXRETJUKEBOX\t0\t50");
		List<String> out = new ArrayList<>();
		for (int i = 2; i + 2 < a.length; i += 3)
			out.add(a[i]);
		return out;
	}

	/**
	 * iPod dock: browsing the library by artist and album to a song that plays,
	 * shuffle of "this album" (the dock turns shuffle on and plays the album), the album added
	 * to the jukebox (found by the module's search of the albums), the jukebox viewed and edited:
	 * a song deleted, one dragged by its grabber below another; the dock's jukebox and the view
	 * follow; with 11 songs, Edit Jukebox's Down goes to the last song and greys.
	 */
	@Test
	public void dockBrowseShuffleJukeboxEdit() throws Exception {
		toMainScreen();
		nowPlaying(1, 106);
		tapRow("Artists");
		tapRow("Mara Quinn");
		tapRow("Harbour");
		tapRow("Low Tide");
		assertTrue(see("Mara Quinn", 30_000));
		assertTrue(m_panel.run(10_000, () -> m_panel.shows("Low Tide")));
		// shuffle this album
		openControl("img_btn_ctrl_shuffle");
		assertTrue(see("this album", 10_000));
		tap("this album");
		assertTrue(see("Now Shuffling Harbour", 20_000));
		String[] st = dockAsk("SXGETSTATEINFO\t0");
		assertTrue("shuffle is not on: " + String.join(" ", st), java.util.Arrays.asList(st).indexOf("7") > 0
				&& "1".equals(st[java.util.Arrays.asList(st).indexOf("7") + 1]));
		assertTrue("the dock does not play the album", "Harbour".equals(dockPlayStatus()[2]) && "4".equals(dockPlayStatus()[4]));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("Now Shuffling")));
		// the album into the jukebox, viewed, a song deleted
		openJukebox();
		tap("add album\nto jukebox");
		assertTrue(see("has been added for play", 20_000));
		assertTrue(dockJukebox().equals(List.of("Amber Road", "Low Tide", "Quiet Pier", "Winter Light")));
		assertTrue(m_panel.run(20_000, () -> !m_panel.shows("has been added for play")));
		openJukebox();
		tap("view\njukebox");
		// the view's list holds the dock's jukebox
		assertTrue("the jukebox view does not list the album's songs", m_panel.run(20_000, () -> {
			View decor = m_panel.top().getWindow().getDecorView();
			ListView lv = listWith(decor, "Amber Road");
			return lv != null && lv == listWith(decor, "Winter Light") && lv.getAdapter().getCount() == 4;
		}));
		key("ibtn_reorder");
		assertTrue(m_panel.run(20_000, () -> rowKey("Amber Road", "ibtn_dnd_delete") != null));
		System.out.println("[media] delete Amber Road");
		finger(rowKey("Amber Road", "ibtn_dnd_delete"));
		assertTrue("the dock kept the song", m_panel.run(20_000, () -> {
			try {
				return dockJukebox().equals(List.of("Low Tide", "Quiet Pier", "Winter Light"));
			} catch (Exception e) {
				return false;
			}
		}));
		assertTrue(m_panel.run(20_000, () -> rowKey("Amber Road", "ibtn_dnd_delete") == null));
		// Low Tide dragged by its grabber below Quiet Pier: the dock's jukebox and the list follow
		assertTrue(m_panel.run(20_000, () -> rowKey("Low Tide", "ibtn_grabber") != null && rowKey("Quiet Pier", "ibtn_grabber") != null));
		System.out.println("[media] drag Low Tide below Quiet Pier");
		drag(rowKey("Low Tide", "ibtn_grabber"), rowKey("Quiet Pier", "ibtn_grabber"));
		List<String> moved = List.of("Quiet Pier", "Low Tide", "Winter Light");
		assertTrue("the dock did not move the song", m_panel.run(20_000, () -> {
			try {
				return dockJukebox().equals(moved);
			} catch (Exception e) {
				return false;
			}
		}));
		assertTrue("the list does not follow", m_panel.run(20_000, () -> {
			ListView lv = listWith(m_panel.top().getWindow().getDecorView(), "Low Tide");
			List<String> names = new ArrayList<>();
			for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++)
				names.add(((com.bratevo.tcandroid.module.ipod.data.ClassJukeboxItemInfo) lv.getAdapter().getItem(i)).getName());
			return names.equals(moved);
		}));
		// Edit Jukebox's Down: back on the jukebox page the album added twice more (11
		// songs); in Edit Jukebox, Down pressed until it greys brings the last song up whole
		m_panel.finger(Panel.findLast(m_panel.root(), id("ibtn_go_back")));
		assertTrue(see("View Jukebox", 20_000));
		m_panel.finger(Panel.findLast(m_panel.root(), id("ibtn_go_back")));
		assertTrue(see("add album\nto jukebox", 20_000));
		for (int i = 0; i < 2; i++) {
			tap("add album\nto jukebox");
			assertTrue(see("has been added for play", 20_000));
			assertTrue(m_panel.run(20_000, () -> !m_panel.shows("has been added for play")));
			openJukebox();
		}
		tap("view\njukebox");
		assertTrue(m_panel.run(20_000, () -> listWith(m_panel.root(), "Amber Road") != null && listWith(m_panel.root(), "Amber Road").getCount() == 11));
		key("ibtn_reorder");
		assertTrue(m_panel.run(20_000, () -> rowKey("Amber Road", "ibtn_grabber") != null));
		for (int i = 0; i < 12 && Panel.findLast(m_panel.root(), id("ibtn_down")).isEnabled(); i++) {
			m_panel.finger(Panel.findLast(m_panel.root(), id("ibtn_down")));
			m_panel.run(1000, null);
		}
		assertTrue("Down still takes presses", !Panel.findLast(m_panel.root(), id("ibtn_down")).isEnabled());
		ListView lv = listWith(m_panel.root(), "Winter Light");
		assertTrue("the last song not up whole when Down greys", lv.getLastVisiblePosition() == lv.getCount() - 1 && Panel.rowShown(lv.getChildAt(lv.getChildCount() - 1), "Winter Light") == 1);
	}

	/**
	 * A finger put down on the grabber, moved in steps (frames between them) by the distance to
	 * the other grabber, and lifted there.
	 */
	void drag(View grabber, View onto) throws Exception {
		View root = m_panel.top().getWindow().getDecorView();
		int[] at = new int[2], to = new int[2], r = new int[2];
		grabber.getLocationInWindow(at);
		onto.getLocationInWindow(to);
		root.getLocationInWindow(r);
		float x = at[0] - r[0] + grabber.getWidth() / 2f, y = at[1] - r[1] + grabber.getHeight() / 2f, dy = to[1] - at[1];
		touch(root, MotionEvent.ACTION_DOWN, x, y);
		m_panel.run(200, null);
		for (int i = 1; i <= 5; i++) {
			touch(root, MotionEvent.ACTION_MOVE, x, y + dy * i / 5);
			m_panel.run(100, null);
		}
		touch(root, MotionEvent.ACTION_UP, x, y + dy);
	}

	/** The shown view with this id in the shown list row holding this text. */
	View rowKey(String text, String idName) {
		android.app.Activity a = m_panel.top();
		ListView lv = listWith(a.getWindow().getDecorView(), text);
		if (lv == null)
			return null;
		for (int i = 0; i < lv.getChildCount(); i++)
			if (find(lv.getChildAt(i), text) != null) {
				View v = lv.getChildAt(i).findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
				return v != null && v.isShown() ? v : null;
			}
		return null;
	}
}
