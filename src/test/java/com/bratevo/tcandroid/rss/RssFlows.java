package com.bratevo.tcandroid.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.rss.RssMainModule;

import stubs.run.Panel;

/**
 * The RSS reader's scenarios (issue 18), run by RssTest in one app JVM in the app's namespace
 * against the base-station stand-in and the feed services' stand-in it starts (stubs.feeds).
 * Nothing in this version's menus or device table leads to module 5 (TCCore.getModuleFlag never
 * gives it, no jump names it), and RunRSSModule serves only the wall panels (MODEL.bIsURCModel):
 * the test takes those two steps on the sample's phone, as the panel's code would, and opens the
 * sample home's RSS devices (Living Room: News 110, Stocks 111, Weather 112) by TCCore.RunModule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
public class RssFlows {
	private Panel m_panel;

	private void toMainScreen() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		m_panel = new Panel();
		m_panel.launch();
		assertTrue("main screen not reached; the screen shows " + m_panel.texts(), m_panel.run(180_000, m_panel::onMainScreen));
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = m_panel.top().getComponentName();
		android.app.ActivityManager am = (android.app.ActivityManager) m_panel.top().getSystemService(android.content.Context.ACTIVITY_SERVICE);
		org.robolectric.Shadows.shadowOf(am).setTasks(java.util.Collections.singletonList(task));
	}

	/** The RSS device of the Living Room opened as TCCore runs a device's module. */
	private void open(int nDeviceID) throws Exception {
		TCCore core = TCApp.getInstance().getTCCore();
		TCCore.MODEL.bIsURCModel = true;
		core.m_nRunDeviceID = nDeviceID;
		System.out.println("[rss] RunModule(5) device " + nDeviceID + " room " + core.m_nRunRoomID);
		core.RunModule(5, 0);
	}

	@Test
	public void rss() throws Exception {
		toMainScreen();
		// Topics: none chosen yet -> the prompt; OK -> the topics of the feed list at the stand-in;
		// two ticked and kept -> the topic list shows those two; one opened -> it is the launcher's
		// current topic with its feed's link
		open(110);
		assertTrue(see("No Topics have been added.", 30_000));
		tap("OK");
		assertTrue(see("Technology", 20_000));
		assertTrue(see("Business", 1_000));
		tapRow("Top Stories");
		tapRow("Technology");
		key("ibtn_topics");
		assertTrue(m_panel.run(10_000, () -> m_panel.shows("Top Stories") && !m_panel.shows("Business")));
		assertTrue(see("Technology", 1_000));
		tapRow("Technology");
		RssMainModule rss = (RssMainModule) TCApp.getInstance().getModuleManager().getModule(5);
		m_panel.run(1_000, null);
		assertEquals("Technology", rss.m_pRssLauncher.m_TopicInfo.getTopic());
		assertEquals("http://www.feeds.example/rss/tech.xml", rss.m_pRssLauncher.m_TopicInfo.getRSSLink());
		key("ibtn_exit");
		home();

		// Stocks: none chosen yet -> the prompt; OK -> the keyboard; a symbol the quote service
		// doesn't know (price 0) is refused; a known one is confirmed with its name, saved, and the
		// quotes page shows it with its price and change from the service
		open(111);
		assertTrue(see("No Stocks have been added.", 30_000));
		tap("OK");
		typeAndGo("xyz");
		assertTrue(see("The stock symbol is invalid.", 10_000));
		tap("OK");
		// the keyboard keeps what was typed: its delete key (line 3, key 8) until it is empty
		for (int i = 0; i < 5; i++) {
			View[] del = new View[1];
			lastShown(m_panel.top().getWindow().getDecorView(), 100000 + 208, del);
			assertTrue("no delete key", del[0] != null);
			finger(del[0]);
		}
		typeAndGo("acme");
		assertTrue(see("Save Acme Corp?", 10_000));
		tap("OK");
		assertTrue(see("Add New Symbol", 10_000));
		key("ibtn_go_back");
		assertTrue(see("ACME", 15_000));
		assertTrue(see("52.4", 1_000));
		assertTrue(see("-0.85", 1_000));
		// the keyboard stays open over the quotes (Enter only reports its text); its exit reports
		// the text "R.id.ibtn_exit", which the quote service doesn't know either, then it closes
		key("ibtn_exit");
		assertTrue(see("The stock symbol is invalid.", 10_000));
		tap("OK");
		home();

		// Weather: no cities yet -> the prompt; OK -> the weather settings; Add a City: its name on
		// the keyboard -> the stations the weather service has for the place it finds; one chosen
		// and confirmed is kept (the confirmation closes itself 20 s later); Weather opened again ->
		// the kept city's page with that station's observation from the service; its settings and
		// their back button return to it
		open(112);
		assertTrue(see("No cities have been added.", 30_000));
		tap("OK");
		assertTrue(see("Add a City", 10_000));
		assertTrue(see("No City or Station Selected", 1_000));
		tapRow("Add a City");
		typeAndGo("spring");
		assertTrue(see("Select a Weather Station for Springfield", 15_000));
		tapRow("Lincoln Park School, Springfield (1.2 mi)");
		assertTrue(see("Select Weather Station?", 10_000));
		tap("Yes");
		assertTrue("confirmation still open", m_panel.run(40_000, () -> !m_panel.shows("Select Weather Station?")));
		key("ibtn_go_back");
		// the settings page closes itself 30 s after its last touch
		assertTrue("settings still open", m_panel.run(40_000, () -> !m_panel.shows("Add a City")));
		home();
		open(112);
		assertTrue(see("Partly Cloudy", 30_000));
		assertTrue(m_panel.shows("Springfield") && m_panel.shows("71º") && m_panel.shows("Humidity: 48%") && m_panel.shows("Lincoln Park School"));
		key("ibtn_setting");
		assertTrue(see("Add a City", 10_000));
		key("ibtn_go_back");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Add a City") && m_panel.shows("Partly Cloudy")));
		home();

		// A feed list that fails: the feed host answers 503; News again takes the topics from the
		// list kept from the last download and shows the chosen ones (last: the program-error
		// notice, no button and no timeout, stays in the notice layer and takes every later touch)
		feeds("down");
		open(110);
		assertTrue(see("The day's main headlines", 30_000));
		assertTrue(m_panel.shows("Technology") && !m_panel.shows("Business"));
		assertEquals(3, rss.m_pRssLauncher.m_rssTopicInfo.size());
		assertEquals("Business", rss.m_pRssLauncher.m_rssTopicInfo.get(2).strTopicTitle);
		feeds("up");
	}

	/** The feed stand-in's control: its host down (every answer 503) or up again. */
	private static void feeds(String state) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://www.feeds.example/control/" + state).openConnection();
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	/** The main screen again, as the title bar's home does. */
	private void home() throws Exception {
		TCApp.getInstance().getTCCore().RunModule(1, 0);
		m_panel.run(2_000, null);
	}

	/** Keys of the on-screen keyboard, one a letter, then its Enter. */
	private void typeAndGo(String letters) throws Exception {
		assertTrue(see("Enter", 10_000));
		for (char c : letters.toCharArray())
			tap(String.valueOf(c));
		tap("Enter");
	}

	/** The shown view with this id that lies on top (the last one in drawing order), tapped. */
	private void key(String idName) throws Exception {
		android.app.Activity a = m_panel.top();
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		View[] top = new View[1];
		lastShown(a.getWindow().getDecorView(), id, top);
		if (top[0] == null)
			m_panel.dump();
		assertTrue("no key " + idName + " shown", top[0] != null);
		System.out.println("[rss] key " + idName);
		finger(top[0]);
	}

	private static void lastShown(View v, int id, View[] out) {
		if (!v.isShown())
			return;
		if (v.getId() == id)
			out[0] = v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				lastShown(((ViewGroup) v).getChildAt(i), id, out);
	}

	/** Waits up to ms for a text; prints what the screen shows either way. */
	private boolean see(String text, long ms) throws Exception {
		boolean b = m_panel.run(ms, () -> m_panel.shows(text));
		System.out.println("[rss] " + (b ? "sees " : "does NOT see ") + "\"" + text + "\": " + m_panel.texts());
		if (!b)
			m_panel.dump();
		return b;
	}

	/** The user's finger on the (first shown) view showing exactly this text. */
	private void tap(String text) throws Exception {
		View v = find(m_panel.top().getWindow().getDecorView(), text);
		assertTrue("no \"" + text + "\" on screen: " + m_panel.texts(), v != null);
		System.out.println("[rss] tap " + text);
		finger(v);
	}

	/**
	 * A finger put down on the middle of this view and lifted 300 ms later (the app's lists and
	 * notices act on a held press), delivered through the window as the screen delivers it.
	 */
	private void finger(View v) throws Exception {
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
	private void tapRow(String text) throws Exception {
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
		System.out.println("[rss] tap row " + text);
		finger(find(row, text, false));
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static ListView listWith(View v, String text) {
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

	private static View find(View v, String text) {
		return find(v, text, true);
	}

	private static View find(View v, String text, boolean bShownOnly) {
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

}
