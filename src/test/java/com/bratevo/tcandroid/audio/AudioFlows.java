package com.bratevo.tcandroid.audio;

import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.bass.BassMainModule;
import com.bratevo.tcandroid.module.bass.DMSSetting;

import stubs.run.Panel;

/**
 * Rooms and audio scenarios, each run by AudioTest in its own app JVM in the app's
 * namespace against the base-station stand-in (stubs.bs.AudioHandlers) and the AV receiver
 * stand-in (stubs.tsp). Modules are opened the way the app's own buttons and jumps do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
public class AudioFlows {
	private Panel m_panel;

	private TCCore toMainScreen() throws Exception {
		if (System.getenv("AUDIO_LOG") != null)
			org.robolectric.shadows.ShadowLog.stream = System.out;
		m_panel = new Panel();
		m_panel.launch();
		assertTrue("main screen not reached; the screen shows " + m_panel.texts(), m_panel.run(180_000, m_panel::onMainScreen));
		m_panel.ownTask();
		m_panel.run(30_000, () -> !m_panel.shows("Please Wait"));
		// the default room's menu is up
		m_panel.run(60_000, () -> m_panel.shows("Watch"));
		// and the start's requests done (rooms' volumes, timer 97): they share the core's one reply
		// buffer, and an answer of theirs taken for a page's request leaves the page without its values
		m_panel.awaitIdle();
		return TCApp.getInstance().getTCCore();
	}

	/** Waits up to ms for a text; prints what the screen shows either way. */
	private boolean see(String text, long ms) throws Exception {
		// real time: the app's clock (Robolectric's) can run ahead of it
		long end = System.nanoTime() + ms * 1_000_000L;
		boolean b;
		do
			b = m_panel.run(200, () -> shows(text));
		while (!b && System.nanoTime() < end);
		System.out.println("[audio] " + (b ? "sees " : "does NOT see ") + "\"" + text + "\": " + m_panel.texts());
		return b;
	}

	/** Taps the shown view with this text (or its nearest clickable parent), as a finger would. */
	private void tapText(String text) {
		View v = Panel.find(m_panel.root(), text);
		assertTrue("nothing shows " + text + ": " + m_panel.texts(), v != null);
		while (v != null && !v.isClickable() && !(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView))
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		assertTrue("nothing to tap at " + text, v != null);
		System.out.println("[audio] tap " + text + " (" + v.getClass().getSimpleName() + ")");
		v.performClick();
	}

	/** Panel.shows, with the no-break spaces some pages write (HDACommonUtils) read as spaces. */
	private boolean shows(String text) {
		for (String t : m_panel.texts())
			if (t.replace('\u00a0', ' ').contains(text))
				return true;
		return false;
	}

	/** The shown views with this id, in view order. */
	private List<View> views(int id) {
		List<View> out = new ArrayList<>();
		collect(m_panel.top().getWindow().getDecorView(), id, out);
		return out;
	}

	private static void collect(View v, int id, List<View> out) {
		if (!v.isShown())
			return;
		if (v.getId() == id)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), id, out);
	}

	private View view(int id) {
		List<View> v = views(id);
		assertTrue("no view " + id + " on screen: " + m_panel.texts(), !v.isEmpty());
		return v.get(0);
	}

	/** A finger press and release on the view (for buttons with touch listeners). */
	private static void touch(View v, long holdMs) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x, y, 0);
		// not recycled: some handlers read the event later on a worker thread
		v.dispatchTouchEvent(down);
		v.dispatchTouchEvent(up);
	}

	/** The texts of the shown views with this id. */
	private List<String> texts(int id) {
		List<String> out = new ArrayList<>();
		for (View v : views(id))
			if (v instanceof TextView)
				out.add(((TextView) v).getText().toString());
		return out;
	}

	/** A user's drag of a seek bar to this position (the listener hears fromUser = true). */
	private static void drag(SeekBar bar, int progress) throws Exception {
		java.lang.reflect.Method m = android.widget.ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
		m.setAccessible(true);
		m.invoke(bar, progress, true, false);
	}

	/** The drawable resource an image view shows now. */
	private static int imageRes(View v) {
		return org.robolectric.Shadows.shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Where this view lies on the screen. */
	private static android.graphics.Rect onScreen(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	/** A zone page's row of this name ticked, then its OK with the panel idle. */
	private void chooseZone(String zone) throws Exception {
		for (View v : views(R.id.hda_select_input_name))
			if (zone.equals(((TextView) v).getText().toString()))
				((View) v.getParent()).performClick();
		m_panel.awaitIdle();
		view(R.id.title_right_button2).performClick();
	}

	/** The drawable resource a view shows as its background now. */
	private static int backgroundRes(View v) {
		return org.robolectric.Shadows.shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Selects a room (and device, or -1) as the rooms module does (TCCore MC_RUN_MODULE). */
	private static void selectRoom(final int room, final int device) {
		final TCCore core = TCApp.getInstance().getTCCore();
		new Thread(() -> {
			ITCData.Module_WParam w = new ITCData.Module_WParam();
			w.nData = 1;
			ITCData.Module_LParam l = new ITCData.Module_LParam();
			l.pRunData = new ITCData.Run_Data_Default();
			l.pRunData.nRoomID = room;
			l.pRunData.nDeviceID = device;
			core.ModuleCommandProc(7, w, l);
		}, "audio-select-room").start();
	}

	/** Runs a module on a worker thread as a menu jump does (the module asks the base station). */
	private static void runModule(final int module) {
		final TCCore core = TCApp.getInstance().getTCCore();
		new Thread(() -> core.RunModule(module, 0), "audio-run-" + module).start();
	}

	/** Another keypad of the home sends a command to the base station (port 51510). */
	static void otherKeypad(int cmd, byte... payload) throws Exception {
		long ip = TCApp.getInstance().getTCCore().m_dwBS_IP;
		String bs = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
		try (Socket s = new Socket(bs, 51510)) {
			byte[] f = new byte[6 + payload.length];
			f[1] = (byte) (3 + payload.length);
			f[3] = (byte) cmd;
			f[4] = (byte) (cmd >> 8);
			System.arraycopy(payload, 0, f, 6, payload.length);
			OutputStream out = s.getOutputStream();
			out.write(f);
			out.flush();
			s.getInputStream().read(new byte[16]);
		}
	}

	/**
	 * Rooms: the title bar's room button opens the rooms module with the base station's room
	 * table (names as the table carries them), a card's power button turns that room off (13) and
	 * its lights button turns its lights off (163); reopening asks with the table's DB ID and the
	 * base station's "same DB" answer keeps the rooms; a card's link button lists the rooms to link
	 * (its own fixed), the Kitchen checked and OK sends the link table (21), whose next answer (2)
	 * shows the rooms linked; choosing a card makes it the panel's room.
	 */
	@Test
	public void rooms() throws Exception {
		TCCore core = toMainScreen();
		TCApp.getTitleBar().selectedRooms();
		assertTrue("rooms module not shown", see("Kitchen", 60_000));
		List<String> names = texts(R.id.id_room_module_room_name);
		System.out.println("[audio] room cards " + names);
		// RequestRoomTable: the last byte of each name is dropped and a space added (NUL-terminated names)
		assertTrue("room cards " + names, names.contains("Living Room ") && names.contains("Kitchen "));
		// the cards' light buttons show once the rooms' infos (166) are in
		assertTrue("no light buttons", m_panel.run(30_000, () -> views(R.id.id_room_module_room_container_top_light).size() == 2));
		List<View> power = views(R.id.id_room_module_room_container_top_power);
		List<View> light = views(R.id.id_room_module_room_container_top_light);
		// each button pressed with the panel idle (a request is refused while another runs)
		m_panel.awaitIdle();
		power.get(1).performClick();
		roomSent(core);
		light.get(0).performClick();
		roomSent(core);
		// back to the main screen and the rooms again: the stored DB ID is sent, the answer is 29
		TCApp.getInstance().getModuleManager().gotoMain();
		assertTrue("main screen not back", m_panel.run(30_000, () -> m_panel.onMainScreen() && Panel.idle(core)));
		TCApp.getTitleBar().selectedRooms();
		assertTrue("rooms module not shown again", see("Kitchen", 30_000));
		// room linking: the Living Room card's link button lists the rooms that can link (the
		// card's own checked and fixed); the Kitchen is checked and OK sends the new link table (21)
		views(R.id.id_room_module_room_link).get(0).performClick();
		assertTrue("link list not shown", see("Room Linking", 15_000));
		List<View> rows = new ArrayList<>();
		for (View v : views(R.id.id_rooms_module_room_item_name))
			rows.add((View) v.getParent());
		assertTrue("link rows " + texts(R.id.id_rooms_module_room_item_name), rows.size() == 2);
		// the card's own room can't be unchecked; the Kitchen is checked
		rows.get(0).performClick();
		assertTrue("own room unchecked", (boolean) rows.get(0).findViewById(R.id.id_rooms_module_room_item_check).getTag());
		rows.get(1).performClick();
		assertTrue("Kitchen not checked", (boolean) rows.get(1).findViewById(R.id.id_rooms_module_room_item_check).getTag());
		m_panel.awaitIdle();
		view(R.id.id_rooms_link_list_ok).performClick();
		// the base station's new link table (2) links both rooms
		assertTrue("rooms not shown linked", m_panel.run(30_000, () -> TCApp.getInstance().getTCCore().m_pStatusBarData.GetDataRoomLinkState(2) == 1)
				&& see("Room Linked", 20_000));
		// choosing the Kitchen card: the panel now controls the Kitchen (its menu)
		views(R.id.id_room_module_room_content).get(1).performClick();
		assertTrue("Kitchen not chosen", see("Sleep Timer", 30_000));
		assertTrue("Kitchen not the running room", TCApp.getInstance().getTCCore().m_nRunRoomID == 2);
		System.out.println("[audio] AUDIO-ROOMS-OK");
	}

	/** Waits until the rooms module's send thread and the panel are idle (what a card's button asked for has gone out). */
	private void roomSent(TCCore core) throws Exception {
		assertTrue("panel not idle", m_panel.run(60_000, () -> Panel.waiting("Room-SendToBS") && Panel.idle(core)));
	}

	/** True once the app's MQTT client is connected (it connects on its retry timer after the start). */
	private boolean mqttConnected(long ms) throws Exception {
		final java.lang.reflect.Field f = com.bratevo.tcandroid.common.MQTTClientManager.class.getDeclaredField("mMqttClient");
		f.setAccessible(true);
		return m_panel.run(ms, () -> {
			try {
				Object c = f.get(com.bratevo.tcandroid.common.MQTTClientManager.getInstance());
				return c != null && ((org.eclipse.paho.client.mqttv3.MqttClient) c).isConnected();
			} catch (Exception e) {
				return false;
			}
		});
	}

	private boolean volumeShows(int progress, long ms) throws Exception {
		return m_panel.run(ms, () -> TCApp.getInstance().getModuleManager().isRunning(24) && !views(R.id.id_volume_seekbar).isEmpty()
				&& ((SeekBar) views(R.id.id_volume_seekbar).get(0)).getProgress() == progress);
	}

	/** A press of one of the device's keys, as the system hands it to the activity on top. */
	private void key(int code) {
		m_panel.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		m_panel.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/**
	 * Volume: the core bar's volume button asks the base station (4069); its volume indication
	 * opens the popup at the zone's level (20 of 0..80 = 25); another keypad's change reaches the
	 * open popup over MQTT (zone_status/room_id_1); the volume keys step it (the device's hard
	 * buttons 275/276); the popup's slider sets the level (27).
	 */
	@Test
	public void volume() throws Exception {
		toMainScreen();
		assertTrue("MQTT not connected", mqttConnected(60_000));
		touch(view(R.id.id_btn_core_vol), 50);
		assertTrue("volume popup not at 25: " + m_panel.texts(), volumeShows(25, 15_000));
		// another keypad sets the Living Room to 60 of 0..80 (162 type 0)
		otherKeypad(162, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 60, (byte) 0);
		assertTrue("pushed volume not shown", volumeShows(75, 5_000));
		// the device's volume keys go out as the running device's hard buttons 275 and 276 (2010):
		// the base station's macro steps the zone (61, then 60 of 0..80) and the popup shows it
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue("volume key up not shown", volumeShows(76, 10_000));
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue("volume key down not shown", volumeShows(75, 10_000));
		// the popup's slider: the level goes out with the trigger code in the zone's range (27)
		// and the base station's push brings it back; moved with the panel idle (the key's macro
		// ended: a request is refused while another runs)
		m_panel.awaitIdle();
		drag((SeekBar) view(R.id.id_volume_seekbar), 50);
		assertTrue("slider level not kept", volumeShows(50, 5_000));
		// the volume worker sends it in the background
		m_panel.run(5_000, null);
		System.out.println("[audio] AUDIO-VOLUME-OK");
	}

	/**
	 * Tone: RunModule(9), as the bass/treble jump does, opens the DMS settings with the zone's
	 * values (4: bass 7, treble 7, balance 14); the bass + button sets 8 (9 [room][8]); the treble
	 * slider sends its own value (8 [room][10]), odd positions are not sent, balance 20 (7).
	 */
	@Test
	public void tone() throws Exception {
		TCCore core = toMainScreen();
		runModule(9);
		assertTrue("tone page not shown", see("Treble", 15_000));
		SeekBar bass = (SeekBar) view(R.id.sb_bass_ctrl), treble = (SeekBar) view(R.id.sb_treble_ctrl),
				balance = (SeekBar) view(R.id.sb_balance_ctrl);
		assertTrue("tone values", m_panel.run(10_000, () -> bass.getProgress() == 7 && treble.getProgress() == 7 && balance.getProgress() == 14));
		// bass +: held with the panel idle (a request is refused while another runs) and the page's
		// data thread done (a press while it runs is ignored: DMSSetting.onTouch) until the page
		// shows the step (the page's thread steps and sends while the button is held)
		DMSSetting page = tonePage();
		assertTrue("panel not idle", m_panel.run(60_000, () -> Panel.idle(core) && !page.isThreadAlive()));
		View plus = view(R.id.ibtn_bass_right);
		Panel.touch(plus, MotionEvent.ACTION_DOWN, plus.getWidth() / 2f, plus.getHeight() / 2f);
		boolean bStep = m_panel.run(10_000, () -> bass.getProgress() == 8);
		Panel.touch(plus, MotionEvent.ACTION_UP, plus.getWidth() / 2f, plus.getHeight() / 2f);
		assertTrue("bass + not shown", bStep);
		// each slider move once the page's work thread has sent the last
		toneSent(core);
		drag(treble, 11);
		toneSent(core);
		drag(treble, 10);
		toneSent(core);
		drag(balance, 20);
		toneSent(core);
		System.out.println("[audio] AUDIO-TONE-OK");
	}

	/** The tone page: the bass module's page (DMSSetting) among the main activity's fragments. */
	private DMSSetting tonePage() {
		for (androidx.fragment.app.Fragment m : ((androidx.fragment.app.FragmentActivity) m_panel.top()).getSupportFragmentManager().getFragments())
			if (m instanceof BassMainModule)
				for (androidx.fragment.app.Fragment f : m.getChildFragmentManager().getFragments())
					if (f instanceof DMSSetting)
						return (DMSSetting) f;
		throw new AssertionError("no tone page");
	}

	/** Waits until the tone page's work thread and the panel are idle (what it was given has gone out). */
	private void toneSent(TCCore core) throws Exception {
		assertTrue("panel not idle", m_panel.run(30_000, () -> Panel.waiting("BassMainModuleWorkThread") && Panel.idle(core)));
	}

	/**
	 * HDA microphone (Kitchen, "Paging Mic", view type 42): the page shows the mic status the
	 * base station publishes (tcsystem/global/hda/mic/0/1/: -10 dB, phantom 48 V); the mute button
	 * sends the JSON toggle (0x12E) and the pushed status turns the mute indicator on; a slider
	 * drag sends the level.
	 */
	@Test
	public void hda() throws Exception {
		toMainScreen();
		selectRoom(2, 203);
		assertTrue("mic status not shown", see("-10dB", 30_000) && m_panel.shows("Phantom: 48V"));
		View mute = view(R.id.iv_mic_mute);
		assertTrue("mute indicator", imageRes(mute) == R.drawable.mute_indicator_off);
		// pressed with the panel idle (the room's change may still run its macro: the command is refused)
		m_panel.awaitIdle();
		mute.performClick();
		assertTrue("pushed mute not shown", m_panel.run(8_000, () -> imageRes(view(R.id.iv_mic_mute)) == R.drawable.mute_indicator_on));
		drag((SeekBar) view(R.id.hda_seekbar_mark_horizontal), 16);
		assertTrue("level not shown", see("-4dB", 5_000));
		// the level goes out after the mute command's answer (one HDA command at a time)
		final java.lang.reflect.Field sending = com.bratevo.tcandroid.module.hda.common.network.HDANetworkUtils.class.getDeclaredField("isSendingCMD");
		sending.setAccessible(true);
		m_panel.run(30_000, () -> {
			try {
				return !sending.getBoolean(com.bratevo.tcandroid.module.hda.common.network.HDANetworkUtils.getInstance());
			} catch (Exception e) {
				return false;
			}
		});
		m_panel.run(1_000, null);
		System.out.println("[audio] AUDIO-HDA-OK");
	}


	/** Taps a menu button of the running room: its macro goes to the core as MainModule sends it. */
	private static void menu(String button) {
		final TCCore core = TCApp.getInstance().getTCCore();
		com.bratevo.tcandroid.data.TC_CoreModel.MenuButton found = null;
		for (com.bratevo.tcandroid.data.TC_CoreModel.MenuButton b : core.mDBParser.getMenuButtons(core.m_nRunRoomID))
			if (button.equals(b.name))
				found = b;
		assertTrue("no menu button " + button, found != null);
		final com.bratevo.tcandroid.data.TC_CoreModel.MenuButton b = found;
		new Thread(() -> {
			core.m_szButtonName = b.name;
			ITCData.Module_WParam w = new ITCData.Module_WParam();
			w.macro = b.macro;
			ITCData.Module_LParam l = new ITCData.Module_LParam();
			l.bPressHold = false;
			core.ModuleCommandProc(5, w, l);
		}, "audio-menu").start();
	}


	/** The HDA module opened by a menu button's jump, once its view type runs. */
	private void openHda(String button, int viewType) throws Exception {
		TCApp.getInstance().getModuleManager().gotoMain();
		// pressed with the panel idle (a press is refused while a macro or request runs)
		m_panel.run(30_000, () -> !TCApp.getInstance().getModuleManager().isRunning(viewType) && m_panel.shows("Sleep Timer")
				&& Panel.idle(TCApp.getInstance().getTCCore()));
		menu(button);
		assertTrue(button + " not opened: " + m_panel.texts(), m_panel.run(30_000, () -> TCApp.getInstance().getModuleManager().isRunning(viewType)));
		// the button's macro has ended (the module's commands wait for it, then give up)
		m_panel.run(30_000, () -> !TCApp.getInstance().getTCCore().IsWorkMacro());
	}

	/**
	 * Opens the page and waits for what its base-station answer shows; a page that asked while
	 * the button's macro still ran got nothing (its request gives up), so the user presses again.
	 */
	private boolean openHda(String button, int viewType, String text) throws Exception {
		for (int i = 0; i < 2; i++) {
			openHda(button, viewType);
			if (see(text, 30_000))
				return true;
			System.out.println("[audio] " + button + " shows nothing: pressed again");
		}
		return false;
	}

	/** Waits until the HDA command queue's command in flight is answered (one at a time). */
	private void hdaSent() throws Exception {
		final java.lang.reflect.Field sending = com.bratevo.tcandroid.module.hda.common.network.HDANetworkUtils.class.getDeclaredField("isSendingCMD");
		sending.setAccessible(true);
		assertTrue("HDA command not answered", m_panel.run(30_000, () -> {
			try {
				return !sending.getBoolean(com.bratevo.tcandroid.module.hda.common.network.HDANetworkUtils.getInstance());
			} catch (Exception e) {
				return false;
			}
		}));
	}

	/**
	 * The shown list's vertical scrollbar shows, as its page styles it: enabled, not only while
	 * dragged, thermostat_list_scroll_size wide, the list's rows longer than its page.
	 */
	private boolean scrollbar(int id) {
		androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view(id);
		return list.isVerticalScrollBarEnabled() && !list.isScrollbarFadingEnabled()
				&& list.getVerticalScrollbarWidth() == list.getResources().getDimensionPixelSize(R.dimen.thermostat_list_scroll_size)
				&& list.computeVerticalScrollRange() > list.computeVerticalScrollExtent();
	}

	/** Presses the - (left) or + of a shown Room EQ row. */
	private void eqPress(String row, boolean bLeft) {
		for (View v : views(R.id.tv_hda_roomeq_listview_item_center1))
			if (row.equals(((TextView) v).getText().toString())) {
				touch(((View) v.getParent().getParent()).findViewById(bLeft ? R.id.btn_hda_roomeq_listview_item_left : R.id.btn_hda_roomeq_listview_item_right), 50);
				return;
			}
		throw new AssertionError("no EQ row " + row + ": " + m_panel.texts());
	}

	/** The position of a shown Room EQ row's bar (-100 while the row isn't shown). */
	private int eqLevel(String row) {
		for (View v : views(R.id.tv_hda_roomeq_listview_item_center1))
			if (row.equals(((TextView) v).getText().toString()))
				return ((SeekBar) ((View) v.getParent()).findViewById(R.id.hda_seekbar_mark_horizontal)).getProgress();
		return -100;
	}

	/**
	 * HDA system (Kitchen, "Audio" menu; each button's macro is played by the base station as an
	 * HDA special jump, TCCore.ActionJump_Remote 0x60-0x66): Room EQ (view type 40) shows the
	 * zone's EQ from tcsystem/global/hda/zone/1/1/ (bass 2, treble -1), - sends treble -2 (JSON
	 * zone ctrl, 0x12E) and the reopened page shows the base station's new value; Lip Sync at 0
	 * sends nothing on - (the page's lower bound); Zone Status (44) shows both zones with that
	 * treble; Input Status
	 * (44) the inputs (316) with the audio sensed (tcsystem/global/hda/input/...); Amp Status (44)
	 * the amplifiers (320), the peaking Kitchen R's light red; Zone Volume (41) the zones, whose mute goes to the base station and
	 * comes back on the zone's topic; Volume Mixer (41) lists the inputs to choose from its Input
	 * key and from its Options row taken by a finger; Zone EQ (41, then 40) the chosen zone's EQ;
	 * Announcements (43) lists the base station's announcements, its sort choice is picked by a finger
	 * on its key, and plays one in the zones chosen (310 -> 311); a ducking event shows its details
	 * (327), turns on its zone that is off (322) and starts (310), its page lists each affected zone
	 * once, its Info notice the event's values (its status on tcsystem/global/hda/announce/3/); End
	 * All Ducking Events ends it and Radio Ducking (323 -> 300); the Microphone announcement's
	 * page shows the home's microphone (311 names it) and its level changed, its row's keys and
	 * lights apart from its texts, and its settings key opens the mic's settings. The lists of
	 * Room EQ and Input Status run below their page and show their scrollbar; the four
	 * announcements' list none.
	 */
	@Test
	public void hdaSystem() throws Exception {
		toMainScreen();
		assertTrue("MQTT not connected", mqttConnected(60_000));
		selectRoom(2, -1);
		assertTrue("Kitchen not selected", see("Sleep Timer", 30_000));
		// Room EQ: Bass 2 and Treble -1 of -7..7 are progress 9 and 6
		openHda("Room EQ", 40);
		assertTrue("EQ rows not shown: " + m_panel.texts(), m_panel.run(30_000, () -> m_panel.shows("Tone Shaping") && m_panel.shows("Voice")));
		// its rows run below the page: the list shows its scrollbar as it opens
		assertTrue("Room EQ's scrollbar not shown", m_panel.run(5_000, () -> scrollbar(R.id.hda_roomeq_list)));
		assertTrue("bass, treble not 2, -1", eqLevel("Bass") == 9 && eqLevel("Treble") == 6);
		eqPress("Treble", true);
		assertTrue("treble - not shown", m_panel.run(5_000, () -> eqLevel("Treble") == 5));
		hdaSent();
		// Lip Sync (the last row) at 0: - is refused by the page
		((androidx.recyclerview.widget.RecyclerView) view(R.id.hda_roomeq_list)).scrollToPosition(4);
		assertTrue("Lip Sync row not shown", see("Lip Sync", 5_000));
		eqPress("Lip Sync", true);
		m_panel.run(5_000, null);
		// reopened: the base station's value (a press lost while the command channel was busy
		// shows the old value; the user presses again)
		boolean bKept = false;
		for (int i = 0; i < 2 && !bKept; i++) {
			openHda("Room EQ", 40);
			assertTrue("EQ rows not shown again", m_panel.run(30_000, () -> eqLevel("Lip Sync") != -100 || eqLevel("Treble") != -100));
			((androidx.recyclerview.widget.RecyclerView) view(R.id.hda_roomeq_list)).scrollToPosition(0);
			assertTrue("Treble row not shown", m_panel.run(10_000, () -> eqLevel("Treble") != -100));
			bKept = m_panel.run(10_000, () -> eqLevel("Treble") == 5);
			if (!bKept) {
				System.out.println("[audio] treble not kept: pressed again");
				eqPress("Treble", true);
				hdaSent();
			}
		}
		assertTrue("base station's treble -2 not shown: " + eqLevel("Treble"), bKept);
		System.out.println("[audio] HDA-ROOM-EQ-OK");
		assertTrue("zone status not shown", openHda("Zone Status", 44, "Living Room"));
		assertTrue("Pantry's treble not shown", see("Treble: -2", 10_000) && shows("Volume: 30%"));
		// Living Room (off) turned on while the page shows: its new rows show its input and no ducking input
		com.bratevo.tcandroid.module.hda.common.network.HDANetworkUtils.getInstance().sendCMD(1, "{\"type\":\"set\",\"zone\":{\"id\":\"0\",\"ctrl\":{\"power\":\"on\"}}}");
		boolean bOn = m_panel.run(10_000, () -> texts(R.id.hda_zone_text11).stream().anyMatch(t -> t.replace('\u00a0', ' ').trim().equals("Cable Box"))
				&& texts(R.id.hda_zone_text4).stream().filter(t -> t.replace('\u00a0', ' ').equals("Ducking Input: None")).count() == 2);
		assertTrue("Living Room's rows not shown: " + texts(R.id.hda_zone_text11) + texts(R.id.hda_zone_text4), bOn);
		hdaSent();
		com.bratevo.tcandroid.module.hda.common.network.HDANetworkUtils.getInstance().sendCMD(1, "{\"type\":\"set\",\"zone\":{\"id\":\"0\",\"ctrl\":{\"power\":\"off\"}}}");
		assertTrue("Living Room not off again", m_panel.run(10_000, () -> !texts(R.id.hda_zone_text11).stream().anyMatch(t -> t.contains("Cable Box"))));
		hdaSent();
		assertTrue("input status not shown", openHda("Input Status", 44, "Unbalanced Analog RCA") && m_panel.shows("Detecting Audio:"));
		assertTrue("Input Status' scrollbar not shown", m_panel.run(5_000, () -> scrollbar(R.id.hda_volume_select_input_list)));
		assertTrue("amp status not shown", openHda("Amp Status", 44, "Kitchen L Thermal"));
		// the sample home's Kitchen R peaks: its light is red, Kitchen L's green
		assertTrue("Kitchen R's peak light not red", ampLight("Kitchen R Peak") == R.drawable.red_light_on);
		assertTrue("Kitchen L's peak light not green", ampLight("Kitchen L Peak") == R.drawable.green_light_on);
		System.out.println("[audio] HDA-STATUS-OK");
		assertTrue("zones not shown", openHda("Zone Volume", 41, "Radio"));
		// the Pantry's row: mute (toggle) and volume + go to the base station, its pushes show
		final View row = zoneRow("Pantry");
		assertTrue("no Pantry row", row != null);
		assertTrue("Pantry shown muted", imageRes(row.findViewById(R.id.hda_volume_item_mute)) == R.drawable.selector_btn_unmute);
		row.findViewById(R.id.hda_volume_item_mute).performClick();
		assertTrue("pushed mute not shown", m_panel.run(10_000, () -> imageRes(row.findViewById(R.id.hda_volume_item_mute)) == R.drawable.selector_btn_mute));
		// volume + with the mute's command answered and the panel idle (its own requests share the
		// core's reply buffer)
		hdaSent();
		m_panel.awaitIdle();
		touch(row.findViewById(R.id.btn_hda_volume_item_up), 50);
		assertTrue("pushed volume not shown", m_panel.run(10_000, () -> ((TextView) row.findViewById(R.id.hda_volume_item_volume_value)).getText().toString().trim().equals("31%")));
		System.out.println("[audio] HDA-VOLUME-OK");
		// Volume Mixer (41): its Input key asks the inputs (304) and lists them to choose; back on
		// the mixer, Options shows its rows and a finger on a row's text takes that row
		assertTrue("mixer not shown", openHda("Volume Mixer", 41, "Radio"));
		m_panel.finger(view(R.id.title_right_button1));
		assertTrue("input list not shown from the Input key", see("Cable Box", 15_000));
		view(R.id.title_left_button).performClick();
		assertTrue("mixer not back", m_panel.run(10_000, () -> !shows("Cable Box") && shows("Volume Mixer")));
		view(R.id.title_right_button2).performClick();
		assertTrue("mixer options not shown", see("Advanced Settings", 15_000));
		m_panel.tap("Select Input");
		assertTrue("input list not shown from Options", see("Cable Box", 15_000));
		// Cable Box, OK, the Pantry zone (on Radio), OK: the base station sets its input (306)
		// and the mixer, reloaded, shows the Pantry on Cable Box
		m_panel.tap("Cable Box");
		m_panel.finger(view(R.id.title_right_button2));
		assertTrue("zone choice not shown", see("Select Zones", 15_000) && see("Pantry", 15_000));
		m_panel.tap("Pantry");
		m_panel.awaitIdle();
		m_panel.finger(view(R.id.title_right_button2));
		assertTrue("Pantry's new input not shown", m_panel.run(30_000, () -> zoneRow("Pantry") != null
				&& "Cable Box".equals(((TextView) zoneRow("Pantry").findViewById(R.id.hda_volume_item_inputname)).getText().toString())));
		System.out.println("[audio] HDA-MIXER-OK");
		// Zone EQ (0x67): the zones (314), the first (Living Room) chosen, OK opens its EQ (40 as
		// zone EQ) with its values; + on Bass sends bass 1 to that zone
		assertTrue("zones not listed", openHda("Zone EQ", 41, "Living Room"));
		view(R.id.title_right_button2).performClick();
		assertTrue("zone EQ not shown", see("Zone EQ - Living Room", 30_000));
		((androidx.recyclerview.widget.RecyclerView) view(R.id.hda_roomeq_list)).scrollToPosition(0);
		assertTrue("zone EQ bass not 0: " + eqLevel("Bass") + " " + m_panel.texts(), m_panel.run(30_000, () -> eqLevel("Bass") == 7));
		eqPress("Bass", false);
		assertTrue("zone bass + not shown", m_panel.run(5_000, () -> eqLevel("Bass") == 8));
		hdaSent();
		System.out.println("[audio] HDA-ZONE-EQ-OK");
		assertTrue("announcements not shown", openHda("Announcements", 43, "Dinner Is Ready"));
		// its four rows fit the page (the list doesn't scroll): no scrollbar
		assertTrue("a scrollbar shown on the four announcements", !scrollbar(R.id.hda_volume_select_input_list));
		// its Options: the sort choices; a finger on Alphabetical Order's key picks it (On, Device
		// Type's Off), Back shows the list again
		view(R.id.title_right_button2).performClick();
		assertTrue("sort choices not shown", see("Alphabetical Order", 10_000));
		m_panel.finger(views(R.id.hda_announce_sort_select).get(1));
		assertTrue("Alphabetical Order not picked", m_panel.run(5_000, () -> backgroundRes(views(R.id.hda_announce_sort_select).get(1)) == R.drawable.radio1
				&& backgroundRes(views(R.id.hda_announce_sort_select).get(0)) == R.drawable.radio0));
		view(R.id.title_left_button).performClick();
		assertTrue("announcements not shown after the sort", see("Dinner Is Ready", 10_000));
		tapText("Dinner Is Ready");
		assertTrue("sound file notice not shown", see("Select Zones", 10_000));
		tapText("Select Zones");
		assertTrue("zone choice not shown", m_panel.run(30_000, () -> TCApp.getInstance().getModuleManager().isRunning(41)));
		assertTrue("zones not listed", see("Living Room", 30_000));
		// OK with no zone chosen: the page asks for one and sends nothing
		view(R.id.title_right_button2).performClick();
		assertTrue("no-zone notice not shown", see("Please select at least one zone for this Sound File Announcement.", 10_000));
		tapText("OK");
		m_panel.run(2_000, null);
		chooseZone("Pantry");
		assertTrue("announcement not started", m_panel.run(30_000, () -> TCApp.getInstance().getModuleManager().isRunning(41) && shows("Dinner Is Ready") && !shows("Select Zones")));
		System.out.println("[audio] HDA-ANNOUNCE-OK");
		// a ducking event: its row asks the event's details (326); with the Living Room's zone off,
		// Next lists that zone to turn on, OK turns it on (322) and starts the event (310): the
		// event's page shows the zone on its input
		assertTrue("announcements not shown again", openHda("Announcements", 43, "Paging Ducking"));
		tapText("Paging Ducking");
		assertTrue("ducking event not shown", see("Living Room - OFF", 10_000) && shows("Volume Reduction: 60%"));
		tapText("Next");
		assertTrue("zones to turn on not shown", see("Turn on Zone for the Event?", 10_000));
		// OK with the panel idle: the zone's turn-on (322) and the event's start after its answer
		// meet no background request (they share the core's reply buffer)
		// a quick double tap on the zone (the second before the list redraws) chooses it once
		for (View v : views(R.id.hda_select_input_name))
			if ("Living Room".equals(((TextView) v).getText().toString())) {
				((View) v.getParent()).performClick();
				((View) v.getParent()).performClick();
			}
		m_panel.awaitIdle();
		view(R.id.title_right_button2).performClick();
		java.util.function.BooleanSupplier started = () -> TCApp.getInstance().getModuleManager().isRunning(41)
				&& shows("Ducking Input") && shows("Cable Box");
		if (!m_panel.run(15_000, started) && shows("Turn on Zone for the Event?")) {
			// a start that got no answer (a request of the panel's own met it) leaves the zones
			// shown: the user presses OK again
			System.out.println("[audio] ducking event not started: OK pressed again");
			m_panel.awaitIdle();
			view(R.id.title_right_button2).performClick();
		}
		assertTrue("ducking event not started", m_panel.run(30_000, started));
		System.out.println("[audio] HDA-DUCKING-OK");
		// the page lists each affected zone once, in the event's order, with the home's level and
		// input (the Pantry's from the steps above; the Living Room's, now on)
		assertTrue("affected zones not listed once with their values: " + texts(R.id.hda_volume_item_zonename), m_panel.run(10_000,
				() -> texts(R.id.hda_volume_item_zonename).equals(Arrays.asList("Ducking Input", "Pantry", "Living Room"))
						&& "31%".equals(rowValue("Pantry")) && "Cable Box".equals(inputName("Pantry"))
						&& "40%".equals(rowValue("Living Room")) && "Cable Box".equals(inputName("Living Room"))));
		// its Ducking Input row's Info: the event's input, zones, reduction and duration from the home
		m_panel.finger(zoneRow("Ducking Input").findViewById(R.id.btn_hda_volume_mic_info));
		assertTrue("ducking info's values not shown", see("Ducking Input: Paging Mic", 10_000) && shows("Affected Zones: Pantry, Living Room")
				&& shows("Volume Reduction: 60%") && shows("Duration: 0 seconds"));
		m_panel.tap("OK");
		assertTrue("ducking info not closed", m_panel.run(10_000, () -> !shows("Affected Zones")));
		endAllDucking();
		// the Microphone announcement in the Pantry zone (311 names its source): the page's
		// Microphone row shows the home's Paging Mic (tcsystem/global/hda/mic/0/1/: -10 dB, Peak
		// off, Phantom on), and its + changes the level in the home, shown pushed
		java.util.function.Supplier<String> level = () -> rowValue("Microphone");
		for (int i = 0; i < 2 && !"-10".equals(level.get()); i++) {
			// the zone list's request (328) refused, or the start's answer lost, while a request of
			// the panel's own is out (they share the core) leaves the zones or the row unshown: the
			// user opens the announcement again
			assertTrue("announcements not shown for the microphone", openHda("Announcements", 43, "Kitchen Paging"));
			tapText("Kitchen Paging");
			assertTrue("microphone notice not shown", see("Select Zones", 10_000));
			tapText("Select Zones");
			if (see("Living Room", 15_000)) {
				chooseZone("Pantry");
				m_panel.run(15_000, () -> "-10".equals(level.get()));
			}
		}
		assertTrue("home's microphone level not shown: " + level.get(), "-10".equals(level.get()));
		View mic = zoneRow("Microphone");
		assertTrue("Peak on or Phantom off", imageRes(mic.findViewById(R.id.iv_hda_volume_mic_red)) == R.drawable.red_light_off
				&& imageRes(mic.findViewById(R.id.iv_hda_volume_mic_green)) == R.drawable.green_light_on);
		hdaSent();
		m_panel.awaitIdle();
		touch(mic.findViewById(R.id.btn_hda_volume_item_up), 50);
		assertTrue("home's changed level not shown: " + level.get(), m_panel.run(10_000, () -> "-9".equals(level.get())));
		// its row's keys and lights lie apart from its texts, its name is whole, its settings key
		// shows a word (a picture, not a plain block) and a finger on it opens the mic's settings
		mic = zoneRow("Microphone");
		for (int key : new int[] { R.id.iv_hda_volume_mic_red, R.id.iv_hda_volume_mic_green, R.id.btn_hda_volume_mic_info, R.id.hda_volume_item_mute })
			for (int text : new int[] { R.id.hda_volume_item_zonename, R.id.hda_volume_item_inputname, R.id.hda_volume_item_volume_value })
				assertTrue("mic row: a key over a text", !android.graphics.Rect.intersects(onScreen(mic.findViewById(key)), onScreen(mic.findViewById(text))));
		assertTrue("mic row: mute key over the settings key", !android.graphics.Rect.intersects(onScreen(mic.findViewById(R.id.btn_hda_volume_mic_info)), onScreen(mic.findViewById(R.id.hda_volume_item_mute))));
		assertTrue("mic row: name cut", ((TextView) mic.findViewById(R.id.hda_volume_item_zonename)).getLayout().getEllipsisCount(0) == 0);
		assertTrue("mic settings key shows no word", mic.findViewById(R.id.btn_hda_volume_mic_info).getBackground().getCurrent() instanceof android.graphics.drawable.NinePatchDrawable);
		m_panel.finger(mic.findViewById(R.id.btn_hda_volume_mic_info));
		assertTrue("mic settings not opened", see("Phantom Power", 10_000) && shows("Noise Suppressor"));
		// its settings pages open with the home's mic (state.json hda.mic); a value changed on each
		// is kept by the base station: shown again after Back and the page picked again
		micSetting("Limiter", () -> rowValue("Threshold"), "40", () -> touch(zoneRow("Threshold").findViewById(R.id.btn_hda_volume_item_down), 50), "39");
		micSetting("Noise Suppressor", () -> rowValue("Release Time"), "40", () -> touch(zoneRow("Release Time").findViewById(R.id.btn_hda_volume_item_down), 50), "39");
		// Parametric EQ (a page of its own), band 1: 100 Hz, gain 2 (bar -20..6); Back leaves the
		// settings list hearing the mic (Phantom Power below)
		micSetting("Parametric EQ", () -> shows("100 Hz") ? "" + eqLevel("Gain") : null, "22", () -> eqPress("Gain", true), "21");
		// Phantom Power: Disabled, its notice's Yes; the list shows it, and the Microphone row's light is off
		m_panel.tap("Phantom Power");
		assertTrue("phantom choices not shown", see("Disabled", 10_000));
		m_panel.tap("Disabled");
		assertTrue("phantom notice not shown", see("Are you sure?", 10_000));
		m_panel.tap("Yes");
		assertTrue("Disabled not shown chosen", m_panel.run(10_000, () -> backgroundRes(views(R.id.hda_announce_sort_select).get(1)) == R.drawable.radio1));
		m_panel.finger(view(R.id.title_left_button));
		assertTrue("mic settings not back", see("Noise Suppressor", 10_000));
		m_panel.finger(view(R.id.title_left_button));
		assertTrue("Phantom light not off", m_panel.run(15_000, () -> zoneRow("Microphone") != null
				&& imageRes(zoneRow("Microphone").findViewById(R.id.iv_hda_volume_mic_green)) == R.drawable.green_light_off));
		System.out.println("[audio] HDA-MIC-OK");
	}

	/**
	 * End All Ducking Events: Radio Ducking started too (its Play Now), the announcement list marks
	 * both ducking events playing; its last row, YES: the base station ends them (323), its answer
	 * (300) brings the notice, and after its OK the list marks neither playing.
	 */
	private void endAllDucking() throws Exception {
		// pressed with the panel idle; a request refused while one of the panel's own is out (Play
		// Now's page opens all the same) leaves it not marked playing: the user starts it again
		for (int i = 0; i < 2 && !(openHda("Announcements", 43, "Radio Ducking") && m_panel.run(5_000, () -> playing("Radio Ducking", true))); i++) {
			m_panel.awaitIdle();
			tapText("Radio Ducking");
			if (see("Play Now", 10_000)) {
				m_panel.awaitIdle();
				tapText("Play Now");
				m_panel.run(30_000, () -> zoneRow("Ducking Input") != null);
			}
		}
		assertTrue("both ducking events not shown playing", m_panel.run(10_000, () -> playing("Paging Ducking", true) && playing("Radio Ducking", true)));
		m_panel.tap("End All Ducking Events");
		assertTrue("end all not asked", see("End all Ducking Events playing in the system?", 10_000));
		m_panel.awaitIdle();
		m_panel.tap("Yes");
		assertTrue("ended notice not shown", see("All Ducking Events playing in the system have ended.", 10_000));
		m_panel.tap("OK");
		assertTrue("a ducking event still shown playing", m_panel.run(10_000, () -> !shows("have ended") && playing("Paging Ducking", false) && playing("Radio Ducking", false)));
	}

	/** The announcement list shows the row of this name, its speaker (the event plays) shown or not. */
	private boolean playing(String name, boolean bShown) {
		View row = row(R.id.hda_announce_title, name);
		return row != null && bShown == row.findViewById(R.id.hda_announce_speaker).isShown();
	}

	/** The value a shown HDA row (a zone, the mic, a mic setting) shows, null while none shows. */
	private String rowValue(String name) {
		View row = zoneRow(name);
		return row == null ? null : ((TextView) row.findViewById(R.id.hda_volume_item_volume_value)).getText().toString().trim();
	}

	/**
	 * A mic settings page picked from the settings list shows what value gives; change (with the
	 * panel idle) shows changed, is answered; Back, the page picked again shows changed.
	 */
	private void micSetting(String page, java.util.function.Supplier<String> value, String was, Runnable change, String changed) throws Exception {
		for (String want : new String[] { was, changed }) {
			m_panel.tap(page);
			assertTrue(page + " does not show " + want + ": " + value.get(), m_panel.run(15_000, () -> want.equals(value.get())));
			if (want == was) {
				m_panel.awaitIdle();
				change.run();
				assertTrue(page + ": change not shown: " + value.get(), m_panel.run(5_000, () -> changed.equals(value.get())));
				hdaSent();
			}
			m_panel.finger(view(R.id.title_left_button));
			assertTrue(page + ": Back did not show the settings", see("Phantom Power", 15_000));
		}
	}

	/** A view of the mixer's Advanced Settings pages (their title bar repeats the mixer's ids). */
	private View adv(int id) {
		return m_panel.top().findViewById(R.id.hda_advanced_settings).findViewById(id);
	}

	/** The shown settings rows' names (HDACommonUtils writes them with no-break spaces). */
	private List<String> advRows() {
		List<String> out = new ArrayList<>();
		for (String t : texts(R.id.ring_settings_main_normal_text))
			out.add(t.replace('\u00a0', ' '));
		return out;
	}

	/** The finger on a settings row's name, or on its key (id) when not 0. */
	private void advTap(String row, int key) throws Exception {
		for (View v : views(R.id.ring_settings_main_normal_text))
			if (row.equals(((TextView) v).getText().toString().replace('\u00a0', ' '))) {
				System.out.println("[audio] finger on " + row);
				m_panel.finger(key == 0 ? v : ((View) v.getParent()).findViewById(key));
				return;
			}
		throw new AssertionError("no settings row " + row + ": " + advRows());
	}

	/** The finger on a settings row's name, then the page it opens, up once it shows this row. */
	private void advOpen(String row, String shown) throws Exception {
		advTap(row, 0);
		assertTrue(row + " did not open " + shown + ": " + advRows(), m_panel.run(10_000, () -> advRows().contains(shown)));
	}

	/** A finger put on the drag key of the order page's second row, moved up to the first row's place, lifted. */
	private void advDragUp() throws Exception {
		androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) adv(R.id.ring_settings_main_listview);
		View key = list.getChildAt(1).findViewById(R.id.ring_settings_order), root = m_panel.root();
		int[] at = new int[2], r = new int[2];
		key.getLocationInWindow(at);
		root.getLocationInWindow(r);
		float x = at[0] - r[0] + key.getWidth() / 2f, y = at[1] - r[1] + key.getHeight() / 2f;
		// a little past the first row's top (ItemTouchHelper swaps once the row is above it)
		float dy = list.getChildAt(0).getTop() - list.getChildAt(1).getTop() - 20;
		Panel.touch(root, MotionEvent.ACTION_DOWN, x, y);
		m_panel.run(200, null);
		for (int i = 1; i <= 4; i++) {
			Panel.touch(root, MotionEvent.ACTION_MOVE, x, y + dy * i / 4);
			m_panel.run(200, null);
		}
		Panel.touch(root, MotionEvent.ACTION_UP, x, y + dy);
		m_panel.run(500, null);
	}

	/** The Save key of a settings page, then OK on its confirmation. */
	private void advSave() throws Exception {
		m_panel.finger(adv(R.id.title_right_button));
		assertTrue("changes not confirmed", see("Your changes have been saved.", 10_000));
		m_panel.tap("OK");
		m_panel.run(1_000, null);
	}

	/**
	 * HDA Volume Mixer (Kitchen, "Audio" menu, view type 41): its Input key, Radio for the Living
	 * Room's zone, which is off (306): the zone plays it, the mixer shows it on Radio. Options →
	 * Advanced Settings, each
	 * page by finger: Zone List → Set Zone List Order, the Pantry dragged above the Living Room
	 * and saved (the mixer lists the Pantry first); Add/Remove Zones, the Living Room's mark taken
	 * off and saved (the mixer lists the Pantry alone); "Mute All" Setup: Mute zones displayed in
	 * list; Volume Display looked at; Input List → Add/Remove Inputs, Radio taken off, Set Input
	 * List Order, the second input dragged up and saved (the mixer's Select Input lists them so,
	 * without Radio). Mute All mutes every zone at first (324); set to the displayed zones, it
	 * un-mutes the Pantry alone (330). The pushed statuses show each.
	 */
	@Test
	public void hdaAdvancedSettings() throws Exception {
		toMainScreen();
		assertTrue("MQTT not connected", mqttConnected(60_000));
		selectRoom(2, -1);
		assertTrue("Kitchen not selected", see("Sleep Timer", 30_000));
		assertTrue("mixer not shown", openHda("Volume Mixer", 41, "Radio"));
		assertTrue("mixer zones", m_panel.run(10_000, () -> texts(R.id.hda_volume_item_zonename).equals(Arrays.asList("Living Room", "Pantry"))));
		// the Input key, Radio, OK, the Living Room (its zone off), OK: the zone plays Radio
		assertTrue("Living Room not shown off", "Off".equals(inputName("Living Room")));
		m_panel.finger(view(R.id.title_right_button1));
		assertTrue("input list not shown", see("Cable Box", 15_000));
		m_panel.tap("Radio");
		m_panel.finger(view(R.id.title_right_button2));
		assertTrue("zone choice not shown", see("Select Zones", 15_000) && see("Living Room", 15_000));
		m_panel.tap("Living Room");
		m_panel.awaitIdle();
		m_panel.finger(view(R.id.title_right_button2));
		assertTrue("Living Room not shown on Radio: " + inputName("Living Room"), m_panel.run(30_000, () -> "Radio".equals(inputName("Living Room"))));
		// Mute All as set up at first (all zones in the system, 324): the Pantry's pushed status shows it muted
		muteAll("Mute All Zones", R.drawable.selector_btn_mute);
		m_panel.finger(view(R.id.title_right_button2));
		assertTrue("mixer options not shown", see("Advanced Settings", 15_000));
		m_panel.tap("Advanced Settings");
		assertTrue("settings rows not shown", m_panel.run(10_000, () -> advRows().size() == 4));
		advOpen("Zone List", "Set Zone List Order");
		advOpen("Set Zone List Order", "Pantry");
		assertTrue("zones to order: " + advRows(), advRows().equals(Arrays.asList("Living Room", "Pantry")));
		advDragUp();
		assertTrue("Pantry not dragged up: " + advRows(), advRows().equals(Arrays.asList("Pantry", "Living Room")));
		advSave();
		assertTrue("mixer not in the new order", m_panel.run(10_000, () -> texts(R.id.hda_volume_item_zonename).equals(Arrays.asList("Pantry", "Living Room"))));
		advOpen("Add/Remove Zones", "Living Room");
		advTap("Living Room", R.id.ring_settings_radio);
		advSave();
		assertTrue("Living Room still on the mixer", m_panel.run(10_000, () -> texts(R.id.hda_volume_item_zonename).equals(Arrays.asList("Pantry"))));
		m_panel.finger(adv(R.id.title_left_button));
		assertTrue("settings rows not back", m_panel.run(10_000, () -> advRows().contains("Volume Display")));
		advOpen("\"Mute All\" Setup", "Mute zones displayed in list");
		advTap("Mute zones displayed in list", 0);
		m_panel.finger(adv(R.id.title_right_button));
		assertTrue("settings rows not back", m_panel.run(10_000, () -> advRows().contains("Volume Display")));
		advOpen("Volume Display", "Show numeric percentage");
		m_panel.finger(adv(R.id.title_left_button));
		assertTrue("settings rows not back", m_panel.run(10_000, () -> advRows().contains("Input List")));
		advOpen("Input List", "Add/Remove Inputs");
		advOpen("Add/Remove Inputs", "Radio");
		advTap("Radio", R.id.ring_settings_radio);
		advSave();
		advOpen("Set Input List Order", "Cable Box");
		assertTrue("inputs to order: " + advRows(), advRows().size() == 2 && !advRows().contains("Radio"));
		List<String> inputs = advRows();
		advDragUp();
		assertTrue("input not dragged up: " + advRows(), advRows().equals(Arrays.asList(inputs.get(1), inputs.get(0))));
		advSave();
		assertTrue("input list rows not back: " + advRows(), m_panel.run(10_000, () -> advRows().contains("Add/Remove Inputs")));
		m_panel.finger(adv(R.id.title_left_button));
		assertTrue("settings rows not back: " + advRows(), m_panel.run(10_000, () -> advRows().contains("Volume Display")));
		m_panel.finger(adv(R.id.title_left_button));
		assertTrue("settings not left: " + m_panel.texts(), m_panel.run(10_000, () -> !adv(R.id.ring_settings_main_listview).isShown()));
		System.out.println("[audio] HDA-ADVANCED-SET");
		// the mixer's Select Input: the inputs kept, in their new order
		m_panel.finger(view(R.id.title_right_button2));
		assertTrue("mixer options not shown", see("Select Input", 15_000));
		m_panel.tap("Select Input");
		assertTrue("inputs not in the new order: " + texts(R.id.hda_select_input_name), m_panel.run(15_000, () -> texts(R.id.hda_select_input_name).equals(Arrays.asList(inputs.get(1), inputs.get(0)))));
		m_panel.finger(view(R.id.title_left_button));
		assertTrue("mixer not back", m_panel.run(10_000, () -> !shows("Cable Box") && shows("Volume Mixer")));
		// Mute All with the displayed zone (the Pantry, muted) alone: it un-mutes that zone (330)
		muteAll("Unmute All Zones", R.drawable.selector_btn_unmute);
		System.out.println("[audio] HDA-ADVANCED-OK");
	}

	/** The mixer's Options, the Mute All row (named as the code names it then), Yes; then the Pantry's mute key shows this picture. */
	private void muteAll(String row, int picture) throws Exception {
		m_panel.finger(view(R.id.title_right_button2));
		assertTrue("mixer options not shown", see(row, 15_000));
		m_panel.tap(row);
		assertTrue("mute all not asked", see("Are you sure", 10_000));
		m_panel.awaitIdle();
		m_panel.tap("Yes");
		assertTrue("Pantry's mute not shown", m_panel.run(10_000, () -> zoneRow("Pantry") != null
				&& imageRes(zoneRow("Pantry").findViewById(R.id.hda_volume_item_mute)) == picture));
	}

	/** The input name the mixer shows on this zone's row ("Off" for a zone that is off), null when none. */
	private String inputName(String zone) {
		View row = zoneRow(zone);
		return row == null ? null : ((TextView) row.findViewById(R.id.hda_volume_item_inputname)).getText().toString();
	}

	/** The light beside an Amp Status row's peak text (its spaces shown as no-break spaces). */
	private int ampLight(String text) {
		for (View v : views(R.id.hda_amp_text2))
			if (text.equals(((TextView) v).getText().toString().replace('\u00A0', ' ')))
				return imageRes(((View) v.getParent()).findViewById(R.id.iv_hda_amp_peak));
		return 0;
	}

	/** The shown HDA zone row of this name (its name's parent), null when none. */
	private View zoneRow(String name) {
		return row(R.id.hda_volume_item_zonename, name);
	}

	/** The shown row whose text of this id reads name (the text's parent), null when none. */
	private View row(int id, String name) {
		for (View v : views(id))
			if (name.equals(((TextView) v).getText().toString()))
				return (View) v.getParent();
		return null;
	}

	/**
	 * TSP (view type 15, the AV receiver): the base station names the Living Room's DMS-AV
	 * (4058), the app finds it by MAC (UDP) and reads its settings over TCP (51000 0x0A); the
	 * Equalizer page's EQ type arrow sets the type on the device (51000 0x09). In the Kitchen,
	 * which has none, the base station refuses and the app says so.
	 */
	@Test
	public void tsp() throws Exception {
		toMainScreen();
		runModule(15);
		assertTrue("TSP menu not shown", see("Equalizer", 30_000));
		// the page finds the device in the background (4058, the device by its MAC, its settings),
		// then polls it; a tap before that does nothing
		assertTrue("TSP device not found: " + m_panel.texts(), m_panel.run(60_000, () -> tspPolling()));
		touch(view(R.id.item_equalizer), 50);
		assertTrue("equalizer page not shown", see("EQ Type", 15_000));
		touch(view(R.id.ibtn_eq_type_right), 50);
		assertTrue("EQ type not shown Flat", see("Flat", 5_000));
		// the device's settings (the page reads them on its work thread) have the type set: Flat (1)
		assertTrue("EQ type not set on the device", m_panel.run(30_000, () -> tspEqType() == 1));
		Object main = tspMain();
		TCApp.getInstance().getModuleManager().gotoMain();
		m_panel.run(30_000, () -> !TCApp.getInstance().getModuleManager().isRunning(15));
		// the left page's one-second close timer is shut down (it ticked on, holding the page)
		assertTrue("TSP close timer still running", m_panel.run(30_000, () -> tspTimerGone(main)));
		selectRoom(2, -1);
		assertTrue("Kitchen not selected", see("Sleep Timer", 30_000));
		// the Kitchen's loads done before the page asks (the same one reply buffer)
		m_panel.awaitIdle();
		// the page shows its notice and closes a second later (real time): under load both can come
		// between two looks at the screen, so the notices are taken as they come up
		List<String> notices = m_panel.notices();
		runModule(15);
		assertTrue("no-connection notice not shown: " + notices, m_panel.run(30_000, () -> notices.contains("There is no TSP connection!")));
		System.out.println("[audio] notices " + notices);
		System.out.println("[audio] AUDIO-TSP-OK");
	}

	/** The TSP module's main page, or null. */
	private static Object tspMain() throws Exception {
		java.lang.reflect.Field f = com.bratevo.tcandroid.module.tsp.TSPModule.class.getDeclaredField("mTSPMain");
		f.setAccessible(true);
		return f.get(TCApp.getInstance().getModuleManager().getModule(15));
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** True once the TSP page found its device and polls it (its polling thread started after both reads). */
	private static boolean tspPolling() {
		try {
			Object main = tspMain();
			Thread t = main == null ? null : (Thread) field(main, "m_Thread");
			return t != null && t.isAlive();
		} catch (Exception e) {
			return false;
		}
	}

	/** True once the TSP page's close timer is shut down and dropped. */
	private static boolean tspTimerGone(Object main) {
		try {
			return field(main, "timer") == null;
		} catch (Exception e) {
			return false;
		}
	}

	/** The EQ type of the device's last settings the TSP page read (-1 when none). */
	private static int tspEqType() {
		try {
			Object main = tspMain();
			return main == null ? -1 : ((Number) field(field(main, "struTspInfo"), "EQType")).intValue();
		} catch (Exception e) {
			return -1;
		}
	}
}
