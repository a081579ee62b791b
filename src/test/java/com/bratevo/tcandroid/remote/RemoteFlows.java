package com.bratevo.tcandroid.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bratevo.tcandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The remote scenarios, each run by RemoteTest in its own app JVM in the app's namespace against
 * the base-station stand-in (what reached the stand-in is checked there, from its log).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
public class RemoteFlows {
	/** Device remote (view type 25): the panel pages of Cable TV; buttons send their macros, the keyboard its keys. */
	@Test
	public void deviceRemote() throws Exception {
		User u = User.start();
		u.openDevice("Cable TV");
		assertTrue("remote not shown: " + u.panel.texts(), u.waitFor("Power", 20_000));
		// the other-commands page (A-F) and, on the following pages, numbers, channel, navigation, guide ...
		for (String t : new String[] { "Power", "Input", "Menu", "Exit", "Last", "Live TV" })
			assertTrue(t + " not shown: " + u.panel.texts(), u.panel.shows(t));
		// keys pressed with the panel idle (a key while the device's macro still runs is refused)
		u.panel.awaitIdle();
		u.tap("Power");
		u.settle(1500);
		// every page of the pager is built (offscreen limit = page count): the numeric keypad's digits
		for (String d : new String[] { "1", "2", "3" }) {
			u.tap(d);
			u.settle(1200);
		}
		// the home hides the keypad's "-": a press does nothing
		u.tap("-");
		u.settle(1200);
		u.tap("CH +");
		u.settle(1500);
		// the keyboard of the connected device: q, i, Enter
		u.tapId(R.id.title_left_button);
		assertTrue("keyboard not shown: " + u.panel.texts(), u.waitFor("q", 10_000));
		u.tap("h");
		u.settle(1200);
		u.tap("i");
		u.settle(1500);
	}

	/** Apple TV (view type 35): add the accessory (QR code), pair, pick an Apple TV, keys, log out. */
	@Test
	public void appleTv() throws Exception {
		User u = User.start();
		u.openDevice("Streaming");
		// the bridge is not paired yet: the add-accessory popup
		assertTrue("add-accessory popup not shown: " + u.panel.texts(), u.waitFor("Add this remote to HomeKit on your Apple TV", 20_000));
		u.tap("Next");
		assertTrue("QR code not shown: " + u.panel.texts(), u.waitForId(R.id.text_manual_code, 10_000));
		u.settle(500);
		String code = ((TextView) u.shown(R.id.text_manual_code)).getText().toString();
		assertEquals("31415926", code);
		// the phone pairs with the code the screen shows
		assertEquals("OK", pair(code));
		u.tap("OK");
		u.settle(1500);
		// no Apple TV chosen yet: a key asks for the accessory again (the title stays empty)
		u.tapId(R.id.button_list_open);
		assertTrue("Apple TV list not shown: " + u.panel.texts(), u.waitFor("Bedroom Apple TV", 10_000));
		u.tapRow("Bedroom Apple TV");
		assertTrue("chosen Apple TV not in the title: " + u.panel.texts(),
				u.panel.run(10_000, () -> "Bedroom Apple TV".equals(((TextView) u.shown(R.id.text_title)).getText().toString())));
		u.tapId(R.id.button_menu);
		u.settle(1500);
		u.tapId(R.id.button_navs);
		u.settle(1500);
		// log out of HomeKit: the title is cleared and the next key asks to add the accessory again
		u.tapId(R.id.button_list_open);
		assertTrue(u.waitFor("HomeKit Log Out", 10_000));
		u.tapRow("HomeKit Log Out");
		assertTrue("logout question not shown: " + u.panel.texts(), u.waitFor("Log out of HomeKit?", 10_000));
		u.tap("Yes");
		assertTrue("title not cleared: " + u.panel.texts(),
				u.panel.run(10_000, () -> ((TextView) u.shown(R.id.text_title)).getText().toString().isEmpty()));
		u.tapId(R.id.button_menu);
		assertTrue("add-accessory popup not shown again: " + u.panel.texts(), u.waitFor("Add this remote to HomeKit on your Apple TV", 10_000));
	}

	/** Comcast (view type 54): keys change the box's channel, a refused control shows the error popup, favourites. */
	@Test
	public void comcast() throws Exception {
		User u = User.start();
		u.openDevice("On Demand");
		assertTrue("Comcast remote not shown: " + u.panel.texts(), u.waitFor("xfinity", 20_000));
		// keys pressed with the panel idle (a key while the device's macro still runs is refused)
		u.panel.awaitIdle();
		for (String k : new String[] { "1", "0", "5", "CH +" }) {
			u.tap(k);
			u.settle(1000);
		}
		// the box has no recorder: the base station refuses RECORD with its reason
		u.tap("Rec");
		assertTrue("error popup not shown: " + u.panel.texts(), u.waitFor("Unknown Error (300)", 10_000));
		assertTrue(u.panel.shows("Recording is not available on this set-top box."));
		u.tap("OK");
		assertTrue("error popup not closed: " + u.panel.texts(), u.panel.run(5_000, () -> !u.panel.shows("Unknown Error (300)")));
		// the box's favourite channels (manual favourites of its connected device)
		u.tap("Fav");
		assertTrue("favourites not shown: " + u.panel.texts(), u.waitFor("Movies", 10_000));
		u.tap("Movies");
		u.settle(1500);
	}

	/** Favourite channels of Cable TV: region, provider, line-up set-up from the channel guide, a channel tunes, the list edited (Add/Delete). */
	@Test
	public void favorites() throws Exception {
		User u = User.start();
		u.openDevice("Cable TV");
		assertTrue("remote not shown: " + u.panel.texts(), u.waitFor("Power", 20_000));
		u.tapId(R.id.title_right_button);
		// no favourites for this device yet at the base station: set them up
		assertTrue("set-up not offered: " + u.panel.texts(), u.waitFor("Set Up Favorites", 15_000));
		u.tap("Set Up Favorites");
		// the guide service's trial notice
		assertTrue("trial notice not shown: " + u.panel.texts(), u.waitFor("Free Limited-Time Trial", 10_000));
		u.tap("OK");
		assertTrue("regions not shown: " + u.panel.texts(), u.waitFor("United States", 10_000));
		u.tap("United States");
		assertTrue("zip keyboard not shown: " + u.panel.texts(), u.waitFor("Zip or Postal Code:", 10_000));
		// a zip code of four digits is refused before the guide is asked; OK gives the keyboard again
		for (String d : new String[] { "1", "2", "3", "4" })
			u.tap(d);
		u.tap("Enter");
		assertTrue("invalid zip not refused: " + u.panel.texts(), u.waitFor("does not exist", 10_000));
		u.tap("OK");
		assertTrue("zip keyboard not shown again: " + u.panel.texts(), u.waitFor("Zip or Postal Code:", 10_000));
		for (String d : new String[] { "1", "2", "3", "4", "5" })
			u.tap(d);
		u.tap("Enter");
		// the guide's line-ups of that zip code
		assertTrue("providers not shown: " + u.panel.texts(), u.waitFor("Springfield Cable", 15_000));
		assertTrue(u.panel.shows("Local Over the Air Broadcast"));
		u.tap("Springfield Cable");
		// how to pick channels
		assertTrue("line-up notice not shown: " + u.panel.texts(), u.waitFor("Notification", 15_000));
		u.tap("OK");
		assertTrue("line-up not shown: " + u.panel.texts(), u.waitFor("WSPR", 15_000));
		u.tap("WSPR");
		u.tap("SNEWS");
		u.tapId(R.id.ibtn_save);
		// the saved favourites: a grid of the two channels' logos; the first tunes channel 2
		androidx.recyclerview.widget.RecyclerView grid = (androidx.recyclerview.widget.RecyclerView) u.panel.top().findViewById(R.id.recyclerView_channel);
		assertTrue("favourites grid not shown: " + u.panel.texts(), u.panel.run(15_000, () -> grid.isShown() && grid.getChildCount() >= 2));
		u.tap(grid.getChildAt(0));
		// what the channel airs now (the guide's airings from this hour), then a tap on it tunes the device
		assertTrue("airing not shown: " + u.panel.texts(), u.waitFor("Morning News", 15_000));
		u.tapId(R.id.LLayout_fav_infoview);
		u.settle(3000);
		// editing the list: the last tile gives the edit options; Add/Delete explains the next screen
		// (every tile, in both columns, wholly on the screen)
		android.graphics.Rect seen = new android.graphics.Rect();
		for (int i = 0; i < grid.getChildCount(); i++)
			assertTrue("tile " + i + " not wholly on the screen", grid.getChildAt(i).getGlobalVisibleRect(seen)
					&& seen.width() == grid.getChildAt(i).getWidth() && seen.height() == grid.getChildAt(i).getHeight());
		u.tap(grid.getChildAt(grid.getChildCount() - 1));
		assertTrue("edit list not shown: " + u.panel.texts(), u.waitFor("Add or Edit Favorites", 10_000));
		assertTrue(u.panel.shows("Reselect Provider") && u.panel.shows("Refresh Line-Up") && u.panel.shows("Use FavSurf"));
		u.tap("Add/Delete");
		assertTrue("add/delete notice not shown: " + u.panel.texts(), u.waitFor("Add or delete Favorites on the following screen.", 10_000));
		u.tap("OK");
		// the line-up with the saved channels picked: WSPA is added, SNEWS taken off
		// picked once the line-up has loaded (its wait notice gone: a save before that is lost)
		assertTrue("line-up not shown again: " + u.panel.texts(), u.panel.run(30_000, () -> u.panel.shows("WSPA") && !u.panel.shows("Loading your channel line-up.")));
		u.tap("WSPA");
		u.tap("SNEWS");
		u.tapId(R.id.ibtn_save);
		// the list again: WSPR and now WSPA (channel 7: what it airs now)
		assertTrue("favourites grid not shown after the edit: " + u.panel.texts(), u.panel.run(15_000, () -> {
			android.view.View g = u.shown(R.id.recyclerView_channel);
			return g != null && ((androidx.recyclerview.widget.RecyclerView) g).getChildCount() == 3 && !u.panel.shows("SMOVIE");
		}));
		androidx.recyclerview.widget.RecyclerView edited = (androidx.recyclerview.widget.RecyclerView) u.shown(R.id.recyclerView_channel);
		// the second column: the added channel
		u.tap(edited.getChildAt(1));
		assertTrue("airing of the added channel not shown: " + u.panel.texts(), u.waitFor("Cartoons", 15_000));
		assertTrue(!u.panel.shows("News Now"));
		// Use FavSurf: each row its name whole and its box; SportsSurf ticked, NewsSurf ticked and unticked, saved
		u.tap(edited.getChildAt(edited.getChildCount() - 1));
		assertTrue("edit list not shown again: " + u.panel.texts(), u.waitFor("Use FavSurf", 10_000));
		u.tap("Use FavSurf");
		assertTrue("FavSurf page not shown: " + u.panel.texts(), u.waitFor("SportsSurf", 10_000));
		u.settle(500);
		java.util.function.Function<String, android.widget.CheckBox> box = n -> (android.widget.CheckBox) ((android.view.View) u.text(n).getParent()).findViewById(R.id.img_chk);
		for (String n : new String[] { "MySurf (All Favorites)", "SportsSurf", "NewsSurf", "KidSurf" }) {
			TextView t = (TextView) u.text(n);
			assertTrue(n + " cut: " + t.getWidth() + "x" + t.getHeight(), t.getWidth() >= t.getPaint().measureText(n) && t.getHeight() >= t.getLineHeight() && box.apply(n).getWidth() > 0);
		}
		u.tap("SportsSurf");
		u.tap("NewsSurf");
		u.tap("NewsSurf");
		assertTrue(box.apply("SportsSurf").isChecked() && !box.apply("NewsSurf").isChecked());
		u.tapId(R.id.ibtn_save);
		assertTrue("favourites grid not shown after FavSurf: " + u.panel.texts(), u.panel.run(15_000, () -> u.shown(R.id.recyclerView_channel) != null && !u.panel.shows("SportsSurf")));
	}

	/** The phone side of HomeKit pairing (the stand-in's pairing line). */
	static String pair(String code) throws Exception {
		try (Socket s = new Socket(System.getProperty("bs.bind", "10.250.61.1"), 51826)) {
			Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			w.write("PAIR " + code + "\n");
			w.flush();
			return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
		}
	}
}
