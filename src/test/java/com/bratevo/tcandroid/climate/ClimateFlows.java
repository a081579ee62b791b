package com.bratevo.tcandroid.climate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.TC_CoreModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import stubs.run.Panel;

/**
 * The lighting, climate and schedule scenarios, each run by ClimateTest in its own app
 * JVM in the app's namespace against the base-station stand-in (stubs.bs.ClimateHandlers).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
public class ClimateFlows {
	private Panel m_panel;

	private void toMainScreen() throws Exception {
		if (System.getenv("CLIMATE_LOG") != null)
			org.robolectric.shadows.ShadowLog.stream = System.out;
		m_panel = new Panel();
		m_panel.launch();
		assertTrue("main screen not reached; the screen shows " + m_panel.texts(), m_panel.run(180_000, m_panel::onMainScreen));
		m_panel.run(30_000, () -> !m_panel.shows("Please Wait"));
		// the start's macros and requests done
		m_panel.awaitIdle();
		// the system's task list: the app's activity on top (SystemSettings.notifyTouchEvent asks on every touch)
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = m_panel.top().getComponentName();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** The finger held 100 ms on the topmost shown view showing exactly this text. */
	private void tap(String text) throws Exception {
		View v = Panel.findLast(m_panel.root(), text);
		assertTrue("no \"" + text + "\" on screen: " + m_panel.texts(), v != null);
		m_panel.press(v, text, 100);
	}

	/** The number of shown text views under v showing exactly this text. */
	private static int count(View v, String text) {
		if (!v.isShown())
			return 0;
		int n = v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim()) ? 1 : 0;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				n += count(((ViewGroup) v).getChildAt(i), text);
		return n;
	}

	/** A finger pressed on the view at fraction from of its width, moved to fraction to, and lifted. */
	private void drag(View v, float from, float to) throws Exception {
		System.out.println("[climate] drag " + v.getClass().getSimpleName() + " " + from + " -> " + to);
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		float y = loc[1] + v.getHeight() / 2f;
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, loc[0] + v.getWidth() * from, y, 0);
		root.dispatchTouchEvent(e);
		e.recycle();
		// nothing run between the events: the list refreshes itself every second
		for (int i = 1; i <= 5; i++) {
			e = MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, loc[0] + v.getWidth() * (from + (to - from) * i / 5), y, 0);
			root.dispatchTouchEvent(e);
			e.recycle();
		}
		e = MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, loc[0] + v.getWidth() * to, y, 0);
		root.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The finger held 100 ms on the topmost shown view with this id (pages stack over each other). */
	private void touch(int id, String what) throws Exception {
		View v = Panel.findLast(m_panel.root(), id);
		assertTrue("no " + what + " on screen", v != null);
		m_panel.press(v, what, 100);
	}

	/** A press of the room's menu button with this name, as the menu runs it (its macro through TCCore.DoAction). */
	private void press(String button) {
		TCCore core = TCApp.getInstance().getTCCore();
		TC_CoreModel.Room room = core.mDBParser.getRoomData(core.m_nRunRoomID);
		for (TC_CoreModel.MenuDeviceInfo page : room.menu_devs.obj)
			for (TC_CoreModel.MenuButton b : page.menu_buttons)
				if (button.equals(b.name) && b.macro != null && !b.macro.isEmpty()) {
					System.out.println("[climate] press " + button);
					core.DoAction(b.macro, true);
					return;
				}
		throw new AssertionError("no menu button " + button + " in room " + core.m_nRunRoomID);
	}

	/**
	 * Lights (view type 6): the Living Room's Lights button opens the lights module with its fixed
	 * scenes; a scene runs, then the lights list shows the room's lights, a light is switched on and
	 * dimmed (an on/off light has no dimming), then All Off. ClimateTest checks the levels that
	 * reached the stand-in.
	 */
	@Test
	public void lights() throws Exception {
		toMainScreen();
		TCCore core = TCApp.getInstance().getTCCore();
		press("Lights");
		assertTrue(m_panel.see("Scene 1", 20_000));
		if (lightRows() == 0) {
			// the module's device list request lost to the panel's other traffic (it is refused while
			// the button's macro still runs): its notice closes the module, the user presses again
			System.out.println("[climate] lights: first load failed, pressed again");
			assertTrue(m_panel.see("There is no Light Device", 10_000));
			tap("OK");
			assertTrue("panel not idle", m_panel.run(60_000, () -> !m_panel.shows("Scene 1") && Panel.idle(core)));
			press("Lights");
			assertTrue(m_panel.see("Scene 1", 20_000));
		}
		assertTrue("no lights listed", lightRows() > 0);
		// each press once the module's work thread has sent what the last one asked for
		lightPress(Panel.findLast(m_panel.root(), "Scene 1"), "Scene 1", true);
		settle(core);
		touch(com.bratevo.tcandroid.R.id.ibtn_light, "the lights/scenes switch");
		assertTrue(m_panel.see("Lamp", 10_000) && m_panel.shows("Ceiling"));
		View row = rowOf("Lamp");
		lightPress(row.findViewById(com.bratevo.tcandroid.R.id.btn_on), "Lamp On", false);
		settle(core);
		lightPress(row.findViewById(com.bratevo.tcandroid.R.id.btn_dim), "Lamp Dim", false);
		settle(core);
		// an on/off light has no dim and brighten buttons
		View ceiling = rowOf("Ceiling");
		assertTrue(ceiling.findViewById(com.bratevo.tcandroid.R.id.btn_dim).getVisibility() != View.VISIBLE
				&& row.findViewById(com.bratevo.tcandroid.R.id.btn_dim).getVisibility() == View.VISIBLE);
		// back to the scenes: All Off is sent with the room code, for every light of the room
		touch(com.bratevo.tcandroid.R.id.ibtn_light, "the lights/scenes switch");
		assertTrue(m_panel.see("All Off", 5_000));
		lightPress(Panel.findLast(m_panel.root(), "All Off"), "All Off", true);
		settle(core);
	}

	/** The rows of the lights module's light list (-1 before it has one). */
	private int lightRows() {
		android.widget.ListView lv = m_panel.top().findViewById(com.bratevo.tcandroid.R.id.list_light);
		return lv == null || lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}

	/**
	 * A press in the lights module, held until its work thread has handled the down (the up
	 * replaces a down still queued for it; a scene row passes the down on 150 ms after the finger).
	 */
	private void lightPress(View v, String what, boolean bScene) throws Exception {
		com.bratevo.tcandroid.module.light.LightMainModule m = (com.bratevo.tcandroid.module.light.LightMainModule) TCApp.getInstance().getModuleManager().getModule(6);
		m_panel.press(v, what, 100, () -> (!bScene || m.isDown) && Panel.waiting("LightMainModule"));
	}

	/** Waits until the lights module's work thread and the panel are idle (what was pressed has gone out). */
	private void settle(TCCore core) throws Exception {
		assertTrue("panel not idle", m_panel.run(30_000, () -> Panel.waiting("LightMainModule") && Panel.idle(core)));
	}

	private static void scan(View v) {
		if (v.getParent() instanceof android.widget.LinearLayout && !(v.getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams)) {
			String id = "";
			try {
				id = v.getResources().getResourceEntryName(v.getId());
			} catch (Exception e) {
			}
			System.out.println("[climate] BAD PARAMS " + v.getClass().getSimpleName() + " " + id + " " + v.getLayoutParams().getClass().getName()
					+ " in " + ((View) v.getParent()).getClass().getSimpleName());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				scan(((ViewGroup) v).getChildAt(i));
	}

	/**
	 * Thermostat (view type 14): the Living Room's Thermostat button shows the thermostat's status
	 * from the stand-in; the up arrow opens the override with the desired temperature one degree
	 * up, Set sends it, and the next status shows it as the desired temperature. The options'
	 * sensors list shows the thermostat's sensors, and its information page its values (the signal
	 * strength as a word). Then the options'
	 * climate control mode is set to Cool: the override ends, and the next status shows the cool
	 * comfort range with the HVAC idle; then the options' fan mode Cycle, which the page shows.
	 */
	@Test
	public void thermostat() throws Exception {
		toMainScreen();
		press("Thermostat");
		assertTrue(m_panel.see("Comfort Range: 72\u02DA or higher", 20_000) && m_panel.shows("70\u02DA") && m_panel.shows("Heat"));
		touch(com.bratevo.tcandroid.R.id.id_thz_module_control_up, "up");
		assertTrue(m_panel.see("Desired Temp.", 5_000) && m_panel.shows("71\u02DA"));
		touch(com.bratevo.tcandroid.R.id.id_thz_set_temp, "Set");
		assertTrue(m_panel.see("Desired: 71\u02DA", 15_000));
		// options: climate control mode Cool; a mode change first ends the override
		touch(com.bratevo.tcandroid.R.id.id_thz_option, "Options");
		assertTrue(m_panel.see("Climate Control Modes", 5_000));
		// the sensors list opens with the thermostat's sensors
		tap("Sensors");
		assertTrue(m_panel.see("Hall Sensor", 5_000) && m_panel.shows("Bedroom Sensor"));
		// back on the thermostat's page: the options again
		touch(com.bratevo.tcandroid.R.id.ibtn_go_back, "Back");
		assertTrue(m_panel.run(5_000, () -> !m_panel.shows("Sensors:")));
		// the information page (the options' last row, two Downs bring it up): the thermostat's values, its signal as a word
		touch(com.bratevo.tcandroid.R.id.id_thz_option, "Options");
		assertTrue(m_panel.see("Climate Control Modes", 5_000));
		touch(com.bratevo.tcandroid.R.id.ibtn_down, "Down");
		touch(com.bratevo.tcandroid.R.id.ibtn_down, "Down");
		assertTrue(m_panel.see("Information", 5_000));
		tap("Information");
		assertTrue(m_panel.see("Very Good", 5_000) && m_panel.shows("Average") && m_panel.shows("02:00:5E:10:61:51:00:05"));
		touch(com.bratevo.tcandroid.R.id.ibtn_go_back, "Back");
		assertTrue(m_panel.run(5_000, () -> !m_panel.shows("Information:")));
		touch(com.bratevo.tcandroid.R.id.id_thz_option, "Options");
		assertTrue(m_panel.see("Climate Control Modes", 5_000));
		tap("Climate Control Modes");
		assertTrue(m_panel.see("Cool", 5_000));
		tapItem("Cool");
		// OK with the panel idle (a request is refused while another runs)
		m_panel.awaitIdle();
		touch(com.bratevo.tcandroid.R.id.ibtn_ok, "OK");
		assertTrue(m_panel.see("Comfort Range: 75\u02DA or cooler", 15_000) && m_panel.shows("Idle"));
		// options: fan mode Cycle; the page shows it
		assertTrue(m_panel.shows("Fan On"));
		touch(com.bratevo.tcandroid.R.id.id_thz_option, "Options");
		assertTrue(m_panel.see("Fan Modes", 5_000));
		tap("Fan Modes");
		assertTrue(m_panel.see("Cycle", 5_000));
		tapItem("Cycle");
		m_panel.awaitIdle();
		touch(com.bratevo.tcandroid.R.id.ibtn_ok, "OK");
		assertTrue(m_panel.see("Fan Cycle", 15_000));
	}

	/** Thermostat: the programs popup's Hold for Time keeps the stand-in's hold time, 12:00 (noon). */
	@Test
	public void thermostatHold() throws Exception {
		toMainScreen();
		press("Thermostat");
		assertTrue(m_panel.see("Comfort Range: 72\u02DA or higher", 20_000));
		touch(com.bratevo.tcandroid.R.id.id_thz_programs, "Programs");
		assertTrue(m_panel.see("Hold for Time", 5_000));
		tapItem("Hold for Time");
		m_panel.awaitIdle();
		touch(com.bratevo.tcandroid.R.id.ibtn_ok, "OK");
		assertTrue(m_panel.see("Hold to 12:00pm", 15_000));
	}

	/** The Kitchen picked in the rooms list: what a tap on its card runs (RoomMainModule CMD_ROOMS_SELECT). */
	private void toKitchen() throws Exception {
		TCCore core = TCApp.getInstance().getTCCore();
		com.bratevo.tcandroid.data.ITCData.Run_Data_Default run = new com.bratevo.tcandroid.data.ITCData.Run_Data_Default();
		run.nRoomID = 2;
		run.nDeviceID = -1;
		run.nPageID = -1;
		System.out.println("[climate] select the Kitchen");
		core.m_pRoomManager.selectRoom(run);
		assertTrue("Kitchen not selected: " + m_panel.texts(),
				m_panel.run(30_000, () -> core.m_nRunRoomID == 2 && m_panel.shows("Alarm")));
		m_panel.run(30_000, () -> !m_panel.shows("Please Wait"));
		// the room's loads done before a module asks (they share the core's one reply buffer)
		m_panel.awaitIdle();
	}

	/**
	 * Alarm clock (view type 7): the Kitchen's Alarm button lists the room's alarms from the stand-in;
	 * a tap on an alarm that is off switches it on, and the list read again shows it on. The unset
	 * "Nap" is edited: its days (all but Sunday, the last row, which the Down key brings up) saved,
	 * and it comes back on and scheduled. "Wake Up" with every day unticked is not saved: the user
	 * is asked to set the days.
	 */
	@Test
	public void alarm() throws Exception {
		toMainScreen();
		toKitchen();
		press("Alarm");
		assertTrue(m_panel.see("Wake Up", 20_000) && m_panel.shows("Weekend") && m_panel.shows("Alarm is OFF"));
		tap("Weekend");
		assertTrue(m_panel.see("has been turned on", 10_000));
		assertTrue("Weekend not shown on after the list was read again", m_panel.run(30_000,
				() -> "Alarm is ON".equals(textIn("Weekend", com.bratevo.tcandroid.R.id.tv_alarm_status))));
		m_panel.press(rowOf("Nap").findViewById(com.bratevo.tcandroid.R.id.ibtn_edit), "Nap edit", 100);
		assertTrue(m_panel.see("Select an option to edit for Nap.", 5_000));
		m_panel.dump();
		tap("Days of the Week");
		assertTrue(m_panel.see("Monday", 5_000));
		toSunday();
		tap("Sunday");
		m_panel.run(1000, null);
		touch(com.bratevo.tcandroid.R.id.ibtn_save, "Save the days");
		// the days page gone (the options page lies under it)
		assertTrue(m_panel.run(5_000, () -> !m_panel.shows("Select Day(s) of the week")));
		assertTrue(m_panel.see("Select an option to edit for Nap.", 5_000));
		touch(com.bratevo.tcandroid.R.id.ibtn_save, "Save");
		assertTrue(m_panel.see("Alarm Time has been", 10_000));
		assertTrue("Nap not shown on after the list was read again", m_panel.run(30_000,
				() -> "Alarm is ON".equals(textIn("Nap", com.bratevo.tcandroid.R.id.tv_alarm_status))));
		// an alarm left with no day is not saved: the user is told to set the days
		m_panel.run(10_000, () -> m_panel.shows("12:00 am") && !m_panel.shows("Notification"));
		m_panel.run(2_000, null);
		m_panel.press(rowOf("Wake Up").findViewById(com.bratevo.tcandroid.R.id.ibtn_edit), "Wake Up edit", 100);
		assertTrue(m_panel.see("Select an option to edit for Wake Up.", 5_000));
		tap("Days of the Week");
		assertTrue(m_panel.see("Friday", 5_000));
		for (String day : new String[] { "Monday", "Tuesday", "Wednesday", "Thursday", "Friday" }) {
			tap(day);
			m_panel.run(500, null);
		}
		touch(com.bratevo.tcandroid.R.id.ibtn_save, "Save the days");
		// the days page gone (the options page lies under it)
		assertTrue(m_panel.run(5_000, () -> !m_panel.shows("Select Day(s) of the week")));
		assertTrue(m_panel.see("Select an option to edit for Wake Up.", 5_000));
		touch(com.bratevo.tcandroid.R.id.ibtn_save, "Save");
		assertTrue(m_panel.see("Please set the Days of the Week", 5_000));
		// an alarm set a minute or two ahead rings on the panel: Nap, every day now, rings; Snooze
		// tells the base station (it rings again in 10 minutes) and says so. Set again for the next
		// minute it rings again: Turn Alarm Off; and again: Continue Playing (nothing sent)
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Please set the Days of the Week")));
		touch(com.bratevo.tcandroid.R.id.ibtn_go_back, "Back");
		assertTrue(m_panel.run(5_000, () -> !m_panel.shows("Select an option to edit for Wake Up.")));
		setAlarm("Nap", true, 50);
		// the status bar reads the alarms past the one-time alarm listed first and shows the next
		assertTrue("next alarm not in the status bar", m_panel.see("Alarm Clock:", 180_000));
		ring("Snooze", "Snooze for 10 minutes.");
		setAlarm("Nap", false, 30);
		ring("Turn Alarm Off", "on its next scheduled \ntime and day.");
		setAlarm("Nap", false, 30);
		ring("Continue Playing", "on its next scheduled time\nand day.");
	}

	/**
	 * An alarm of the list edited: Sunday ticked (when bSunday) and its time set leadSec or a little
	 * more ahead of the home's time (America/New_York), whole minutes; saved.
	 */
	private void setAlarm(String name, boolean bSunday, int leadSec) throws Exception {
		m_panel.run(10_000, () -> !m_panel.shows("Alarm Time has been"));
		m_panel.press(rowOf(name).findViewById(com.bratevo.tcandroid.R.id.ibtn_edit), name + " edit", 100);
		assertTrue(m_panel.see("Select an option to edit for " + name + ".", 5_000));
		if (bSunday) {
			tap("Days of the Week");
			assertTrue(m_panel.see("Monday", 5_000));
			toSunday();
			tap("Sunday");
			m_panel.run(1000, null);
			touch(com.bratevo.tcandroid.R.id.ibtn_save, "Save the days");
			assertTrue(m_panel.run(5_000, () -> !m_panel.shows("Select Day(s) of the week")));
		}
		tap("Time");
		assertTrue(m_panel.see("Start Time Settings", 5_000));
		java.time.LocalTime at = ahead(leadSec);
		setTime(at.getHour(), at.getMinute());
		touch(com.bratevo.tcandroid.R.id.ibtn_save, "Save the time");
		assertTrue(m_panel.run(5_000, () -> !m_panel.shows("Start Time Settings")));
		touch(com.bratevo.tcandroid.R.id.ibtn_save, "Save");
		assertTrue(m_panel.see("Alarm Time has been", 10_000));
	}

	/** A days page's Down key pressed twice: Sunday, the last of its seven rows, whole in the list. */
	private void toSunday() throws Exception {
		for (int n = 0; n < 2; n++)
			rock(com.bratevo.tcandroid.R.id.ibtn_down, "Down");
		View row = rowOf("Sunday");
		android.graphics.Rect seen = new android.graphics.Rect();
		assertTrue("Sunday not whole in the list after Down", row.getGlobalVisibleRect(seen) && seen.height() == row.getHeight());
	}

	/** The alarm's ring comes up; the key pressed shows what it says, and both go. */
	private void ring(String key, String said) throws Exception {
		assertTrue("the alarm did not ring", m_panel.see("Turn OFF alarm/media", 180_000));
		tap(key);
		assertTrue(key + " not answered", m_panel.see(said, 10_000));
		assertTrue(m_panel.run(15_000, () -> !m_panel.shows("Turn OFF alarm/media") && !m_panel.shows(said)));
	}

	/** The home's time (America/New_York) leadSec or a little more ahead, in whole minutes. */
	private static java.time.LocalTime ahead(int leadSec) {
		return java.time.LocalTime.now(java.time.ZoneId.of("America/New_York")).plusSeconds(leadSec + 59).withSecond(0).withNano(0);
	}

	/** A time page's rockers pressed, each the shorter way round, until it shows hour (0-23) and minute. */
	private void setTime(int hour, int minute) throws Exception {
		String ampm = hour < 12 ? "AM" : "PM";
		if (!ampm.equals(text(com.bratevo.tcandroid.R.id.tv_am_pm_value)))
			rock(com.bratevo.tcandroid.R.id.ibtn_am_pm_right, "AM/PM");
		step(com.bratevo.tcandroid.R.id.tv_hour_value, hour % 12 == 0 ? 12 : hour % 12, 12,
				com.bratevo.tcandroid.R.id.ibtn_hour_right, com.bratevo.tcandroid.R.id.ibtn_hour_left);
		step(com.bratevo.tcandroid.R.id.tv_min_value, minute, 60, com.bratevo.tcandroid.R.id.ibtn_min_right,
				com.bratevo.tcandroid.R.id.ibtn_min_left);
		assertTrue("time page shows " + text(com.bratevo.tcandroid.R.id.tv_hour_value) + ":" + text(com.bratevo.tcandroid.R.id.tv_min_value)
				+ " " + text(com.bratevo.tcandroid.R.id.tv_am_pm_value), ampm.equals(text(com.bratevo.tcandroid.R.id.tv_am_pm_value)));
	}

	/** A rocker pressed; the page shows the value it changed (a click runs after the finger lifts). */
	private void rock(int id, String what) throws Exception {
		touch(id, what);
		m_panel.run(300, null);
	}

	private void step(int value, int want, int cycle, int up, int down) throws Exception {
		int ways = Math.floorMod(want - Integer.parseInt(text(value)), cycle);
		for (int n = 0; n < Math.min(ways, cycle - ways); n++)
			rock(ways <= cycle / 2 ? up : down, ways <= cycle / 2 ? "up" : "down");
		assertTrue("shows " + text(value) + ", not " + want, Integer.parseInt(text(value)) == want);
	}

	/**
	 * Events (view type 11): the Kitchen's Events button lists the room's event timers with their
	 * schedules from the stand-in; an event is permanently cancelled, and the list read again shows
	 * it not scheduled. Cancel all asks first: No keeps the events, Yes cancels the room's events.
	 */
	@Test
	public void events() throws Exception {
		toMainScreen();
		toKitchen();
		press("Events");
		// Morning Music (weekdays at 7:15) shows its days, or in the two hours before it starts the minutes left
		String morning = "Monday to Friday|Will Occur in \\d+ Minutes";
		assertTrue(m_panel.run(20_000, () -> String.valueOf(textIn("Morning Music", com.bratevo.tcandroid.R.id.tv_in_value)).matches(morning))
				&& m_panel.shows("Porch Lights") && m_panel.shows("Not Scheduled"));
		// Morning Music held over three seconds opens Postpone Event once, the lift no second one; Back closes it
		String resume = "When would you like this event to resume?";
		m_panel.press(Panel.findLast(m_panel.root(), "Morning Music"), "Morning Music held", 4_000);
		assertTrue(m_panel.see(resume, 5_000));
		m_panel.run(1_000, null);
		assertTrue("Postpone Event opened " + count(m_panel.root(), resume) + " times", count(m_panel.root(), resume) == 1);
		touch(com.bratevo.tcandroid.R.id.ibtn_go_back, "Back from Postpone Event");
		assertTrue(m_panel.run(5_000, () -> !m_panel.shows(resume)));
		// Porch Lights (with remote notifications) rescheduled to start in three minutes: the panel
		// shows its notice, and its Cancel skips this time at the base station
		tap("Porch Lights");
		assertTrue(m_panel.see("Edit this Event", 5_000));
		tap("Edit this Event");
		assertTrue(m_panel.see("Reschedule: Porch Lights", 5_000));
		// Event Properties, Days of the Week: Sunday brought up by the Down key and ticked; Back
		// leaves the days and the options unsaved
		tap("Event Properties");
		assertTrue(m_panel.see("Event Properties Options", 5_000));
		tap("Days of the Week");
		assertTrue(m_panel.see("Monday", 5_000));
		toSunday();
		tap("Sunday");
		assertTrue("Sunday not shown ticked", m_panel.run(3_000, () -> shadowOf(((android.widget.ImageView) rowOf("Sunday")
				.findViewById(com.bratevo.tcandroid.R.id.img_chk)).getDrawable()).getCreatedFromResId() == com.bratevo.tcandroid.R.drawable.list_checked));
		touch(com.bratevo.tcandroid.R.id.ibtn_exit, "Back from the days");
		assertTrue(m_panel.run(5_000, () -> !m_panel.shows("Sunday")));
		touch(com.bratevo.tcandroid.R.id.ibtn_exit, "Back from the options");
		assertTrue(m_panel.run(5_000, () -> !m_panel.shows("Event Properties Options")));
		tap("Start Time");
		assertTrue(m_panel.see("Set Specific Time", 5_000));
		tap("Set Specific Time");
		assertTrue(m_panel.see("When would you like this event to start?", 5_000));
		java.time.LocalTime at = ahead(150);
		setTime(at.getHour(), at.getMinute());
		touch(com.bratevo.tcandroid.R.id.ibtn_save, "Save the time");
		assertTrue(m_panel.see("Reschedule: Porch Lights", 5_000));
		touch(com.bratevo.tcandroid.R.id.ibtn_save, "Save");
		assertTrue(m_panel.see("has been successfully", 10_000));
		tap("OK");
		String notice = String.format("Porch Lights\nwill occur at %d:%02d", at.getHour(), at.getMinute());
		assertTrue("event notice not shown", m_panel.see(notice, 30_000));
		assertTrue(m_panel.shows("Event Notification"));
		tap("Cancel");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows(notice)));
		// back on the list, Porch Lights no longer shows the minutes until it occurs
		touch(com.bratevo.tcandroid.R.id.ibtn_go_back, "Back");
		assertTrue("Porch Lights still shown about to start after its skip", m_panel.run(20_000,
				() -> String.valueOf(textIn("Porch Lights", com.bratevo.tcandroid.R.id.tv_in_value)).matches("(?!Will Occur|null).+")
						&& !m_panel.shows("Event Options")));
		tap("Porch Lights");
		assertTrue(m_panel.see("Permanently Cancel", 5_000));
		tap("Permanently Cancel");
		assertTrue(m_panel.see("permanently cancelled.", 10_000));
		tap("OK");
		assertTrue("Porch Lights not shown unscheduled after the list was read again", m_panel.run(20_000,
				() -> "Not Scheduled".equals(textIn("Porch Lights", com.bratevo.tcandroid.R.id.tv_in_value))));
		// Cancel all asks first: No keeps the events, Yes cancels them
		touch(com.bratevo.tcandroid.R.id.ibtn_cancel_all, "Cancel all");
		assertTrue(m_panel.see("Are you sure you want to cancel all events?", 5_000));
		tap("No");
		m_panel.run(6_000, null);
		assertTrue(String.valueOf(textIn("Morning Music", com.bratevo.tcandroid.R.id.tv_in_value)).matches(morning));
		touch(com.bratevo.tcandroid.R.id.ibtn_cancel_all, "Cancel all");
		assertTrue(m_panel.see("Are you sure you want to cancel all events?", 5_000));
		tap("Yes");
		assertTrue("Morning Music not shown unscheduled after cancel all", m_panel.run(20_000,
				() -> "Not Scheduled".equals(textIn("Morning Music", com.bratevo.tcandroid.R.id.tv_in_value))));
	}

	/**
	 * Vacation (view type 12): the Kitchen's Vacation button shows vacation mode and the vacation
	 * events from the stand-in; the user turns vacation mode on and saves, and opened again it reads on.
	 * The e-mail notice is turned off and saved, and its page opened again keeps it off. The vacation
	 * notice that vacation mode brings up is answered "I'm home.": the page then reads vacation mode off.
	 */
	@Test
	public void vacation() throws Exception {
		toMainScreen();
		// the vacation notice answered by the flow below, not as it comes up
		m_panel.m_bAnswerVacation = false;
		toKitchen();
		press("Vacation");
		assertTrue(m_panel.see("Edit Vacation Events", 20_000));
		// the vacation events come from the stand-in's table
		tap("Edit Vacation Events");
		assertTrue(m_panel.see("Porch Lights", 10_000));
		// a tap held past the row's 100 ms press feedback toggles the event; a second one turns it back
		for (int i = 0; i < 2; i++) {
			boolean bOn = porchLightsOn();
			m_panel.press(Panel.findLast(m_panel.root(), "Porch Lights"), "Porch Lights", 300);
			assertTrue("held tap did not toggle the event", m_panel.run(3_000, () -> porchLightsOn() != bOn));
		}
		touch(com.bratevo.tcandroid.R.id.ibtn_go_back, "Back");
		int status = com.bratevo.tcandroid.R.id.tv_vacation_mode_status;
		assertTrue(m_panel.run(5_000, () -> "OFF".equals(text(status)) && !m_panel.shows("Porch Lights")));
		tap("Vacation Mode");
		assertTrue(m_panel.run(5_000, () -> "ON".equals(text(status))));
		touch(com.bratevo.tcandroid.R.id.ibtn_save, "Save");
		m_panel.run(3000, null);
		touch(com.bratevo.tcandroid.R.id.ibtn_go_back, "Back");
		assertTrue(m_panel.see("Sleep Timer", 5_000));
		press("Vacation");
		assertTrue(m_panel.see("Edit Vacation Events", 10_000));
		assertTrue("vacation mode ON not shown when opened again", m_panel.run(5_000, () -> "ON".equals(text(status))));
		// the e-mail notice choice: turned off and saved, and kept when the page opens again
		tap("Edit Email Notifications");
		assertTrue(m_panel.see("Email Notification is currently ON", 5_000));
		tap("Turn");
		assertTrue(m_panel.see("Email Notification is currently OFF", 5_000));
		touch(com.bratevo.tcandroid.R.id.ibtn_save, "Save");
		assertTrue(m_panel.run(10_000, () -> !m_panel.shows("Email Notification is currently")));
		m_panel.run(2_000, null);
		tap("Edit Email Notifications");
		assertTrue(m_panel.see("Email Notification is currently OFF", 5_000));
		// in vacation mode the panel's vacation check puts its notice over the pages; "I'm home."
		// ends vacation mode at the stand-in: the notice goes and the page opened again reads OFF
		assertTrue("vacation notice not shown", m_panel.see("Turn off Vacation Mode.", 60_000));
		tap("I'm home.");
		assertTrue("vacation notice stays", m_panel.run(10_000, () -> !m_panel.shows("Turn off Vacation Mode.")));
		touch(com.bratevo.tcandroid.R.id.ibtn_go_back, "Back");
		assertTrue(m_panel.see("Edit Vacation Events", 5_000));
		touch(com.bratevo.tcandroid.R.id.ibtn_go_back, "Back");
		assertTrue(m_panel.see("Sleep Timer", 5_000));
		press("Vacation");
		assertTrue("vacation mode OFF not shown", m_panel.run(10_000, () -> "OFF".equals(text(status))));
	}

	/**
	 * LG lighting (view type 22), as a user reaches it: Watch, Cable TV, and on its remote's
	 * Lighting page the Scenes key, whose macro the base station plays as the LG scenes jump
	 * (special jump 0x42): the room's scenes; then its Lights key (0x41): the room's
	 * two-way lights with their levels from the stand-in; a light that is off is switched on and
	 * shows the level the stand-in gives back; an offline light has no controls; a light's slider
	 * dragged up brightens it.
	 */
	@Test
	public void lgLights() throws Exception {
		toMainScreen();
		TCCore core = TCApp.getInstance().getTCCore();
		lgKey("Scenes");
		assertTrue("LG scenes not shown: " + m_panel.texts(), m_panel.see("Movie", 20_000) && m_panel.see("Bright", 10_000));
		touch(com.bratevo.tcandroid.R.id.id_btn_core_main, "Home");
		lgKey("Lights");
		m_panel.run(20_000, () -> m_panel.shows("Sofa Lamps") || m_panel.shows("Failure to request data."));
		if (m_panel.shows("Failure to request data.")) {
			// the module's first request lost to the panel's other traffic: the user closes the error and opens it again
			System.out.println("[climate] LG lighting: first load failed, opened again");
			tap("OK");
			m_panel.run(3_000, () -> !core.IsWorkMacro() && !m_panel.shows("Failure to request data."));
			lgKey("Lights");
		}
		assertTrue(m_panel.see("Sofa Lamps", 20_000) && m_panel.shows("Reading Light") && m_panel.shows("Shelf Bulb"));
		int pct = com.bratevo.tcandroid.R.id.tv_percentage;
		assertTrue(textIn("Reading Light", pct).contains("50%"));
		// the switch of a light that is off brings it back to its level from before; pressed once the
		// module's list load has ended (a switch interrupts it) and no request runs (a switch's
		// request is refused then)
		assertTrue("list load not ended", m_panel.run(60_000, () -> lgLoaded() && Panel.idle(core)));
		Panel.quickTouch(rowOf("Sofa Lamps").findViewById(com.bratevo.tcandroid.R.id.ibtn_light));
		assertTrue("Sofa Lamps level not shown: " + textIn("Sofa Lamps", pct),
				m_panel.run(10_000, () -> textIn("Sofa Lamps", pct).contains("80%")));
		// an offline light shows no switch or slider
		View bulb = rowOf("Shelf Bulb");
		assertTrue(bulb.findViewById(com.bratevo.tcandroid.R.id.ll_group_light_online).getVisibility() == View.GONE
				&& bulb.findViewById(com.bratevo.tcandroid.R.id.ll_group_light_offline).getVisibility() == View.VISIBLE);
		// the slider dims a light: dragged, then let go
		m_panel.awaitIdle();
		drag(rowOf("Reading Light").findViewById(com.bratevo.tcandroid.R.id.sb_light), 0.5f, 0.9f);
		assertTrue("Reading Light not brightened: " + textIn("Reading Light", pct),
				m_panel.run(5_000, () -> textIn("Reading Light", pct).matches(".*\\b([89][0-9]|100)%")));
		// the module sends the slider's values one after another on its work thread: until it waits for more
		assertTrue("slider values still being sent", m_panel.run(60_000, () -> Panel.waiting("LGLightMainModuleWorkThread")));
	}

	/** The finger on a key of Cable TV's Lighting page: Watch, Cable TV, its remote's pages swiped to it. */
	private void lgKey(String key) throws Exception {
		if (!m_panel.shows("Keyboard")) {
			m_panel.awaitIdle();
			tap("Watch");
			// Cable TV in Watch's device list (the title names the room's source too)
			assertTrue(m_panel.see("Streaming", 10_000));
			View list = Panel.findLast(m_panel.root(), "Streaming");
			while (Panel.find(list, "Cable TV") == null)
				list = (View) list.getParent();
			m_panel.press(Panel.find(list, "Cable TV"), "Cable TV", 100);
			assertTrue("Cable TV's remote not shown: " + m_panel.texts(), m_panel.see("Keyboard", 20_000));
		}
		View v = Panel.findLast(m_panel.root(), key), pager = v;
		while (!(pager instanceof androidx.viewpager.widget.ViewPager))
			pager = (View) pager.getParent();
		android.graphics.Rect seen = new android.graphics.Rect();
		for (int i = 0; i < 8 && !(v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth()); i++) {
			drag(pager, 0.9f, 0.1f);
			m_panel.run(1_000, null);
		}
		// pressed with the panel idle (a press while a macro runs is refused)
		m_panel.awaitIdle();
		m_panel.press(v, key, 100);
	}

	/** True when the LG lighting module runs no list load or switch (its comm thread). */
	private static boolean lgLoaded() {
		try {
			java.lang.reflect.Field f = com.bratevo.tcandroid.module.lglight.LGLightMainModule.class.getDeclaredField("mCommThread");
			f.setAccessible(true);
			return f.get(TCApp.getInstance().getModuleManager().getModule(22)) == null;
		} catch (Exception e) {
			return false;
		}
	}

	/** Whether the vacation events list has its "Porch Lights" event on. */
	private boolean porchLightsOn() {
		View v = Panel.findLast(m_panel.root(), "Porch Lights");
		while (!(v instanceof android.widget.AdapterView))
			v = (View) v.getParent();
		android.widget.Adapter a = ((android.widget.AdapterView<?>) v).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			com.bratevo.tcandroid.module.vacation.data.ClassVacationEventInfo e = (com.bratevo.tcandroid.module.vacation.data.ClassVacationEventInfo) a.getItem(i);
			if ("Porch Lights".equals(e.getEventName().trim()))
				return e.isEnabled();
		}
		throw new AssertionError("no Porch Lights event");
	}

	/** The text of the topmost shown view with this id, or null. */
	private String text(int id) {
		View v = Panel.findLast(m_panel.root(), id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	/** The text of the view with this id in the list row holding the text, or null. */
	private String textIn(String rowText, int id) {
		View row = row(m_panel.top().getWindow().getDecorView(), rowText);
		TextView t = row == null ? null : row.findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	/** A tap on the list row holding the text, as the list reports it (its item click). */
	private void tapItem(String text) {
		View row = rowOf(text);
		android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
		int pos = list.getPositionForView(row);
		System.out.println("[climate] tap item " + text + " (" + pos + ")");
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	/** The list row holding the text. */
	private View rowOf(String text) {
		View row = row(m_panel.top().getWindow().getDecorView(), text);
		assertTrue("no list row \"" + text + "\" on screen: " + m_panel.texts(), row != null);
		return row;
	}

	/** The topmost shown list row (a child of a list) holding a text view showing exactly this text. */
	private static View row(View v, String text) {
		if (!v.isShown())
			return null;
		View found = null;
		if (v instanceof android.widget.AbsListView) {
			ViewGroup list = (ViewGroup) v;
			for (int i = 0; i < list.getChildCount(); i++)
				if (Panel.findLast(list.getChildAt(i), text) != null)
					found = list.getChildAt(i);
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = row(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					found = f;
			}
		return found;
	}

	@Test
	public void explore() throws Exception {
		toMainScreen();
		org.robolectric.shadows.ShadowLog.stream = System.out;
		press(System.getProperty("press", "Thermostat"));
		try {
			m_panel.run(15_000, null);
		} catch (Throwable e) {
			System.out.println("[climate] " + e);
			scan(m_panel.top().getWindow().getDecorView());
		}
		System.out.println("[climate] screen: " + m_panel.texts());
		m_panel.dump();
	}
}
