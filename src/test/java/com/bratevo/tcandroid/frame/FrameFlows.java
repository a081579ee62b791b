package com.bratevo.tcandroid.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import com.bratevo.tcandroid.MainActivity;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.camera.CamService;
import com.bratevo.tcandroid.debug.DeviceCheckActivity;
import com.bratevo.tcandroid.module.shortcuts.widget.App;
import com.bratevo.tcandroid.module.shortcuts.widget.Shortcut;
import com.bratevo.tcandroid.utils.StorageHelper;

import be.ppareit.swiftp.FTPServerService;
import stubs.panel.RcSetup;
import stubs.panel.WallPanel;
import stubs.run.Panel;

/**
 * The main screen and the app's frame, each scenario run by FrameTest in its own app
 * JVM in the app's namespace against the base-station stand-in (stubs.bs.FrameHandlers and the
 * others). The user taps what the screen shows; modules the menu opens are opened as its jump
 * does (TCCore.RunModule).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
public class FrameFlows {
	private Panel m_panel;

	private TCCore toMainScreen() throws Exception {
		appLog();
		m_panel = new Panel();
		m_panel.launch();
		ownTask();
		assertTrue("main screen not reached; the screen shows " + m_panel.texts(), m_panel.run(180_000, m_panel::onMainScreen));
		m_panel.run(30_000, () -> !m_panel.shows("Please Wait"));
		// the start's macros and requests done
		m_panel.awaitIdle();
		return TCApp.getInstance().getTCCore();
	}

	/** The app's log: to the output (-Dframe.log=true) or to a file (FRAME_APP_LOG=FILE). */
	private static void appLog() throws Exception {
		if (Boolean.getBoolean("frame.log"))
			ShadowLog.stream = System.out;
		if (System.getenv("FRAME_APP_LOG") != null)
			ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream(System.getenv("FRAME_APP_LOG")), true);
	}

	/** The system: the app's own task is the one running (SystemSettings.notifyTouchEvent asks). */
	private static void ownTask() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
		task.baseActivity = task.topActivity;
		Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/**
	 * Touches the shown text as a finger does (down, up at its centre) on the nearest view that
	 * takes touches: a clickable one or one of the app's own widgets.
	 */
	private boolean touch(String text) {
		View v = Panel.toucher(find(m_panel.root(), text));
		if (v == null)
			return false;
		System.out.println("[frame] touch \"" + text + "\" on " + v.getClass().getSimpleName());
		Panel.touch(v);
		return true;
	}

	/** True when the scene showing this text ended its last action with success (Scene.isActionOk). */
	private boolean sceneOk(String text) throws Exception {
		View v = Panel.toucher(find(m_panel.root(), text));
		java.lang.reflect.Field ok = com.bratevo.tcandroid.module.main.widget.Scene.class.getDeclaredField("isActionOk");
		ok.setAccessible(true);
		return v instanceof com.bratevo.tcandroid.module.main.widget.Scene && ok.getBoolean(v);
	}

	/**
	 * A finger on the shown text: down and up at its centre, through the window, so whatever
	 * view lies under it (e.g. a list row's background) takes the touch.
	 */
	private boolean press(String text) {
		View v = find(m_panel.root(), text);
		if (v == null)
			return false;
		System.out.println("[frame] press \"" + text + "\"");
		Panel.quickTouch(v);
		return true;
	}

	/** Holds a finger on the view with this id for ms (the app's looper runs meanwhile). */
	private void hold(int id, long ms) throws Exception {
		View v = m_panel.top().findViewById(id);
		assertTrue("no view " + id + " shown", v != null && v.isShown());
		System.out.println("[frame] hold " + v.getResources().getResourceEntryName(id) + " " + ms + " ms");
		m_panel.hold(v, ms);
	}

	/** A finger swiped across the main screen's pages: toLeft moves to the next page. */
	private void swipePages(boolean toLeft) throws Exception {
		swipePages(R.id.main_viewpager, toLeft);
	}

	/** A finger swiped across the pages of the pager with this id. */
	private void swipePages(int id, boolean toLeft) throws Exception {
		View pager = m_panel.top().findViewById(id);
		float y = pager.getHeight() / 2f, x0 = pager.getWidth() * (toLeft ? 0.85f : 0.15f), x1 = pager.getWidth() * (toLeft ? 0.15f : 0.85f);
		System.out.println("[frame] swipe the pages " + (toLeft ? "to the left" : "to the right"));
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0);
		pager.dispatchTouchEvent(e);
		e.recycle();
		for (int i = 1; i <= 10; i++) {
			e = MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10f, y, 0);
			pager.dispatchTouchEvent(e);
			e.recycle();
		}
		e = MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y, 0);
		pager.dispatchTouchEvent(e);
		e.recycle();
		// the display: frames drawn while the page settles (a view's scroll animation advances per frame)
		for (int i = 0; i < 60; i++) {
			pager.computeScroll();
			m_panel.run(20, null);
		}
		System.out.println("[frame] page " + ((androidx.viewpager.widget.ViewPager) pager).getCurrentItem() + " scrollX " + pager.getScrollX());
	}

	/** A finger swiped down from the room's name in the title bar (opens the menu bar). */
	private void swipeDownTopBar() {
		View bar = ((ViewGroup) m_panel.top().findViewById(R.id.id_topbar_container)).getChildAt(0);
		View name = m_panel.top().findViewById(R.id.id_title_room);
		int[] at = new int[2], barAt = new int[2];
		name.getLocationInWindow(at);
		bar.getLocationInWindow(barAt);
		float x = at[0] - barAt[0] + name.getWidth() / 2f, y = at[1] - barAt[1] + name.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		System.out.println("[frame] swipe down from the title at " + (int) x + "," + (int) y);
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent move = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 150, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + 300, 0);
		for (MotionEvent e : new MotionEvent[] { down, move, up }) {
			bar.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Clicks the shown view with this id (a button without text). */
	private void click(int id) {
		View v = m_panel.top().findViewById(id);
		assertTrue("no view " + id + " shown", v != null && v.isShown());
		System.out.println("[frame] click " + v.getResources().getResourceEntryName(id));
		v.performClick();
	}

	/** The module on top (ModuleManager), as the frame shows it. */
	private static int topModule() {
		return TCApp.getInstance().getModuleManager().getTopRunning();
	}

	/** Taps the shown text (its nearest clickable view); false when nothing shown holds it. */
	private boolean tap(String text) {
		View v = find(m_panel.root(), text);
		while (v != null && !v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		if (v == null)
			return false;
		System.out.println("[frame] tap \"" + text + "\"");
		return v.performClick();
	}

	private static View find(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().toString().contains(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/**
	 * Main screen: the room's categories and scenes from the configuration over three pages
	 * (scenes, then the categories); a scene run (8403) whose variable the next 2203 answer shows
	 * flipped ("Party" becomes "Party On"); a category with a jump opens its module and the core
	 * bar's home button comes back; a category opens its device list and a device there its
	 * module; the scene's variable set back at the base station shows when the scenes are shown
	 * again.
	 */
	@Test
	public void mainScreen() throws Exception {
		toMainScreen();
		for (String t : new String[] { "Living Room", "Watch", "Listen", "Lights", "Climate" })
			assertTrue(t + " not on the main screen: " + m_panel.texts(), m_panel.shows(t));
		assertTrue("the scenes are on the page before", !m_panel.shows("Movie Night"));
		swipePages(false);
		assertTrue("scenes page not shown", m_panel.see("Movie Night", 5_000));
		assertTrue(m_panel.shows("All Off") && m_panel.shows("Party") && !m_panel.shows("Party On") && !m_panel.shows("Watch"));
		// touched with the panel idle (the scene's request is refused while another runs)
		m_panel.awaitIdle();
		assertTrue(touch("Party"));
		if (!m_panel.see("Party On", 15_000) && !sceneOk("Party")) {
			// the scene's request refused (a macro or request began before its thread sent it): the
			// scene shows no success, the user touches it again
			m_panel.awaitIdle();
			assertTrue(touch("Party"));
		}
		assertTrue("the scene's variable did not come back set", m_panel.see("Party On", 30_000));

		swipePages(true);
		swipePages(true);
		assertTrue("last page not shown", m_panel.see("Sleep Timer", 5_000));
		assertTrue(m_panel.shows("Home Control") && !m_panel.shows("Watch"));
		assertTrue(touch("Sleep Timer"));
		assertTrue("the sleep timer (10) not opened, top " + topModule(), m_panel.run(20_000, () -> topModule() == 10));
		assertTrue(m_panel.see("Select a Sleep Timer Option", 10_000));
		Panel.touch(m_panel.top().findViewById(R.id.id_btn_core_main));
		assertTrue("home button did not go back to the main screen", m_panel.run(10_000, () -> topModule() == 1 && !m_panel.shows("Select a Sleep Timer Option")));
		if (!m_panel.see("Watch", 5_000))
			swipePages(m_panel.shows("Movie Night"));
		assertTrue(m_panel.see("Watch", 5_000));
		assertTrue(touch("Watch"));
		assertTrue("Watch's device list not shown", m_panel.see("Streaming", 10_000));
		assertTrue(m_panel.shows("On Demand"));

		// meanwhile the variable was set back at the base station (FrameTest): the scenes page,
		// shown again, reads it anew
		press("Watch");
		assertTrue("device list not closed", m_panel.run(5_000, () -> !m_panel.shows("Streaming")));
		swipePages(false);
		assertTrue(m_panel.see("Movie Night", 5_000));
		assertTrue("the base station's change not shown", m_panel.run(40_000, () -> m_panel.shows("Party") && !m_panel.shows("Party On")));

		// a device in a category's list opens its module (the thermostat, 14)
		swipePages(true);
		assertTrue(touch("Climate"));
		assertTrue(m_panel.see("Thermostat", 10_000));
		assertTrue(touch("Thermostat"));
		assertTrue("the thermostat's module (14) not opened, top " + topModule(), m_panel.run(20_000, () -> topModule() == 14));
		assertTrue(m_panel.see("Climate Control", 10_000));
	}

	/**
	 * Sleep timer: the room's timers from the base station (4301) with their state (4305), seven:
	 * Down slides the list part of a row, Up brings the first row back whole; one set
	 * to 30 minutes (4302) shows its time remaining, then turned off again shows OFF; set to 15
	 * minutes, which pass (Panel.pass, the base station's clock with the panel's), it runs out: OFF,
	 * and the title no longer shows the room's source; a room with a single timer (Kitchen) reads
	 * it alone (4304).
	 */
	@Test
	public void sleepTimer() throws Exception {
		toMainScreen();
		assertTrue(touch("Sleep Timer"));
		assertTrue(m_panel.see("Living Room TV", 20_000));
		assertTrue(m_panel.shows("Living Room Music") && m_panel.shows("OFF") && !m_panel.shows("Time Remaining"));
		// seven timers fill a little more than the list: Down slides it part of a row, Up brings the first row back whole
		m_panel.finger(Panel.findLast(m_panel.root(), R.id.ibtn_down));
		assertTrue("Down did not scroll", m_panel.run(10_000, () -> Panel.rowShown(m_panel.root(), "Living Room TV") < 0.5));
		m_panel.finger(Panel.findLast(m_panel.root(), R.id.ibtn_up));
		assertTrue("Up did not bring the first row back", m_panel.run(10_000, () -> Panel.rowShown(m_panel.root(), "Living Room TV") == 1));

		assertTrue(press("Living Room TV"));
		assertTrue(m_panel.see("Select Sleep Time", 10_000));
		// pressed with the panel idle: a set refused while a macro runs (e.g. a sync's 4061) reads
		// the module's last reply (4303) as its answer, so it is confirmed but never sent
		m_panel.awaitIdle();
		assertTrue(press("30 Minutes"));
		assertTrue("no confirmation", m_panel.see("set to 30 Minutes.", 10_000));
		assertTrue("the timer's time left not shown", m_panel.see("Time Remaining", 20_000));
		assertTrue(m_panel.shows("30  Minutes"));
		// the confirmation gone (it closes itself) before the timer is pressed again
		assertTrue("the confirmation stays", m_panel.run(10_000, () -> !m_panel.shows("Sleep Timer has been")));

		assertTrue(press("Living Room TV"));
		assertTrue(m_panel.see("Turn OFF Sleep Timer", 10_000));
		// pressed with the panel idle (a request is refused while another runs)
		m_panel.awaitIdle();
		assertTrue(press("Turn OFF Sleep Timer"));
		assertTrue("no confirmation", m_panel.see("set to OFF", 10_000));
		assertTrue("the timer still runs", m_panel.run(20_000, () -> !m_panel.shows("Time Remaining") && m_panel.shows("Living Room TV")));

		// set to 15 minutes (the shortest), which pass for the panel and the base station: the timer
		// runs out there and turns the room's source off, which the title shows (no "Cable TV")
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Sleep Timer has been")));
		assertTrue(press("Living Room TV"));
		assertTrue(m_panel.see("15 Minutes", 10_000));
		m_panel.awaitIdle();
		assertTrue(press("15 Minutes"));
		assertTrue("no confirmation", m_panel.see("set to 15 Minutes.", 10_000));
		assertTrue("the timer's time left not shown", m_panel.see("15  Minutes", 20_000));
		assertTrue("the room's source not shown", m_panel.shows("Cable TV"));
		m_panel.pass(15 * 60_000);
		assertTrue("the timer did not run out", m_panel.run(30_000, () -> !m_panel.shows("Time Remaining") && m_panel.shows("Living Room TV")));
		assertTrue("the room's source still shown", m_panel.run(30_000, () -> !m_panel.shows("Cable TV")));

		// the Kitchen (picked from the title's room list) has a single timer, read one at a time (4304)
		Panel.touch(m_panel.top().findViewById(R.id.id_btn_core_main));
		assertTrue(m_panel.run(10_000, () -> topModule() == 1));
		Panel.touch(m_panel.top().findViewById(R.id.id_title_room));
		assertTrue("room list not shown", m_panel.see("Kitchen", 10_000));
		assertTrue(press("Kitchen"));
		assertTrue("Kitchen's main screen not shown", m_panel.run(20_000, () -> topModule() == 1 && m_panel.shows("Sleep Timer") && m_panel.shows("Events")));
		assertTrue(touch("Sleep Timer"));
		assertTrue(m_panel.see("Kitchen Radio", 20_000));
		assertTrue(press("Kitchen Radio"));
		assertTrue(m_panel.see("45 Minutes", 10_000));
		// pressed with the panel idle (the room's change may still run its macro: the set is refused)
		m_panel.awaitIdle();
		assertTrue(press("45 Minutes"));
		assertTrue(m_panel.see("set to 45 Minutes.", 10_000));
		assertTrue("the Kitchen timer's time left not shown", m_panel.see("45  Minutes", 20_000));
	}

	/**
	 * Power menu (held power button): the two fixed entries and the base station's power macros
	 * (18 -> 20); a power macro (19 [global][ID]), the whole house off (14) and this room off (13
	 * [room]) go to the base station, and the menu closes.
	 */
	@Test
	public void powerMenu() throws Exception {
		TCCore core = toMainScreen();
		// held, as each time below, with the panel idle and no wait notice up
		idleNoWait(core);
		hold(R.id.id_btn_core_power, 3500);
		assertTrue("power menu not shown", m_panel.see("Power Menu", 10_000));
		assertTrue(m_panel.see("All Audio Off", 10_000));
		for (String t : new String[] { "Turn Off this Room", "Turn Off House", "Theater Off" })
			assertTrue(t + " not listed", m_panel.shows(t));
		assertTrue(press("All Audio Off"));
		assertTrue("power menu still open after its macro ran", m_panel.run(15_000, () -> !m_panel.shows("Power Menu")));
		// held again once the panel is idle and its last wait notice gone (a wait notice not yet
		// destroyed keeps the next one from showing: TCCore.ShowPleaseWait0)
		idleNoWait(core);
		hold(R.id.id_btn_core_power, 3500);
		assertTrue(m_panel.see("Turn Off House", 10_000));
		assertTrue(press("Turn Off House"));
		assertTrue("no turning-off message", shownOrGiven("Turning off system"));
		assertTrue("power menu still open", m_panel.run(30_000, () -> !m_panel.shows("Power Menu")));
		idleNoWait(core);
		hold(R.id.id_btn_core_power, 3500);
		assertTrue(m_panel.see("Turn Off this Room", 10_000));
		assertTrue(press("Turn Off this Room"));
		assertTrue("no turning-off message", shownOrGiven("Turning off the"));
		assertTrue("power menu still open", m_panel.run(30_000, () -> !m_panel.shows("Power Menu")));
	}

	/**
	 * Waits for a notice's text: on the screen, or given to a notice's view (its log line); the
	 * turning-off notice closes with the command's answer, under load within one step of the panel.
	 */
	private boolean shownOrGiven(String text) throws Exception {
		return m_panel.run(10_000, () -> m_panel.shows(text)
				|| ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.startsWith("content : " + text)));
	}

	/** Waits until the panel is idle and shows no wait notice. */
	private void idleNoWait(TCCore core) throws Exception {
		assertTrue("panel not idle", m_panel.run(60_000, () -> Panel.idle(core) && core.mNotificationWait0 == null));
	}

	/**
	 * Date and time (21), opened as the menu bar's weather button does (that button is hidden on
	 * this phone model): the clock and date of the base station's time sync (4054: the home's zone,
	 * America/New_York); this model fetches no weather, so the screen says it has none.
	 */
	private void dateAndTime(TCCore core) throws Exception {
		Bundle extras = new Bundle();
		extras.putInt("RunType", 0);
		core.send2UI(109, 21, extras);
		assertTrue("date and time (21) not opened, top " + topModule(), m_panel.run(20_000, () -> topModule() == 21));
		ZonedDateTime home = ZonedDateTime.now(ZoneId.of("America/New_York"));
		String month = home.getMonth().getDisplayName(TextStyle.FULL, Locale.US);
		String day = home.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
		assertTrue("the synced date not shown", m_panel.see(day + ", " + month, 90_000));
		TextView time = (TextView) m_panel.top().findViewById(R.id.tv_time);
		ZonedDateTime now = ZonedDateTime.now(ZoneId.of("America/New_York"));
		boolean bClock = false;
		for (ZonedDateTime t : new ZonedDateTime[] { now.minusMinutes(1), now, now.plusMinutes(1) })
			for (int h : new int[] { t.getHour(), t.getHour() % 12 == 0 ? 12 : t.getHour() % 12 })
				bClock |= time.getText().toString().equals(h + ":" + String.format("%02d", t.getMinute()));
		assertTrue("clock shows " + time.getText() + ", the home's time is " + now, bClock);
		assertTrue(m_panel.shows("Weather Conditions Not Available"));
	}

	/**
	 * Settings from the menu bar (swipe down from the title): the main page's entries and values;
	 * a switch saved (Remember Password); the Controller page shows the system's name and lets the
	 * host address be edited only while Override Setup is on; the Locations and Notifications pages
	 * open. (No setting here goes to the base station.) With Remote Access on, the menu bar's
	 * Settings key opens the page of Settings, Access and the profile; the Access notice's pick,
	 * made by finger, is applied by its OK: Local keeps the connection, Auto Switching finds the
	 * base station again.
	 */
	@Test
	public void settings() throws Exception {
		TCCore core = toMainScreen();
		provisioningAnswers(core);
		swipeDownTopBar();
		assertTrue("menu bar not opened", m_panel.run(5_000, () -> m_panel.top().findViewById(R.id.id_btn_pop_settings).isShown()));
		click(R.id.id_btn_pop_settings);
		assertTrue("settings not opened", m_panel.see("Remember Password", 10_000));
		for (String t : new String[] { "Controller", "Locations", "Always On", "Temperature Scale", "Version" })
			assertTrue(t + " not listed", m_panel.shows(t));
		boolean bBefore = core.mSystemSettings.getRememberPwd();
		assertTrue(press("Remember Password"));
		m_panel.run(2_000, null);
		assertTrue("Remember Password not saved", core.mSystemSettings.getRememberPwd() != bBefore);
		// Always On keeps the screen awake while the settings show; it is let go when they close
		assertTrue(press("Always On"));
		m_panel.run(2_000, null);
		android.os.PowerManager.WakeLock wl = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
		assertTrue("Always On took no wake lock", wl != null && wl.isHeld());

		// Controller: the system's name from the configuration, remote access and its host
		assertTrue(press("Controller"));
		assertTrue("Controller page not opened", m_panel.see("System Name", 10_000));
		assertTrue(m_panel.shows("Sample Home") && m_panel.shows("Remote Access") && m_panel.shows("Host Address"));
		// the host address can be edited only while Override Setup is on
		assertTrue("host address editable without override", !find(m_panel.root(), "Host Address").isEnabled());
		assertTrue(press("Override Setup"));
		assertTrue("override did not enable the host address",
				m_panel.run(3_000, () -> find(m_panel.root(), "Host Address").isEnabled()));
		assertTrue(core.mSystemSettings.getOverride());
		assertTrue(press("Override Setup"));
		assertTrue(m_panel.run(3_000, () -> !find(m_panel.root(), "Host Address").isEnabled()));
		assertTrue(!core.mSystemSettings.getOverride());
		m_panel.top().onBackPressed();
		assertTrue(m_panel.see("Remember Password", 10_000));
		// Locations: the saved locations (none besides the one in use)
		assertTrue(press("Locations"));
		assertTrue("Locations page not opened", m_panel.see("Multiple Locations", 10_000));
		m_panel.top().onBackPressed();
		assertTrue(m_panel.see("Remember Password", 10_000));
		// Notifications: the push notification menu
		assertTrue(press("Notifications"));
		assertTrue("Notifications page not opened", m_panel.see("Push Notification Settings", 10_000));
		assertTrue(m_panel.shows("Notification Log") && m_panel.shows("General Settings"));

		// Remote Access on: the menu bar's Settings key opens the page of Settings, Access and the
		// profile; its Access row's notice takes a pick by finger and applies it with OK
		m_panel.top().onBackPressed();
		assertTrue(m_panel.see("Remember Password", 10_000) && press("Controller"));
		assertTrue(m_panel.see("System Name", 10_000) && press("Remote Access"));
		assertTrue("Remote Access not turned on", m_panel.run(3_000, () -> core.mSystemSettings.getUseRemoteAccess()));
		m_panel.top().onBackPressed();
		assertTrue(m_panel.see("Remember Password", 10_000));
		m_panel.top().onBackPressed();
		assertTrue("main screen not back", m_panel.run(10_000, () -> m_panel.top() instanceof MainActivity));
		assertTrue("the settings closed, Always On's wake lock still held", !wl.isHeld());
		swipeDownTopBar();
		assertTrue("menu bar not opened", m_panel.run(5_000, () -> m_panel.top().findViewById(R.id.id_btn_pop_settings).isShown()));
		click(R.id.id_btn_pop_settings);
		String strProfile = core.GetCFGFile(0);
		assertTrue("settings page not opened", m_panel.see(strProfile, 10_000));
		android.widget.ListView list = Panel.listWith(m_panel.root(), strProfile);
		for (String t : new String[] { "Settings", "Access", strProfile })
			assertTrue(t + " row not shown whole", find(list, t) != null && find(list, t).getHeight() > 0 && Panel.toucher(find(list, t)).getHeight() > 50);
		for (int id : new int[] { R.id.ibtn_go_back, R.id.ibtn_up, R.id.ibtn_down })
			assertTrue("key " + id + " not on the page", m_panel.top().findViewById(id).isShown() && m_panel.top().findViewById(id).getGlobalVisibleRect(new android.graphics.Rect()));
		long nIP = core.m_dwBS_IP;
		// Local: saved as the pick, the local connection kept
		assertTrue(press("Access"));
		assertTrue("Access notice not opened", m_panel.see("How would you like to", 10_000));
		m_panel.tap("Local");
		m_panel.tap("OK");
		assertTrue("Access notice not closed", m_panel.run(5_000, () -> core.mSelectAccess == null));
		assertEquals(2, com.bratevo.tcandroid.common.SharedPreference.getIntSharedPreference(TCApp.getInstance(), "ACCESS_NETWORK", 1));
		assertTrue("local connection not kept", !core.m_bOffSite && core.m_dwBS_IP == nIP);
		// Auto Switching: the base station looked up by its MAC again and authorised (FrameTest)
		assertTrue(press("Access") && m_panel.see("How would you like to", 10_000));
		m_panel.tap("Auto Switching");
		m_panel.tap("OK");
		assertTrue("Access notice not closed", m_panel.run(5_000, () -> core.mSelectAccess == null));
		assertEquals(1, com.bratevo.tcandroid.common.SharedPreference.getIntSharedPreference(TCApp.getInstance(), "ACCESS_NETWORK", 1));
		assertTrue("base station not found again", m_panel.run(20_000, () -> core.m_bLocalSuccess && !core.m_bOffSite && core.m_dwBS_IP == nIP && Panel.idle(core)));
		click(R.id.ibtn_go_back);
		assertTrue("settings page not closed", m_panel.run(5_000, () -> core.mSetupMainModule == null));
	}

	/**
	 * An installer's tool asks the panel by its MAC on the provisioning port (UDP 61510): the
	 * DNS (50004) and the version (40003) are answered (50003, broadcast to the asking port).
	 */
	private void provisioningAnswers(TCCore core) throws Exception {
		try (java.net.DatagramSocket s = new java.net.DatagramSocket()) {
			s.setSoTimeout(5_000);
			for (int nCmd : new int[] { 50004, 40003 }) {
				byte[] q = new byte[11];
				q[1] = (byte) nCmd;
				q[2] = (byte) (nCmd >> 8);
				q[3] = (byte) TCCore.MODEL.mID;
				q[4] = (byte) (TCCore.MODEL.mID >> 8);
				System.arraycopy(core.m_struAdaptInfo.Address, 0, q, 5, 6);
				s.send(new java.net.DatagramPacket(q, q.length, java.net.InetAddress.getLoopbackAddress(), 61510));
				java.net.DatagramPacket r = new java.net.DatagramPacket(new byte[512], 512);
				try {
					s.receive(r);
				} catch (java.net.SocketTimeoutException e) {
					throw new AssertionError("provisioning " + nCmd + " not answered");
				}
				assertEquals(50003, (r.getData()[1] & 0xff) | (r.getData()[2] & 0xff) << 8);
				if (nCmd == 40003)
					assertTrue("version not answered", new String(r.getData(), 15, r.getLength() - 15, StandardCharsets.US_ASCII).contains("F/W : "));
			}
		}
	}

	/**
	 * Shortcuts (core bar button): an empty slot held offers the shortcut list, the picked "Sleep Timer"
	 * fills the slot and is saved to Shortcuts.dat; a tap on it runs the sleep timer. A device's menu
	 * button ("Cable TV") on the next slot shows the home's picture for it. An empty app
	 * slot held offers the system's launchable apps; the picked one is saved to
	 * favoriteAppList.dat and a tap launches it.
	 */
	@Test
	public void shortcuts() throws Exception {
		installNotes();
		TCCore core = toMainScreen();
		// the start loads the room's shortcuts after the main screen is up
		assertTrue(m_panel.run(60_000, () -> core.pArrShortcuts.size() == 6));
		Panel.touch(m_panel.top().findViewById(R.id.id_btn_core_shortcuts));
		assertTrue("shortcuts (18) not opened, top " + topModule(), m_panel.run(10_000, () -> topModule() == 18));
		assertTrue(m_panel.see("Shortcuts", 10_000));
		// a short tap on an empty slot does nothing; held, it offers the list
		Panel.touch(m_panel.top().findViewById(R.id.first_shortcut));
		assertTrue(!m_panel.see("Add a Shortcut", 2_000));
		hold(R.id.first_shortcut, 4_500);
		assertTrue("shortcut list not offered", m_panel.see("Add a Shortcut", 10_000));
		assertTrue(m_panel.see("Sleep Timer", 5_000));
		assertTrue(m_panel.shows("Power Menu") && m_panel.shows("Room Scenes"));
		assertTrue(press("Sleep Timer"));
		assertTrue("list not closed", m_panel.run(5_000, () -> !m_panel.shows("Add a Shortcut")));
		Shortcut slot = (Shortcut) m_panel.top().findViewById(R.id.first_shortcut);
		assertTrue("slot not filled", m_panel.run(5_000, () -> slot.getInfo().getItemId() == 99999));
		File saved = new File(StorageHelper.getInternalDataDir(), core.m_szMultiPath + "Shortcuts.dat");
		assertTrue("shortcut not saved", m_panel.run(5_000, () -> saved.exists()));
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("99999"));
		// a device's menu button on the next slot shows the home's own picture for it (custom_images.tar)
		hold(R.id.second_shortcut, 4_500);
		assertTrue(m_panel.see("Add a Shortcut", 10_000) && press("Cable TV"));
		Shortcut device = (Shortcut) m_panel.top().findViewById(R.id.second_shortcut);
		assertTrue("device slot not filled", m_panel.run(5_000, () -> device.getInfo().getItemId() == 101));
		assertTrue("no picture on the device slot", ((android.graphics.drawable.BitmapDrawable) device.getDrawable()).getBitmap() != null);

		// apps: an empty app slot held offers the launchable apps, the picked one is saved to
		// favoriteAppList.dat and a tap on it launches it
		App empty = findApp(m_panel.top().getWindow().getDecorView());
		assertTrue("no empty app slot shown", empty != null);
		m_panel.hold(empty, 4_500);
		assertTrue("app list not offered", m_panel.see("Add an App", 10_000));
		assertTrue(m_panel.see("Notes", 5_000));
		assertTrue(press("Notes"));
		assertTrue("app not added", m_panel.see("Notes", 5_000) && m_panel.run(5_000, () -> !m_panel.shows("Add an App")));
		File apps = new File(StorageHelper.getInternalDataDir(), core.m_szMultiPath + "favoriteAppList.dat");
		assertTrue("app not saved", m_panel.run(5_000, () -> apps.exists()));
		assertTrue(new String(Files.readAllBytes(apps.toPath()), StandardCharsets.UTF_8).contains(NOTES));
		View notes = find(m_panel.root(), "Notes");
		while (!(notes instanceof App))
			notes = (View) notes.getParent();
		Panel.touch(notes);
		// the tap's click comes after the screen's next frame (20 ms on the app's clock; not run
		// through the panel, which would take the started activity)
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		Intent launched = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("the app was not launched: " + launched, launched != null && launched.getComponent() != null
				&& NOTES.equals(launched.getComponent().getPackageName()));

		Panel.touch(slot);
		assertTrue("the shortcut did not run the sleep timer, top " + topModule(), m_panel.run(20_000, () -> topModule() == 10));
		assertTrue(m_panel.see("Select a Sleep Timer Option", 10_000));
	}

	/** Package of the launchable app the system has besides this one (installed by installNotes). */
	private static final String NOTES = "org.example.notes";

	/** The system: another app with a launcher activity is installed (its label styled text, not a String). */
	private static void installNotes() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo pi = new PackageInfo();
		pi.packageName = NOTES;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = NOTES;
		pi.applicationInfo.nonLocalizedLabel = new android.text.SpannedString("Notes");
		Shadows.shadowOf(pm).installPackage(pi);
		ComponentName main = new ComponentName(NOTES, NOTES + ".Main");
		Shadows.shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		Shadows.shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	/** The first shown app slot without a name. */
	private static App findApp(View v) {
		if (!v.isShown())
			return null;
		if (v instanceof App && TextUtils.isEmpty(((App) v).getData().getItemName()))
			return (App) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				App a = findApp(((ViewGroup) v).getChildAt(i));
				if (a != null)
					return a;
			}
		return null;
	}

	/** Sample pager (100, opened by TCCore.RunSampleModule; no menu leads to it): its pages page. */
	private void samplePager(TCCore core) throws Exception {
		core.RunSampleModule();
		assertTrue("sample (100) not opened, top " + topModule(), m_panel.run(10_000, () -> topModule() == 100));
		assertTrue(m_panel.see("Sample Page 0", 10_000));
		swipePages(R.id.sample_viewpager, true);
		assertTrue(m_panel.see("Sample Page 1", 5_000));
		assertTrue(!m_panel.shows("Sample Page 0"));
		swipePages(R.id.sample_viewpager, false);
		assertTrue(m_panel.see("Sample Page 0", 5_000));
	}

	/**
	 * Title, menu, status and core-button bars: the room's name and the synced date and time; the
	 * base-station icon off while it answers; the menu bar opens on a swipe down the title and its
	 * up button closes it; the core bar's volume button opens the volume popup (24) and the bar's
	 * mute button then sends the room's mute (the playing device's hard button 277) to the base
	 * station.
	 */
	@Test
	public void bars() throws Exception {
		TCCore core = toMainScreen();
		assertTrue(m_panel.shows("Living Room"));
		ZonedDateTime home = ZonedDateTime.now(ZoneId.of("America/New_York"));
		String date = home.getMonth().getDisplayName(TextStyle.FULL, Locale.US) + " " + home.getDayOfMonth() + ", " + home.getYear();
		assertTrue("status bar date", m_panel.see(date, 60_000));
		assertTrue("status bar time", m_panel.run(60_000, () -> {
			View t = m_panel.top().findViewById(R.id.id_status_time);
			return t.isShown() && ((TextView) t).getText().toString().matches("\\d{1,2}:\\d\\d ?([ap]m|[AP]M)?");
		}));
		assertTrue("no-base-station icon shown while it answers", !m_panel.top().findViewById(R.id.id_status_nomrx).isShown());

		swipeDownTopBar();
		assertTrue("menu bar not opened", m_panel.run(5_000, () -> m_panel.top().findViewById(R.id.id_menu_bar).isShown()));
		click(R.id.id_btn_pop_itemup);
		assertTrue("menu bar not closed", m_panel.run(5_000, () -> !m_panel.top().findViewById(R.id.id_menu_bar).isShown()));

		Panel.touch(m_panel.top().findViewById(R.id.id_btn_core_vol));
		assertTrue("volume popup (24) not opened", m_panel.run(10_000, () -> TCApp.getInstance().getModuleManager().isRunning(24)));
		assertTrue(m_panel.see("Living Room Volume", 5_000));
		// with the popup open the core bar shows its volume row: down, mute, up
		View mute = m_panel.top().findViewById(R.id.id_btn_core_sm_mute_group);
		assertTrue("volume row not shown", m_panel.run(5_000, () -> mute.isShown()));
		// touched with the panel idle (the popup's own requests done: a press is refused while one runs)
		m_panel.awaitIdle();
		Panel.touch(m_panel.top().findViewById(R.id.id_btn_core_sm_mute));
		m_panel.run(3_000, null);
	}

	/**
	 * The room's source followed: a source started in the panel's room at the base station
	 * (FrameTest starts Music there once the main screen polls) is what the panel's sync check
	 * finds, and the panel goes to that device's page.
	 */
	@Test
	public void followsSource() throws Exception {
		TCCore core = toMainScreen();
		assertTrue("the panel did not go to the room's source", m_panel.run(150_000, () -> core.m_nRunDeviceID == 102));
		assertTrue(m_panel.see("Music Menu", 30_000));
	}

	/**
	 * Configuration pushed by the base station (FrameTest sends the stand-in's "push-config" once
	 * the main screen polls it): the panel's listener on TCP 51510 answers the version request,
	 * shows its download splash on the start (4010), and on the end (4011) marks the download done
	 * (download_ok.txt) and restarts the panel (a reboot request to the system).
	 */
	@Test
	public void configPush() throws Exception {
		toMainScreen();
		assertTrue("download splash not shown", m_panel.run(120_000, () -> {
			View v = m_panel.top().findViewById(R.id.download_splash_bg);
			return v != null && v.isShown();
		}));
		PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
		assertTrue("no restart after the download", m_panel.run(30_000, () -> Shadows.shadowOf(pm).getTimesRebooted() > 0));
		assertTrue("download not marked done", new File(StorageHelper.getInternalDir(), "download_ok.txt").exists());
	}

	/**
	 * Popups the other jobs raise: the power button's two-button "Turn Room Off?" (power button
	 * mode 1) closes on No without sending anything, closes by itself after its 10 s, and on Yes
	 * turns the room off (13) behind a wait popup; a message popup (the sleep timer's
	 * confirmation, 3 s) closes by itself.
	 */
	@Test
	public void popups() throws Exception {
		toMainScreen();
		Panel.touch(m_panel.top().findViewById(R.id.id_btn_core_power));
		assertTrue("no confirmation", m_panel.see("Turn Room Off?", 10_000));
		assertTrue(m_panel.shows("Are you sure you want to") && m_panel.shows("Yes") && m_panel.shows("No"));
		assertTrue(press("No"));
		assertTrue("not closed on No", m_panel.run(5_000, () -> !m_panel.shows("Turn Room Off?")));
		// a press the system cancels (the finger slid off) turns nothing off, even after the 3 s hold
		View power = m_panel.top().findViewById(R.id.id_btn_core_power);
		Panel.touch(power, MotionEvent.ACTION_DOWN, power.getWidth() / 2f, power.getHeight() / 2f);
		Panel.touch(power, MotionEvent.ACTION_CANCEL, power.getWidth() / 2f, power.getHeight() / 2f);
		m_panel.run(4_000, null);
		assertTrue("power module opened by a cancelled press", !TCApp.getInstance().getModuleManager().isRunning(26));

		Panel.touch(m_panel.top().findViewById(R.id.id_btn_core_power));
		assertTrue(m_panel.see("Turn Room Off?", 10_000));
		long shown = System.currentTimeMillis();
		assertTrue("not closed after its timeout", m_panel.run(20_000, () -> !m_panel.shows("Turn Room Off?")));
		long open = System.currentTimeMillis() - shown;
		assertTrue("closed after " + open + " ms", open >= 8_000);

		Panel.touch(m_panel.top().findViewById(R.id.id_btn_core_power));
		assertTrue(m_panel.see("Turn Room Off?", 10_000));
		// the wait popup closes as soon as the room is off: under load it can come up and close
		// between two looks at the screen, so the popups are taken as they come up
		List<String> popups = m_panel.notices();
		assertTrue(press("Yes"));
		assertTrue("no wait popup: " + popups, m_panel.run(30_000, () -> popups.contains("Please Wait....")));
		System.out.println("[frame] popups " + popups);
		assertTrue("wait popup stays", m_panel.run(30_000, () -> !m_panel.shows("Please Wait")));

		for (int i = 0; i < 2 && !m_panel.shows("Sleep Timer"); i++)
			swipePages(true);
		assertTrue(touch("Sleep Timer"));
		assertTrue(m_panel.see("Living Room TV", 20_000));
		assertTrue(press("Living Room TV"));
		assertTrue(m_panel.see("15 Minutes", 10_000));
		assertTrue(press("15 Minutes"));
		assertTrue(m_panel.see("set to 15 Minutes.", 10_000));
		shown = System.currentTimeMillis();
		assertTrue("message not closed after its timeout", m_panel.run(15_000, () -> !m_panel.shows("set to 15 Minutes.")));
		open = System.currentTimeMillis() - shown;
		assertTrue("closed after " + open + " ms", open >= 2_000);
	}

	/**
	 * Device check: with the technician's debug.mod in external storage, a tap on the room's name
	 * opens the check grid (649 cells, exit "e", clear "c"); a cell checks and unchecks, clear
	 * unchecks all, exit closes it.
	 */
	private void deviceCheck(TCCore core) throws Exception {
		File mod = new File(StorageHelper.getExternalDir(), "debug.mod");
		mod.getParentFile().mkdirs();
		assertTrue(mod.createNewFile() || mod.exists());
		Panel.touch(m_panel.top().findViewById(R.id.id_title_room));
		assertTrue("device check not opened", m_panel.run(10_000, () -> m_panel.top() instanceof DeviceCheckActivity));
		assertTrue("grid not built", m_panel.run(10_000, () -> m_panel.top().findViewById(20648) != null && m_panel.shows("e") && m_panel.shows("c")));
		View cell = m_panel.top().findViewById(20000), other = m_panel.top().findViewById(20321);
		cell.performClick();
		other.performClick();
		m_panel.run(500, null);
		assertEquals(R.drawable.list_checked, Shadows.shadowOf(cell.getBackground()).getCreatedFromResId());
		cell.performClick();
		m_panel.run(500, null);
		assertEquals(R.drawable.list_unchecked, Shadows.shadowOf(cell.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.list_checked, Shadows.shadowOf(other.getBackground()).getCreatedFromResId());
		assertTrue(press("c"));
		m_panel.run(500, null);
		assertEquals(R.drawable.list_unchecked, Shadows.shadowOf(other.getBackground()).getCreatedFromResId());
		assertTrue(press("e"));
		assertTrue("device check not closed", m_panel.run(5_000, () -> m_panel.top() instanceof MainActivity));
	}

	/**
	 * A wall panel out of the box (the device's firmware reports model TKP-5500 in Modelsys.dat and
	 * has the wall panel's firmware settings service, stubs.panel.RcSetup): with no
	 * configuration it shows its splash, finds no base station and waits; its start runs the panel's FTP server
	 * (the system runs the service the app starts). The base station pushes the configuration
	 * (FrameTest: stand-in "push-config-files"): version, start, the files put into the panel's
	 * Temp/data over its FTP server, end: the panel marks the download done, keeps the files as
	 * sent and asks the firmware to restart it (125; the firmware's install and the restart itself
	 * are outside the app).
	 */
	@Test
	// its firmware's model (TKP-5500, 0x9008: the wall panel this flavour starts without the
	// intercom, whose echo canceller only the wall-panel build loads) is there as the app starts
	@Config(application = WallPanel.class)
	public void wallPanel() throws Exception {
		Application sys = RuntimeEnvironment.getApplication();
		RcSetup.install(sys);
		appLog();
		m_panel = new Panel();
		m_panel.launch();
		ownTask();
		// while it looks for a base station the launcher shows the model's splash
		assertTrue("splash not shown", m_panel.run(60_000, () -> {
			View v = m_panel.top() == null ? null : m_panel.top().findViewById(R.id.main_loading_bg);
			return v != null && v.isShown() && Shadows.shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.splash_5500_p;
		}));
		assertTrue("FTP server not started", m_panel.run(180_000, () -> {
			Intent i = Shadows.shadowOf(sys).getNextStartedService();
			if (i != null && FTPServerService.class.getName().equals(i.getComponent().getClassName()))
				Robolectric.buildService(FTPServerService.class, i).create().startCommand(0, 1);
			return FTPServerService.isRunning();
		}));
		assertTrue("not a wall panel", TCCore.MODEL.bIsURCModel);
		assertTrue("no restart asked of the firmware", m_panel.run(240_000, () -> RcSetup.reboots() > 0));
		assertTrue("download not marked done", new File(StorageHelper.getInternalTempDir(), "download_ok.txt").exists());
		assertEquals(new String(Files.readAllBytes(new File("stubs/home/model.json").toPath()), StandardCharsets.UTF_8),
				new String(Files.readAllBytes(new File(StorageHelper.getInternalTempDataDir(), "model.json").toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * A configured wall panel (TKP-5500) runs its camera server: the configuration its last
	 * download installed is in its data folder (the home's files under their own names and the
	 * two info lists, as the base station lists them to this model: stubs.bs.Home#panelFiles), so
	 * the start-up update check finds nothing new and the main screen opens; it binds the camera
	 * service (which the system creates and binds: Robolectric.buildService) and starts the server
	 * on the home's camera_svr port. The viewer on the base station's side (FrameTest: stand-in
	 * "camera-get") asks for a picture; the device's front camera (Robolectric's) then gives
	 * preview frames until the picture went out and the camera is let go. Its date and time page
	 * shows the base station's forecast.
	 */
	@Test
	@Config(application = WallPanel.class)
	public void camServer() throws Exception {
		Application sys = RuntimeEnvironment.getApplication();
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		CamService cam = WallPanel.configured(sys);
		RcSetup.install(sys);
		appLog();
		m_panel = new Panel();
		m_panel.launch();
		ownTask();
		assertTrue("main screen not reached; the screen shows " + m_panel.texts(), m_panel.run(240_000, () -> {
			Intent i = Shadows.shadowOf(sys).getNextStartedService();
			if (i != null && FTPServerService.class.getName().equals(i.getComponent().getClassName()))
				Robolectric.buildService(FTPServerService.class, i).create().startCommand(0, 1);
			return m_panel.onMainScreen();
		}));
		assertTrue("not a wall panel", TCCore.MODEL.bIsURCModel);
		assertTrue("the update check downloaded", !new File(StorageHelper.getInternalTempDir(), "download_ok.txt").exists() && RcSetup.reboots() == 0);
		assertTrue("camera server not started", m_panel.run(60_000, cam::isRunning));
		TCApp app = TCApp.getInstance();
		assertTrue("camera not opened for a viewer", m_panel.run(300_000, () -> app.GetCameraPointer() != null));
		byte[] frame = new byte[640 * 480 * 3 / 2];
		assertTrue("camera not let go after the picture", m_panel.run(180_000, () -> {
			Camera c = app.GetCameraPointer();
			if (c != null)
				Shadows.shadowOf(c).invokePreviewCallback(frame);
			return c == null;
		}));
		// date and time from the menu bar's weather button (a wall panel shows it): the base
		// station's forecast (4081), today 58 to 75 degrees
		swipeDownTopBar();
		assertTrue("menu bar not opened", m_panel.run(5_000, () -> m_panel.top().findViewById(R.id.id_menu_bar).isShown()));
		click(R.id.id_btn_pop_weather);
		assertTrue("date and time (21) not opened, top " + topModule(), m_panel.run(20_000, () -> topModule() == 21));
		assertTrue("forecast not shown", m_panel.see("58\u00b0 - 75\u00b0", 60_000) && m_panel.shows("Today"));
	}

	/** Date and time, the sample pager and the device check in one start of the app. */
	@Test
	public void otherScreens() throws Exception {
		TCCore core = toMainScreen();
		dateAndTime(core);
		samplePager(core);
		deviceCheck(core);
	}
}
