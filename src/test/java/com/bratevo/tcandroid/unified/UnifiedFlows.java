package com.bratevo.tcandroid.unified;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.data.TC_CoreModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import stubs.run.Panel;

/**
 * The unified module's jobs (door locks, authentication, lighting, scenes, thermostats), each run
 * by UnifiedTest in its own app JVM in the app's namespace against the base-station stand-in and
 * its unified API (stubs.bs.UnifiedServer, state stubs/home/unified.json). The module is opened as
 * the main screen's menu does it: the "Home Control" buttons of the sample home carry the jump
 * macro {type 4, j_type 0x44 (unified module), target 1..4}, run by TCCore.ModuleCommandProc(5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
public class UnifiedFlows {
	private Panel m_panel;

	/** Door locks: the list, unlock and lock confirmed, state pushed back by multicast. */
	@Test
	public void doorLocks() throws Exception {
		start();
		open("Door Locks");
		assertTrue("locks not listed: " + texts(), m_panel.run(60_000, () -> shows("Front Door") && shows("Back Door") && shows("Side Gate")));
		System.out.println("[unified] door locks: " + texts());
		assertTrue("Back Door not shown unlocked: " + row("Back Door"), row("Back Door").contains("Unlock"));
		// lock the Back Door: the confirmation, then the stand-in's pushed status
		tap("Back Door");
		assertTrue("no confirmation: " + texts(), m_panel.run(10_000, () -> shows("Lock\nBack Door?")));
		tap("Yes");
		assertTrue("Back Door not locked: " + row("Back Door"), m_panel.run(20_000, () -> row("Back Door").contains("Lock")));
		// the next list answer has the new state too (a fresh open of the module asks again)
		// a lock of a subsystem that is not authenticated: refused on the panel, nothing sent
		tap("Side Gate");
		assertTrue("no authentication notice: " + texts(), m_panel.run(10_000, () -> shows("Authentication is required.")));
		tapId("dialog_btn2");
		authenticateGate();
	}

	/**
	 * Lighting: the default room's lights, a light switched on (the stand-in's push shows it),
	 * the lights reordered by dragging one to the top (the new order comes back from the stand-in),
	 * a light hidden from the room and shown again (Add/Remove Lights, its rows each its name and
	 * mark, whole).
	 */
	@Test
	public void lighting() throws Exception {
		start();
		open("Lighting");
		boolean bListed = m_panel.run(60_000, () -> shows("Ceiling") && shows("Floor Lamp") && shows("Accent Strip"));
		if (!bListed)
			m_panel.dump();
		assertTrue("lights not listed: " + texts(), bListed);
		System.out.println("[unified] lighting: " + texts());
		assertTrue("Floor Lamp shown on", !lightOn("Floor Lamp"));
		touch(rowView("Floor Lamp"));
		assertTrue("Floor Lamp not switched on", m_panel.run(20_000, () -> lightOn("Floor Lamp")));
		// reorder: the item panel, reorder, drag Accent Strip above Ceiling, OK
		tapId("title_right2_button");
		m_panel.run(1000, null);
		tapId("reorder_btn");
		assertTrue("no reorder list: " + texts(), m_panel.run(10_000, () -> reorderList() != null && reorderList().getChildCount() >= 3));
		drag(reorderList(), 2, 0);
		touch(findId("title_right_button"));
		assertTrue("order not kept: " + listOrder(), m_panel.run(20_000, () -> listOrder().indexOf("Accent Strip") == 0));
		// Add/Remove Lights: the Floor Lamp unticked, OK: the room's list (the stand-in's answer)
		// leaves it out; ticked again, it is back
		java.util.function.BooleanSupplier itemBar = () -> find(m_panel.root(), x -> x.getId() == id("item_add_btn")) != null;
		for (boolean bShown : new boolean[] { false, true }) {
			// the item bar's last fade is let go at the display's next frame, then it fades in again
			for (int i = 0; i < 3 && !itemBar.getAsBoolean(); i++) {
				m_panel.frame();
				tapId("title_right2_button");
				m_panel.run(1000, itemBar);
			}
			tapId("item_add_btn");
			assertTrue("no lights to tick: " + texts(), m_panel.run(10_000, () -> lightCheck("Floor Lamp") != null && laidOut((ViewGroup) lightCheck("Floor Lamp").getParent().getParent())));
			assertTrue("a mark carries a word: " + texts(), find(m_panel.root(), x -> x.getId() == id("menu_item_check") && ((TextView) x).length() > 0) == null);
			assertTrue("a row too low for its name", find(m_panel.root(), x -> x.getId() == id("menu_title") && x.getHeight() < ((TextView) x).getLineHeight()) == null);
			// the finger given to the box itself (through the window it is not taken here
			// without native drawing)
			Panel.touch(lightCheck("Floor Lamp"));
			assertTrue("Floor Lamp not " + (bShown ? "ticked" : "unticked"), m_panel.run(5_000, () -> ((android.widget.CheckBox) lightCheck("Floor Lamp")).isChecked() == bShown));
			touch(findId("title_right_button"));
			assertTrue("Floor Lamp " + (bShown ? "not back: " : "still listed: ") + listOrder(),
					m_panel.run(20_000, () -> listOrder().contains("Ceiling") && listOrder().contains("Floor Lamp") == bShown));
		}
		// the RGB light's colour page (its row's dimmer key), a finger on the blue key (the list's
		// refresh builds its rows anew and a finger held across it is lost: the user taps again)
		java.util.function.BooleanSupplier colours = () -> find(m_panel.root(), x -> x.getId() == id("color24")) != null;
		for (int i = 0; i < 3 && !colours.getAsBoolean(); i++) {
			m_panel.finger(find(rowView("Accent Strip"), x -> x.getId() == id("lighting_item_dimmer_btn")));
			m_panel.run(2000, colours);
		}
		assertTrue("no colour page: " + texts(), colours.getAsBoolean());
		m_panel.finger(findId("color24"));
		// sent once the picker's delay has passed
		m_panel.run(3000, null);
	}

	/**
	 * Lighting scenes: the default room's scenes, one run (the stand-in applies its levels, which
	 * the lighting screen then shows), the scenes reordered by drag.
	 */
	@Test
	public void lightingScenes() throws Exception {
		start();
		open("Light Scenes");
		assertTrue("scenes not listed: " + texts(), m_panel.run(60_000, () -> shows("Evening") && shows("All Off")));
		System.out.println("[unified] scenes: " + texts());
		touch(rowView("Evening"));
		assertTrue("Evening not shown active", m_panel.run(20_000, () -> lightOn("Evening")));
		// reorder: All Off above Evening
		tapId("title_right2_button");
		assertTrue("no item bar: " + texts(), m_panel.run(10_000, () -> find(m_panel.top().getWindow().getDecorView(), x -> x.getId() == id("reorder_btn")) != null));
		tapId("reorder_btn");
		// the rows laid out (each with a height, one below the other) before the finger goes down
		boolean bReorder = m_panel.run(20_000, () -> laidOut(reorderList()));
		if (!bReorder)
			m_panel.dump();
		assertTrue("no reorder list: " + texts(), bReorder);
		drag(reorderList(), 1, 0);
		assertTrue("drag not taken: " + rowNames(reorderList()), m_panel.run(10_000, () -> rowNames(reorderList()).indexOf("All Off") == 0));
		tapId("title_right_button");
		assertTrue("order not kept: " + listOrder(), m_panel.run(20_000, () -> listOrder().indexOf("All Off") == 0));
		// the scene's levels reached the lights: the lighting screen shows the Floor Lamp on
		open("Lighting");
		assertTrue("lights not listed: " + texts(), m_panel.run(60_000, () -> shows("Floor Lamp")));
		assertTrue("Floor Lamp not on after the scene", m_panel.run(10_000, () -> lightOn("Floor Lamp")));
	}

	/**
	 * Thermostats: no default thermostat, so the list (the Guest Room's says Off); Downstairs picked
	 * (room temperature, heat-to set point), the set point raised with the up button, and the next
	 * list the stand-in answers has it; the mode page's Cool row tapped sets the mode.
	 */
	@Test
	public void thermostats() throws Exception {
		start();
		open("Thermostats");
		assertTrue("thermostats not listed: " + texts(), m_panel.run(60_000, () -> shows("Select Room") && shows("Downstairs") && shows("Upstairs")));
		assertTrue("Guest Room not shown off: " + row("Guest Room"), row("Guest Room").contains("Off"));
		tap("Downstairs");
		assertTrue("thermostat not shown: " + texts(), m_panel.run(20_000, () -> textOf("control_single_temp").contains("68")));
		System.out.println("[unified] thermostats: " + texts());
		touch(findId("control_single_adjustment_up"));
		assertTrue("set point not raised: " + textOf("control_single_temp"), m_panel.run(20_000, () -> textOf("control_single_temp").contains("69")));
		// out of the module (once the request has gone) and in again
		m_panel.run(5000, null);
		leave();
		open("Thermostats");
		assertTrue("thermostats not shown again: " + texts(), m_panel.run(60_000, () -> shows("Downstairs")));
		if (shows("Select Room"))
			tap("Downstairs");
		assertTrue("set point not kept: " + textOf("control_single_temp"), m_panel.run(20_000, () -> textOf("control_single_temp").contains("69")));
		// the mode page (a swipe away): a finger on the Cool row sets the mode, the thermostat cools
		swipeLeft(findId("thermostat_viewpager"));
		assertTrue("no mode page: " + texts(), m_panel.run(10_000, () -> shows("Mode") && Panel.find(m_panel.root(), "Cool") != null));
		m_panel.finger(Panel.find(m_panel.root(), "Cool"));
		assertTrue("mode not set: " + textOf("control_single_display"), m_panel.run(20_000, () -> textOf("control_single_display").contains("Cool")));
	}

	/** A finger swiped from right to left across the lower part of the pager (below the dial). */
	private void swipeLeft(View pager) throws Exception {
		float y = pager.getHeight() * 0.9f, x0 = pager.getWidth() * 0.8f, x1 = pager.getWidth() * 0.1f;
		long t = android.os.SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 10; i++)
			pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
		pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, x1, y, 0));
		// the display's frames while the page settles
		for (int i = 0; i < 60; i++) {
			pager.computeScroll();
			m_panel.run(20, null);
		}
	}

	/** Back out of the module with the title bar's left button (a list first goes back to its page). */
	private void leave() throws Exception {
		TCCore core = TCApp.getInstance().getTCCore();
		for (int i = 0; i < 3 && core.m_nCurrModule == 28; i++) {
			tapId("title_left_button");
			m_panel.run(3000, () -> core.m_nCurrModule != 28);
		}
		assertTrue("module not left: " + texts(), core.m_nCurrModule != 28);
	}

	private String textOf(String idName) {
		View v = find(m_panel.top().getWindow().getDecorView(), x -> x.getId() == id(idName));
		return v instanceof TextView ? plain(((TextView) v).getText()) : "";
	}

	/** The light row's feedback radio: radio1 when the light is on. */
	private boolean lightOn(String name) {
		View row = rowView(name);
		View radio = row == null ? null : find(row, x -> x.getId() == id("feedback_status_radio"));
		return radio != null && shadowOf(radio.getBackground()).getCreatedFromResId() == id("radio1", "drawable");
	}

	private com.bratevo.tcandroid.custom.dslv.DragSortListView reorderList() {
		View v = find(m_panel.top().getWindow().getDecorView(), x -> x instanceof com.bratevo.tcandroid.custom.dslv.DragSortListView);
		return (com.bratevo.tcandroid.custom.dslv.DragSortListView) v;
	}

	/** Rows shown with their height, one below the other, and no layout pending. */
	private static boolean laidOut(ViewGroup list) {
		if (list == null || list.getChildCount() < 2 || list.isLayoutRequested())
			return false;
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).getHeight() <= 0 || i > 0 && list.getChildAt(i).getTop() < list.getChildAt(i - 1).getBottom())
				return false;
		return true;
	}

	/** The Add/Remove page's check box of this light (its row reads "NAME \u2022 ROOM"). */
	private View lightCheck(String name) {
		View title = find(m_panel.top().getWindow().getDecorView(), x -> x.getId() == id("menu_title") && plain(((TextView) x).getText()).startsWith(name + " "));
		return title == null ? null : ((View) title.getParent()).findViewById(id("menu_item_check"));
	}

	/** The names in the module's main list, top to bottom. */
	private List<String> listOrder() {
		return rowNames(find(m_panel.top().getWindow().getDecorView(), x -> x.getId() == id("lighting_list") && !(x instanceof com.bratevo.tcandroid.custom.dslv.DragSortListView)));
	}

	/** The first text of each row of a list, top to bottom. */
	private static List<String> rowNames(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Set<String> t = new LinkedHashSet<>();
				collect(((ViewGroup) v).getChildAt(i), t);
				if (!t.isEmpty())
					out.add(t.iterator().next());
			}
		return out;
	}

	/** A finger on a row's drag handle, moved to another row, lifted. */
	private void drag(android.widget.ListView list, int from, int to) {
		View row = list.getChildAt(from);
		View handle = find(row, x -> x.getId() == id("menu_item_order"));
		android.graphics.Rect r = new android.graphics.Rect();
		handle.getDrawingRect(r);
		list.offsetDescendantRectToMyCoords(handle, r);
		float x = r.centerX(), y = r.centerY();
		float y2 = list.getChildAt(to).getTop() + 2;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, y + (y2 - y) * i / 10, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, x, y2, 0));
		System.out.println("[unified] drag row " + from + " to " + to + " (y " + y + " -> " + y2 + ")");
	}

	/**
	 * The access code of a subsystem (the Gate Controller, PIN authentication): its device
	 * selection from the door-lock screen, the email step, a wrong code refused, the right one
	 * accepted, and the gate's lock usable afterwards.
	 */
	private void authenticateGate() throws Exception {
		assertTrue("Side Gate not in trouble: " + row("Side Gate"), row("Side Gate").contains("Trouble"));
		enterCode("7351");
		assertTrue("wrong code not refused: " + texts(), m_panel.run(20_000, () -> shows("Cannot Authenticate")));
		tapId("dialog_btn1");
		m_panel.run(1000, null);
		enterCode("2468");
		assertTrue("right code not accepted: " + texts(), m_panel.run(20_000, () -> shows("The device was authenticated.")));
		tapId("dialog_btn2");
		// back from the device setup list to the locks, out of the module, and in again: the list
		// the stand-in answers now has the gate authenticated
		m_panel.run(500, null);
		leave();
		open("Door Locks");
		assertTrue("Side Gate still in trouble: " + row("Side Gate"), m_panel.run(30_000, () -> row("Side Gate").contains("Lock")));
	}

	/** From the door-lock screen: item panel, authentication (the list stays up after a refusal), the Gate Controller, email, code. */
	private void enterCode(String code) throws Exception {
		if (!shows("Gate Controller")) {
			tapId("title_right_button");
			m_panel.run(1000, null);
			tapId("item_authentication_btn");
			assertTrue("no subsystem list: " + texts(), m_panel.run(10_000, () -> shows("Gate Controller")));
		}
		tap("Gate Controller");
		assertTrue("no email field: " + texts(), m_panel.run(10_000, () -> shows("Enter your email")));
		m_panel.finger(findId("email_text"));
		m_panel.run(500, null);
		type("me@home.net");
		m_panel.run(500, null);
		tapId("title_right_button");
		assertTrue("no email-sent notice: " + texts(), m_panel.run(20_000, () -> shows("An email has been sent.")));
		tapId("dialog_btn2");
		m_panel.run(500, null);
		// OK with no code yet: nothing is sent
		tapId("title_right_button");
		m_panel.run(500, null);
		m_panel.finger(findId("pin_text"));
		m_panel.run(500, null);
		type(code);
		m_panel.run(500, null);
		tapId("title_right_button");
	}

	/** Types by finger on the module's on-screen keyboard (switching its key sets as needed), then Enter. */
	private void type(String text) throws Exception {
		for (char ch : (text + "\n").toCharArray()) {
			String label = ch == '\n' ? "Enter" : String.valueOf(ch);
			View key = null;
			for (int tries = 0; tries < 3 && key == null; tries++) {
				key = find(m_panel.top().getWindow().getDecorView(), x -> x instanceof android.widget.Button && x.getId() >= 100000
						&& x.getId() < 100400 && label.equals(String.valueOf(((TextView) x).getText()).trim()));
				if (key == null) {
					m_panel.finger(find(m_panel.top().getWindow().getDecorView(), x -> x.getId() == 100300));
					m_panel.run(200, null);
				}
			}
			assertTrue("no key " + label + ": " + texts(), key != null);
			m_panel.finger(key);
			m_panel.run(100, null);
		}
	}

	private static void touch(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0);
		v.dispatchTouchEvent(down);
		android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0);
		v.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	// ---- the user at the panel ----

	private void start() throws Exception {
		if (System.getenv("UNIFIED_LOG") != null)
			org.robolectric.shadows.ShadowLog.stream = System.out;
		m_panel = new Panel();
		m_panel.launch();
		assertTrue("main screen not reached: " + m_panel.texts(), m_panel.run(180_000, m_panel::onMainScreen));
		m_panel.run(2000, null);
		m_panel.ownTask();
	}

	/** Taps a sample-home menu button: its macro goes to the core as MainModule.RunModule sends it. */
	private void open(String button) throws Exception {
		TCCore core = TCApp.getInstance().getTCCore();
		TC_CoreModel.MenuButton found = null;
		for (TC_CoreModel.MenuButton b : core.mDBParser.getMenuButtons(core.m_nRunRoomID))
			if (button.equals(b.name))
				found = b;
		assertTrue("no menu button " + button, found != null);
		final TC_CoreModel.MenuButton b = found;
		// a macro still running (the start's) drops the tap (TCCore.DoAction)
		m_panel.awaitIdle();
		Thread t = new Thread(() -> {
			core.m_szButtonName = b.name;
			ITCData.Module_WParam wParam = new ITCData.Module_WParam();
			wParam.macro = b.macro;
			ITCData.Module_LParam lParam = new ITCData.Module_LParam();
			lParam.bPressHold = false;
			core.ModuleCommandProc(5, wParam, lParam);
		}, "menu-tap");
		t.start();
		assertTrue("module 28 not opened: " + texts(), m_panel.run(20_000, () -> core.m_nCurrModule == 28));
	}

	/** The texts of the grid or list row that shows this name. */
	private List<String> row(String name) {
		View v = rowView(name);
		Set<String> out = new LinkedHashSet<>();
		if (v != null)
			collect(v, out);
		return new ArrayList<>(out);
	}

	/** The grid or list row that shows this name. */
	private View rowView(String name) {
		View root = m_panel.top().getWindow().getDecorView();
		View v = find(root, x -> x instanceof TextView && name.equals(plain(((TextView) x).getText())));
		while (v != null && !(v.getParent() instanceof AbsListView))
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		return v;
	}

	private int id(String name) {
		return id(name, "id");
	}

	private int id(String name, String type) {
		Activity a = m_panel.top();
		return a.getResources().getIdentifier(name, type, a.getPackageName());
	}

	private View findId(String idName) {
		View v = find(m_panel.top().getWindow().getDecorView(), x -> x.getId() == id(idName));
		assertTrue("no shown #" + idName + ": " + texts(), v != null);
		return v;
	}

	/** Texts of the screen and of the dialogs shown over it. */
	private List<String> texts() {
		Set<String> out = new LinkedHashSet<>();
		for (String t : m_panel.texts())
			out.add(plain(t));
		for (Dialog d : shownDialogs())
			collect(d.getWindow().getDecorView(), out);
		return new ArrayList<>(out);
	}

	private long m_lastPrint;

	private boolean shows(String part) {
		List<String> texts = texts();
		if (System.currentTimeMillis() - m_lastPrint > 5000) {
			m_lastPrint = System.currentTimeMillis();
			System.out.println("[unified] screen: " + texts);
		}
		for (String t : texts)
			if (t.contains(part))
				return true;
		return false;
	}

	private static List<Dialog> shownDialogs() {
		List<Dialog> out = new ArrayList<>();
		// the newest first: it is on top
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				out.add(0, d);
		return out;
	}

	/** Taps the shown view with this text (or its nearest clickable parent); dialogs first. */
	private void tap(String text) {
		List<View> roots = new ArrayList<>();
		for (Dialog d : shownDialogs())
			roots.add(d.getWindow().getDecorView());
		roots.add(m_panel.top().getWindow().getDecorView());
		for (View root : roots) {
			View v = find(root, x -> x instanceof TextView && text.equals(plain(((TextView) x).getText())));
			if (v == null)
				continue;
			while (v != null) {
				if (v.getParent() instanceof AbsListView) {
					AbsListView list = (AbsListView) v.getParent();
					int pos = list.getPositionForView(v);
					System.out.println("[unified] tap row " + pos + " \"" + text + "\"");
					list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
					return;
				}
				if (v.isClickable()) {
					System.out.println("[unified] tap \"" + text + "\"");
					v.performClick();
					return;
				}
				v = v.getParent() instanceof View ? (View) v.getParent() : null;
			}
		}
		throw new AssertionError("nothing to tap shows \"" + text + "\": " + texts());
	}

	/** Taps the shown view with this id name (e.g. "title_right_button"), in dialogs first. */
	private void tapId(String idName) {
		Activity a = m_panel.top();
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		List<View> roots = new ArrayList<>();
		for (Dialog d : shownDialogs())
			roots.add(d.getWindow().getDecorView());
		roots.add(a.getWindow().getDecorView());
		for (View root : roots) {
			View v = find(root, x -> x.getId() == id);
			if (v != null) {
				System.out.println("[unified] tap #" + idName);
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no shown #" + idName + ": " + texts());
	}

	private static View find(View v, Predicate<View> p) {
		if (!v.isShown())
			return null;
		View found = null;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// the last drawn child is on top
			for (int i = g.getChildCount() - 1; i >= 0 && found == null; i--)
				found = find(g.getChildAt(i), p);
		}
		if (found == null && p.test(v))
			found = v;
		return found;
	}

	private static void collect(View v, Set<String> out) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			CharSequence cs = ((TextView) v).getText();
			if (cs != null && cs.toString().trim().length() > 0)
				out.add(plain(cs));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** A shown text as read: the non-breaking spaces the module puts in names are spaces. */
	private static String plain(CharSequence cs) {
		return cs.toString().replace('\u00a0', ' ').trim();
	}
}
