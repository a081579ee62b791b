package com.bratevo.tcandroid.remote;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;

import stubs.run.Panel;

/**
 * The user at the panel for the remote scenarios: presses what the screen shows, by its text or
 * its id.
 */
final class User {
	final Panel panel;

	User(Panel panel) {
		this.panel = panel;
	}

	/** Launches the app and waits for the main screen. */
	static User start() throws Exception {
		// the app's log to a file, for a look at a run (REMOTE_APP_LOG=FILE)
		if (System.getenv("REMOTE_APP_LOG") != null)
			org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream(System.getenv("REMOTE_APP_LOG")), true);
		Panel panel = new Panel();
		panel.launch();
		if (!panel.run(180_000, panel::onMainScreen))
			throw new AssertionError("main screen not reached; the screen shows " + panel.texts());
		panel.run(2000, null);
		panel.ownTask();
		return new User(panel);
	}

	/**
	 * The user presses a device button of the main screen's menu: its macro runs as
	 * MainModule.RunModule runs it (TCCore.ModuleCommandProc(5) on the module's worker thread).
	 */
	void openDevice(String device) throws InterruptedException {
		TCCore core = core();
		// a macro still running (the start's) drops the press (TCCore.DoAction)
		panel.awaitIdle();
		TC_CoreModel.Room room = core.mDBParser.getRoomData(core.m_nRunRoomID);
		for (TC_CoreModel.MenuDeviceInfo page : room.menu_devs.obj)
			for (TC_CoreModel.MenuButton b : page.menu_buttons)
				if (device.equals(b.name) && page.link_btn_id != 0) {
					core.m_szButtonName = b.name;
					ITCData.Module_WParam w = new ITCData.Module_WParam();
					w.macro = b.macro;
					ITCData.Module_LParam l = new ITCData.Module_LParam();
					l.bPressHold = false;
					new Thread(() -> core.ModuleCommandProc(5, w, l), "menu-" + device).start();
					settle(500);
					return;
				}
		throw new AssertionError("no menu button " + device + " in room " + core.m_nRunRoomID);
	}

	static TCCore core() {
		return TCApp.getInstance().getTCCore();
	}

	boolean waitFor(String text, long ms) throws InterruptedException {
		return panel.run(ms, () -> panel.shows(text));
	}

	boolean waitForId(int id, long ms) throws InterruptedException {
		return panel.run(ms, () -> shown(id) != null);
	}

	void settle(long ms) throws InterruptedException {
		panel.run(ms, null);
	}

	/** The shown view with this id in the top activity, or null (the last one drawn). */
	View shown(int id) {
		Activity a = panel.top();
		return a == null ? null : Panel.findLast(a.getWindow().getDecorView(), id);
	}

	/** The shown text view whose text is exactly this, or null (the last one drawn). */
	View text(String text) {
		Activity a = panel.top();
		return a == null ? null : Panel.findLast(a.getWindow().getDecorView(), text);
	}

	/** A finger on the view with this text: touch down and up, then the click (as a tap gives). */
	void tap(String text) throws InterruptedException {
		View v = text(text);
		if (v == null)
			throw new AssertionError("no '" + text + "' on the screen: " + panel.texts());
		tap(v);
	}

	void tapId(int id) throws InterruptedException {
		View v = shown(id);
		if (v == null)
			throw new AssertionError("no view " + id + " on the screen: " + panel.texts());
		tap(v);
	}

	/** Taps the row of a list that shows this text (the list's item click). */
	void tapRow(String text) throws InterruptedException {
		View v = text(text);
		if (v == null)
			throw new AssertionError("no row '" + text + "' on the screen: " + panel.texts());
		View row = v;
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		settle(300);
	}

	/** A finger down and up (60 ms later) at the middle of the view, as the window gets it. */
	void tap(View v) throws InterruptedException {
		swipeTo(v);
		panel.press(v, v.getClass().getSimpleName() + " size " + v.getWidth() + "x" + v.getHeight(), 60);
		settle(400);
	}

	/** Swipes the pager that holds the view (a page of the remote) until the view is on the screen. */
	void swipeTo(View v) throws InterruptedException {
		androidx.viewpager.widget.ViewPager pager = null;
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
			if (p instanceof androidx.viewpager.widget.ViewPager)
				pager = (androidx.viewpager.widget.ViewPager) p;
		if (pager == null || pager.getAdapter() == null)
			return;
		int[] at = new int[2], pat = new int[2];
		for (int i = 0; i < 2 * pager.getAdapter().getCount(); i++) {
			v.getLocationInWindow(at);
			pager.getLocationInWindow(pat);
			int dx = at[0] + v.getWidth() / 2 - pat[0];
			if (dx >= 0 && dx < pager.getWidth())
				return;
			pager.setCurrentItem(pager.getCurrentItem() + (dx < 0 ? -1 : 1), false);
			settle(300);
		}
	}
}
