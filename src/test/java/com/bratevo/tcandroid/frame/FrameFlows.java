package com.bratevo.tcandroid.frame;

import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import com.bratevo.tcandroid.MainActivity;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;

import stubs.run.Panel;

/**
 * The main screen and the app's frame (issue 8), each scenario run by FrameTest in its own app
 * JVM in the app's namespace against the base-station stand-in (stubs.bs.FrameHandlers and the
 * others). The user taps what the screen shows; modules the menu opens are opened as its jump
 * does (TCCore.RunModule).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
public class FrameFlows {
	private Panel m_panel;

	private TCCore toMainScreen() throws Exception {
		if (Boolean.getBoolean("frame.log"))
			ShadowLog.stream = System.out;
		m_panel = new Panel();
		m_panel.launch();
		// the system: the app's own task is the one running (SystemSettings.notifyTouchEvent asks)
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
		task.baseActivity = task.topActivity;
		Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		assertTrue("main screen not reached; the screen shows " + m_panel.texts(), m_panel.run(180_000, m_panel::onMainScreen));
		m_panel.run(30_000, () -> !m_panel.shows("Please Wait"));
		return TCApp.getInstance().getTCCore();
	}

	/** Waits up to ms for a text; prints what the screen shows either way. */
	private boolean see(String text, long ms) throws Exception {
		boolean b = m_panel.run(ms, () -> m_panel.shows(text));
		System.out.println("[frame] " + (b ? "sees " : "does NOT see ") + "\"" + text + "\": " + m_panel.texts());
		return b;
	}

	/**
	 * Touches the shown text as a finger does (down, up at its centre) on the nearest view that
	 * takes touches: a clickable one or one of the app's own widgets.
	 */
	private boolean touch(String text) {
		View v = find(m_panel.top().getWindow().getDecorView(), text);
		while (v != null && !v.isClickable() && !v.getClass().getName().startsWith("com.bratevo") && v.getParent() instanceof View)
			v = (View) v.getParent();
		if (v == null)
			return false;
		System.out.println("[frame] touch \"" + text + "\" on " + v.getClass().getSimpleName());
		touch(v);
		return true;
	}

	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		v.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	/**
	 * A finger on the shown text: down and up at its centre, through the window, so whatever
	 * view lies under it (e.g. a list row's background) takes the touch.
	 */
	private boolean press(String text) {
		View root = m_panel.top().getWindow().getDecorView();
		View v = find(root, text);
		if (v == null)
			return false;
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		System.out.println("[frame] press \"" + text + "\" at " + (int) x + "," + (int) y);
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		root.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0);
		root.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		return true;
	}

	/** Holds a finger on the view with this id for ms (the app's looper runs meanwhile). */
	private void hold(int id, long ms) throws Exception {
		View v = m_panel.top().findViewById(id);
		assertTrue("no view " + id + " shown", v != null && v.isShown());
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		System.out.println("[frame] hold " + v.getResources().getResourceEntryName(id) + " " + ms + " ms");
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		v.dispatchTouchEvent(down);
		m_panel.run(ms, null);
		MotionEvent up = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	/** The module on top (ModuleManager), as the frame shows it. */
	private static int topModule() {
		return TCApp.getInstance().getModuleManager().getTopRunning();
	}

	/** Taps the shown text (its nearest clickable view); false when nothing shown holds it. */
	private boolean tap(String text) {
		View v = find(m_panel.top().getWindow().getDecorView(), text);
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
	 * Main screen: the room's categories and scenes from the configuration; a scene run (8403)
	 * whose variable the next 2203 answer shows flipped ("Party" becomes "Party On"); a category
	 * opens its device list and a device tap opens the device's module.
	 */
	@Test
	public void mainScreen() throws Exception {
		toMainScreen();
		for (String t : new String[] { "Living Room", "Watch", "Listen", "Lights", "Movie Night", "Party" })
			assertTrue(t + " not on the main screen: " + m_panel.texts(), m_panel.shows(t));
		assertTrue(!m_panel.shows("Party On"));
		assertTrue(touch("Party"));
		assertTrue("the scene's variable did not come back set", see("Party On", 30_000));

		assertTrue(touch("Watch"));
		assertTrue("Watch's device list not shown", see("Cable TV", 10_000));
		assertTrue(m_panel.shows("Streaming") && m_panel.shows("On Demand"));
		// a category with a jump macro opens its module (sleep timer, 10)
		assertTrue(touch("Sleep Timer"));
		assertTrue("the sleep timer (10) not opened, top " + topModule(), m_panel.run(20_000, () -> topModule() == 10));
	}

	/**
	 * Sleep timer: the room's timers from the base station (4301) with their state (4305); one set
	 * to 30 minutes (4302) shows its time remaining, then turned off again shows OFF.
	 */
	@Test
	public void sleepTimer() throws Exception {
		toMainScreen();
		assertTrue(touch("Sleep Timer"));
		assertTrue(see("Living Room TV", 20_000));
		assertTrue(m_panel.shows("Living Room Music") && m_panel.shows("OFF") && !m_panel.shows("Time Remaining"));

		assertTrue(press("Living Room TV"));
		assertTrue(see("Select Sleep Time", 10_000));
		assertTrue(press("30 Minutes"));
		assertTrue("no confirmation", see("set to 30 Minutes.", 10_000));
		assertTrue("the timer's time left not shown", see("Time Remaining", 20_000));
		assertTrue(m_panel.shows("30  Minutes"));

		assertTrue(press("Living Room TV"));
		assertTrue(see("Turn OFF Sleep Timer", 10_000));
		assertTrue(press("Turn OFF Sleep Timer"));
		assertTrue("no confirmation", see("set to OFF", 10_000));
		assertTrue("the timer still runs", m_panel.run(20_000, () -> !m_panel.shows("Time Remaining") && m_panel.shows("Living Room TV")));
	}

	/**
	 * Power menu (held power button): the two fixed entries and the base station's power macros
	 * (18 -> 20); a power macro (19 [global][ID]) and the whole house off (14) go to the base
	 * station, and the menu closes.
	 */
	@Test
	public void powerMenu() throws Exception {
		toMainScreen();
		hold(R.id.id_btn_core_power, 3500);
		assertTrue("power menu not shown", see("Power Menu", 10_000));
		assertTrue(see("All Audio Off", 10_000));
		for (String t : new String[] { "Turn Off this Room", "Turn Off House", "Theater Off" })
			assertTrue(t + " not listed", m_panel.shows(t));
		assertTrue(press("All Audio Off"));
		assertTrue("power menu still open after its macro ran", m_panel.run(15_000, () -> !m_panel.shows("Power Menu")));

		hold(R.id.id_btn_core_power, 3500);
		assertTrue(see("Turn Off House", 10_000));
		assertTrue(press("Turn Off House"));
		assertTrue("no turning-off message", see("Turning off system", 10_000));
		assertTrue("power menu still open", m_panel.run(30_000, () -> !m_panel.shows("Power Menu")));
	}

	@Test
	public void explore() throws Exception {
		toMainScreen();
		m_panel.run(5_000, null);
		m_panel.dump();
		System.out.println("[frame] texts " + m_panel.texts());
	}
}
