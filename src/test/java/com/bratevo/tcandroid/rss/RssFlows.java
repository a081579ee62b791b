package com.bratevo.tcandroid.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.rss.RssMainModule;

import stubs.run.Panel;

/**
 * The RSS reader's scenarios, run by RssTest in one app JVM in the app's namespace
 * against the base-station stand-in and the feed services' stand-in it starts (stubs.feeds).
 * Nothing in this version's menus or device table leads to module 5 (TCCore.getModuleFlag never
 * gives it, no jump names it), and RunRSSModule serves only the wall panels (MODEL.bIsURCModel):
 * the test takes those two steps on the sample's phone, as the panel's code would, and opens the
 * sample home's RSS devices (Living Room: News 110, Stocks 111, Weather 112) by TCCore.RunModule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RssFlows {
	private Panel m_panel;

	private void toMainScreen() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		m_panel = new Panel();
		m_panel.launch();
		assertTrue("main screen not reached; the screen shows " + m_panel.texts(), m_panel.run(180_000, m_panel::onMainScreen));
		// the start's macros and requests done
		m_panel.awaitIdle();
		m_panel.ownTask();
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
		assertTrue(m_panel.see("No Topics have been added.", 30_000));
		m_panel.tap("OK");
		assertTrue(m_panel.see("Technology", 20_000));
		assertTrue(m_panel.see("Business", 1_000));
		m_panel.tapRow("Top Stories");
		m_panel.tapRow("Technology");
		key("ibtn_topics");
		assertTrue(m_panel.run(10_000, () -> m_panel.shows("Top Stories") && !m_panel.shows("Business")));
		assertTrue(m_panel.see("Technology", 1_000));
		m_panel.tapRow("Technology");
		RssMainModule rss = (RssMainModule) TCApp.getInstance().getModuleManager().getModule(5);
		m_panel.run(1_000, null);
		assertEquals("Technology", rss.m_pRssLauncher.m_TopicInfo.getTopic());
		assertEquals("http://www.feeds.example/rss/tech.xml", rss.m_pRssLauncher.m_TopicInfo.getRSSLink());
		// the feed list and the chosen topics are the app's own: no other user may change them
		own("news_feeds.txt", "user_news.xml");
		key("ibtn_exit");
		home();

		// Stocks: none chosen yet -> the prompt; OK -> the keyboard; a symbol the quote service
		// doesn't know (price 0) is refused; a known one is confirmed with its name, saved, and the
		// quotes page shows it with its price and change from the service
		open(111);
		assertTrue(m_panel.see("No Stocks have been added.", 30_000));
		m_panel.tap("OK");
		typeAndGo("xyz");
		assertTrue(m_panel.see("The stock symbol is invalid.", 10_000));
		m_panel.tap("OK");
		// the keyboard keeps what was typed: its delete key (line 3, key 8) until it is empty
		for (int i = 0; i < 5; i++) {
			View del = Panel.findLast(m_panel.root(), 100000 + 208);
			assertTrue("no delete key", del != null);
			m_panel.finger(del);
		}
		// a quoted name with a comma is one field of the service's line; Cancel, and emptied again
		typeAndGo("brvo");
		assertTrue(m_panel.see("Save Bravo Foods, Inc.?", 10_000));
		m_panel.tap("Cancel");
		for (int i = 0; i < 6; i++)
			m_panel.finger(Panel.findLast(m_panel.root(), 100000 + 208));
		typeAndGo("acme");
		assertTrue(m_panel.see("Save Acme Corp?", 10_000));
		m_panel.tap("OK");
		assertTrue(m_panel.see("Add New Symbol", 10_000));
		key("ibtn_go_back");
		assertTrue(m_panel.see("ACME", 15_000));
		assertTrue(m_panel.see("52.4", 1_000));
		assertTrue(m_panel.see("-0.85", 1_000));
		// its Settings and Exit carry their pictures before any touch
		View quotes = (View) Panel.listWith(m_panel.root(), "ACME").getParent().getParent();
		assertEquals(R.drawable.control_bar_settings_normal, org.robolectric.Shadows.shadowOf(quotes.findViewById(R.id.ibtn_setting).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.control_exit_normal, org.robolectric.Shadows.shadowOf(quotes.findViewById(R.id.ibtn_exit).getBackground()).getCreatedFromResId());
		// the keyboard stays open over the quotes (Enter only reports its text); its exit reports
		// the text "R.id.ibtn_exit", which the quote service doesn't know either, then it closes
		key("ibtn_exit");
		assertTrue(m_panel.see("The stock symbol is invalid.", 10_000));
		m_panel.tap("OK");
		// the notice gone, its Settings: their page hides the quotes beneath
		assertTrue(m_panel.run(5_000, () -> !m_panel.shows("The stock symbol is invalid.")));
		key("ibtn_setting");
		assertTrue(m_panel.see("Add New Symbol", 10_000));
		shaded("ll_bg");
		key("ibtn_go_back");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Add New Symbol")));
		own("user_stocks.xml", "stock_symbol.xml");
		// a quote the service gives no date for: its details carry the panel's own month
		m_panel.tapRow("ACME");
		assertTrue(m_panel.see("last updated \n" + String.format(java.util.Locale.US, "%tB ", java.util.Calendar.getInstance()), 10_000));
		home();

		// Weather: no cities yet -> the prompt; OK -> the weather settings; Add a City: its name on
		// the keyboard -> the stations the weather service has for the place it finds; one chosen
		// and confirmed is kept (the confirmation closes itself 20 s later); Weather opened again ->
		// the kept city's page with that station's observation from the service; its settings and
		// their back button return to it
		open(112);
		assertTrue(m_panel.see("No cities have been added.", 30_000));
		// its three lines fit the notice's page: the text whole in its box, though it wraps to more
		// (drawn with native graphics, it wraps as on the phone)
		View prompt = Panel.findLast(m_panel.root(), "No cities have been added.\n\nTouch here or press OK to add a city.");
		android.graphics.Rect r = new android.graphics.Rect();
		assertTrue("the prompt cut", prompt.getGlobalVisibleRect(r) && r.height() == prompt.getHeight());
		m_panel.tap("OK");
		assertTrue(m_panel.see("Add a City", 10_000));
		assertTrue(m_panel.see("No City or Station Selected", 1_000));
		m_panel.tapRow("Add a City");
		typeAndGo("spring");
		assertTrue(m_panel.see("Select a Weather Station for Springfield", 15_000));
		m_panel.tapRow("Lincoln Park School, Springfield (1.2 mi)");
		assertTrue(m_panel.see("Select Weather Station?", 10_000));
		m_panel.tap("Yes");
		assertTrue("confirmation still open", m_panel.run(40_000, () -> !m_panel.shows("Select Weather Station?")));
		key("ibtn_go_back");
		// the settings page closes itself 30 s after its last touch
		assertTrue("settings still open", m_panel.run(40_000, () -> !m_panel.shows("Add a City")));
		home();
		open(112);
		assertTrue(m_panel.see("Partly Cloudy", 30_000));
		assertTrue(m_panel.shows("Springfield") && m_panel.shows("71º") && m_panel.shows("Humidity: 48%") && m_panel.shows("Lincoln Park School"));
		key("ibtn_setting");
		assertTrue(m_panel.see("Add a City", 10_000));
		// the settings, and the station choice of another place over them, hide the weather page
		shaded("theme_bg");
		m_panel.tapRow("Add a City");
		typeAndGo("river");
		assertTrue(m_panel.see("Select a Weather Station for Riverton", 15_000));
		shaded("theme_bg");
		key("ibtn_go_back");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Select a Weather Station")));
		key("ibtn_go_back");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Add a City") && m_panel.shows("Partly Cloudy")));
		own("user_cities.xml", "user_weather.xml");
		home();

		// A feed list that fails: the feed host answers 503; News again takes the topics from the
		// list kept from the last download and shows the chosen ones (last: the program-error
		// notice, no button and no timeout, stays in the notice layer and takes every later touch)
		feeds("down");
		open(110);
		assertTrue(m_panel.see("The day's main headlines", 30_000));
		assertTrue(m_panel.shows("Technology") && !m_panel.shows("Business"));
		assertEquals(3, rss.m_pRssLauncher.m_rssTopicInfo.size());
		assertEquals("Business", rss.m_pRssLauncher.m_rssTopicInfo.get(2).strTopicTitle);
		feeds("up");
	}

	/** The page on top hides the pages beneath: its shade (idName) shown over the whole page, opaque. */
	private void shaded(String idName) {
		android.app.Activity a = m_panel.top();
		View shade = Panel.findLast(a.getWindow().getDecorView(), a.getResources().getIdentifier(idName, "id", a.getPackageName()));
		assertTrue(idName + " not shown", shade != null);
		View page = (View) shade.getParent();
		assertTrue(idName + " " + shade.getWidth() + "x" + shade.getHeight() + " of the page's " + page.getWidth() + "x" + page.getHeight(),
				shade.getWidth() == page.getWidth() && shade.getHeight() == page.getHeight());
		assertTrue(idName + " not opaque", shade.getBackground() != null && shade.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE);
	}

	/** The reader's files (in the app's data/rss) are writable by no other user. */
	private static void own(String... names) throws Exception {
		for (String name : names) {
			java.nio.file.Path f = new java.io.File(com.bratevo.tcandroid.utils.StorageHelper.getInternalDataDir(), "rss/" + name).toPath();
			assertTrue(name + " missing", java.nio.file.Files.exists(f));
			java.util.Set<java.nio.file.attribute.PosixFilePermission> mode = java.nio.file.Files.getPosixFilePermissions(f);
			assertTrue(name + " writable by others: " + java.nio.file.attribute.PosixFilePermissions.toString(mode),
					!mode.contains(java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE));
		}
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
		assertTrue(m_panel.see("Enter", 10_000));
		for (char c : letters.toCharArray())
			m_panel.tap(String.valueOf(c));
		m_panel.tap("Enter");
	}

	/** The shown view with this id that lies on top (the last one in drawing order), tapped. */
	private void key(String idName) throws Exception {
		android.app.Activity a = m_panel.top();
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		View top = Panel.findLast(a.getWindow().getDecorView(), id);
		if (top == null)
			m_panel.dump();
		assertTrue("no key " + idName + " shown", top != null);
		System.out.println("[rss] key " + idName);
		m_panel.finger(top);
	}
}
