package com.bratevo.tcandroid.ipcam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.ipcam.widget.IPCam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.panel.RcSetup;
import stubs.panel.WallPanel;
import stubs.run.Panel;

/**
 * The IP camera scenarios, each run by CameraTest in its own app JVM in the app's
 * namespace against the base-station stand-in and the camera stand-ins (stubs.ipcam).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFlows {
	private Panel m_panel;

	private void toMainScreen() throws Exception {
		if (System.getenv("CAM_LOG") != null)
			org.robolectric.shadows.ShadowLog.stream = System.out;
		// the system's task list: the app's activity on top (SystemSettings.notifyTouchEvent asks on every touch)
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		Application app = RuntimeEnvironment.getApplication();
		task.topActivity = new android.content.ComponentName(app, com.bratevo.tcandroid.MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		m_panel = new Panel();
		m_panel.launch();
		assertTrue("main screen not reached; the screen shows " + m_panel.texts(), m_panel.run(180_000, m_panel::onMainScreen));
		m_panel.run(30_000, () -> !m_panel.shows("Please Wait"));
		// the start's macros and requests done
		m_panel.awaitIdle();
	}

	/** A finger on the shown text: down and up on its nearest clickable (or the app's own) view. */
	private void tap(String text) throws Exception {
		View v = Panel.findLast(m_panel.root(), text);
		assertTrue("no \"" + text + "\" on screen: " + m_panel.texts(), v != null);
		v = Panel.toucher(v);
		System.out.println("[cam] tap " + text + " on " + v.getClass().getSimpleName());
		Panel.touch(v);
	}

	/** The camera views shown now, in view order. */
	private List<IPCam> cams() {
		List<IPCam> out = new ArrayList<>();
		collect(m_panel.top().getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<IPCam> out) {
		if (!v.isShown())
			return;
		if (v instanceof IPCam && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(new android.graphics.Rect()))
			out.add((IPCam) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The colour the camera view shows near its top left corner (inside the picture, off the label). */
	private static int colourOf(IPCam cam) {
		Bitmap bmp = Bitmap.createBitmap(cam.getWidth(), cam.getHeight(), Bitmap.Config.ARGB_8888);
		cam.draw(new Canvas(bmp));
		return bmp.getPixel(cam.getWidth() / 2, cam.getHeight() / 2 + cam.getHeight() / 3);
	}

	/** True when the colour is within 40 of r, g, b in each channel (JPEG keeps a flat colour close). */
	static boolean near(int c, int r, int g, int b) {
		return Math.abs(((c >> 16) & 0xff) - r) < 40 && Math.abs(((c >> 8) & 0xff) - g) < 40 && Math.abs((c & 0xff) - b) < 40;
	}

	/** The camera pictures of the sample home's cameras (stubs.ipcam.Cameras): what each view should show. */
	static boolean showsFrontDoor(IPCam c) {
		return near(colourOf(c), 0x20, 0x60, 0xC0);
	}

	static boolean showsGarage(IPCam c) {
		return near(colourOf(c), 0x20, 0xA0, 0x40);
	}

	/** The RTSP camera's grey picture (level 160). */
	static boolean showsDriveway(IPCam c) {
		return near(colourOf(c), 0xA0, 0xA0, 0xA0);
	}

	static boolean showsBackYard(IPCam c) {
		return near(colourOf(c), 0xC0, 0x40, 0x20);
	}

	private String describe() {
		StringBuilder sb = new StringBuilder();
		for (IPCam c : cams())
			sb.append(" [cam ").append(c.getIndexDB()).append(' ').append(c.getWidth()).append('x').append(c.getHeight())
					.append(" #").append(Integer.toHexString(colourOf(c))).append(']');
		return m_panel.texts() + sb.toString();
	}

	/** Runs up to ms until the camera views shown satisfy what; prints them either way. */
	private boolean camsShow(String what, long ms, java.util.function.Predicate<List<IPCam>> test) throws Exception {
		boolean b = m_panel.run(ms, () -> {
			m_panel.frame();
			return test.test(cams());
		});
		System.out.println("[cam] " + what + (b ? " shown: " : " NOT shown: ") + describe());
		return b;
	}

	/** Taps the shown view with this id (a button without text). */
	private void click(int id, String what) throws Exception {
		View v = Panel.findLast(m_panel.root(), id);
		assertTrue("no " + what + " on screen: " + m_panel.texts(), v != null);
		System.out.println("[cam] click " + what);
		v.performClick();
	}

	/** Two taps in quick succession on the view, as GestureDetector takes a double tap. */
	private void doubleTap(View v) throws Exception {
		System.out.println("[cam] double tap");
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		long[] times = { t, t + 40, t + 120, t + 160 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			MotionEvent e = MotionEvent.obtain(i < 2 ? t : t + 120, times[i], actions[i], x, y, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** A finger swiping the pager from right to left (the next page). */
	private void swipeLeft(View pager) throws Exception {
		System.out.println("[cam] swipe left");
		int[] loc = new int[2];
		pager.getLocationInWindow(loc);
		View root = pager.getRootView();
		float y = loc[1] + pager.getHeight() / 2f, x0 = loc[0] + pager.getWidth() * 0.8f, x1 = loc[0] + pager.getWidth() * 0.1f;
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0);
		root.dispatchTouchEvent(e);
		e.recycle();
		for (int i = 1; i <= 8; i++) {
			e = MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y, 0);
			root.dispatchTouchEvent(e);
			e.recycle();
		}
		e = MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x1, y, 0);
		root.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Camera views: the Cameras button opens the multi view with the home's four cameras
	 * (MJPEG, JPEG stream, RTSP, and one configured with a wrong password, which keeps its
	 * no-picture cover); the list button lists them; the cycle view shows one after the other;
	 * a camera picked in the list opens the single view, a swipe the next camera; a double tap
	 * opens it full screen and another closes that.
	 */
	@Test
	public void views() throws Exception {
		toMainScreen();
		tap("Cameras");
		assertTrue(m_panel.see("Multi-View", 20_000));
		assertTrue("the multi view does not show the cameras' pictures", camsShow("multi view", 30_000,
				c -> c.size() == 4 && showsFrontDoor(c.get(0)) && showsGarage(c.get(1)) && showsDriveway(c.get(2))));
		// the camera with the wrong password: refused (the stand-in logs 401), its cover stays
		m_panel.run(3000, null);
		assertTrue("the refused camera shows a picture", !showsBackYard(cams().get(3)));

		click(com.bratevo.tcandroid.R.id.id_ipcam_module_ipcam_control_list, "list");
		assertTrue(m_panel.see("Back Yard", 10_000) && m_panel.shows("Front Door") && m_panel.shows("Garage") && m_panel.shows("Driveway"));

		click(com.bratevo.tcandroid.R.id.id_ipcam_module_ipcam_listview_cycle, "cycle");
		assertTrue(m_panel.see("Cycle-View", 10_000));
		assertTrue(camsShow("cycle: first camera", 20_000, c -> c.size() == 1 && showsFrontDoor(c.get(0))));
		assertTrue(camsShow("cycle: next camera after the cycle time", 20_000, c -> c.size() == 1 && showsGarage(c.get(0))));

		click(com.bratevo.tcandroid.R.id.id_ipcam_module_ipcam_control_list, "list");
		assertTrue(m_panel.see("Garage", 10_000));
		tap("Garage");
		assertTrue(camsShow("single view of the Garage", 20_000, c -> c.size() == 1 && showsGarage(c.get(0))));
		assertTrue(m_panel.shows("Garage"));
		swipeLeft(Panel.findLast(m_panel.root(), com.bratevo.tcandroid.R.id.ipcam_viewpager));
		assertTrue(camsShow("single view after a swipe: the Driveway (RTSP)", 20_000,
				c -> c.size() == 1 && showsDriveway(c.get(0)) && m_panel.shows("Driveway")));

		doubleTap(cams().get(0));
		assertTrue(m_panel.see("Double tap the Screen", 10_000));
		assertTrue(camsShow("full screen", 20_000, c -> c.size() == 1 && c.get(0).getWidth() == m_panel.top().getWindow().getDecorView().getWidth()
				&& showsDriveway(c.get(0))));
		doubleTap(cams().get(0));
		assertTrue(camsShow("back from full screen", 20_000, c -> c.size() == 1 && showsDriveway(c.get(0))
				&& c.get(0).getWidth() < m_panel.top().getWindow().getDecorView().getWidth()));
		m_panel.screenshot(new java.io.File("target/ipcam/single.png"));
	}

	/** Holds the shown control with this id for ms. */
	private void hold(int id, String what, long ms) throws Exception {
		View v = Panel.findLast(m_panel.root(), id);
		assertTrue("no " + what + " on screen: " + m_panel.texts(), v != null);
		m_panel.press(v, what, ms);
		m_panel.run(800, null);
	}

	/**
	 * Camera control: a tap on the Front Door in the multi view opens its single view; the
	 * option button shows its controls; pan left and tilt up are held (press and release), zoom in
	 * held (repeated while held), focus near pressed, the preset "Gate" picked from the list.
	 * CameraTest checks what reached the camera. The Garage, a camera without functions, has no
	 * option button.
	 */
	@Test
	public void control() throws Exception {
		toMainScreen();
		tap("Cameras");
		assertTrue(camsShow("multi view", 30_000, c -> c.size() == 4 && showsFrontDoor(c.get(0))));
		IPCam front = cams().get(0);
		m_panel.press(front, "the Front Door's picture", 60);
		assertTrue(camsShow("single view of the Front Door", 20_000, c -> c.size() == 1 && showsFrontDoor(c.get(0))));
		assertTrue(m_panel.see("Front Door", 5_000));
		click(com.bratevo.tcandroid.R.id.id_ipcam_module_ipcam_control_option, "option");
		assertTrue(m_panel.see("Move", 5_000) && m_panel.shows("Zoom") && m_panel.shows("Focus") && m_panel.see("Gate", 5_000) && m_panel.shows("Porch"));
		hold(com.bratevo.tcandroid.R.id.id_ipcam_module_option_pantilt_left, "pan left", 1500);
		hold(com.bratevo.tcandroid.R.id.id_ipcam_module_option_pantilt_up, "tilt up", 1000);
		hold(com.bratevo.tcandroid.R.id.id_ipcam_module_option_zoom_up, "zoom in", 1500);
		hold(com.bratevo.tcandroid.R.id.id_ipcam_module_option_focus_up, "focus near", 300);
		tap("Gate");
		m_panel.run(2000, null);
		swipeLeft(Panel.findLast(m_panel.root(), com.bratevo.tcandroid.R.id.ipcam_viewpager));
		assertTrue(camsShow("single view of the Garage", 20_000, c -> c.size() == 1 && showsGarage(c.get(0)) && m_panel.shows("Garage")));
		View option = m_panel.top().findViewById(com.bratevo.tcandroid.R.id.id_ipcam_module_ipcam_control_option);
		assertTrue("a camera without functions offers the controls", option == null || !option.isShown());
	}

	/** Someone moves in front of the camera at this address (its event, reported secondsAgo late). */
	private static void motion(String address, int secondsAgo) throws Exception {
		System.out.println("[cam] motion at " + address + (secondsAgo > 0 ? ", " + secondsAgo + " s ago" : ""));
		java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL("http://" + address
				+ "/cgi-bin/event.cgi?motion=1&late=" + secondsAgo).openConnection();
		con.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("admin:secret".getBytes()));
		assertTrue("camera event not taken", con.getResponseCode() == 204);
		con.disconnect();
	}

	private static int topModule() {
		return TCApp.getInstance().getModuleManager().getTopRunning();
	}

	/**
	 * Camera popup on a configured wall panel (a TKP-5500: WallPanel), whose app subscribes
	 * to the camera popups as it joins the base station's MQTT (TCCore.reqMQTTConnect): motion at
	 * the Front Door makes the base station push the popup: the Front Door's picture with the
	 * home's buttons; "Unlock Door" sends 4502, the close button 4503 and the popup goes. Motion
	 * reported too late (over 30 s) opens nothing. The Garage's popup has no
	 * buttons and closes itself after its timeout (6 s).
	 */
	@Test
	@Config(application = WallPanel.class)
	public void popup() throws Exception {
		WallPanel.configured(RuntimeEnvironment.getApplication());
		RcSetup.install(RuntimeEnvironment.getApplication());
		toMainScreen();
		assertTrue("not a wall panel", TCCore.MODEL.bIsURCModel);
		// the app's MQTT client (re)connects every 10 s until it is in: motion again until the popup comes
		boolean bPopup = false;
		for (int i = 0; i < 5 && !bPopup; i++) {
			motion("10.250.61.11", 0);
			bPopup = m_panel.run(8_000, () -> topModule() == 8);
		}
		assertTrue("no camera popup", bPopup);
		assertTrue(m_panel.see("Unlock Door", 10_000) && m_panel.shows("Porch Light") && m_panel.shows("Front Door"));
		assertTrue(camsShow("popup", 20_000, c -> c.size() == 1 && showsFrontDoor(c.get(0))));
		tap("Unlock Door");
		m_panel.run(2000, null);
		click(com.bratevo.tcandroid.R.id.id_ipcam_module_ipcam_control_close, "close");
		assertTrue("the popup stayed", m_panel.run(10_000, () -> topModule() != 8));
		m_panel.run(2000, null);
		motion("10.250.61.11", 40);
		assertTrue("a stale camera event opened the cameras", !m_panel.run(5000, () -> topModule() == 8));

		motion("10.250.61.12", 0);
		assertTrue("no camera popup for the Garage", m_panel.run(15_000, () -> topModule() == 8 && m_panel.shows("Garage")));
		assertTrue(camsShow("Garage popup", 20_000, c -> c.size() == 1 && showsGarage(c.get(0))));
		assertTrue("the Garage's popup shows buttons", !m_panel.shows("Unlock Door"));
		assertTrue("the Garage's popup did not time out", m_panel.run(15_000, () -> topModule() != 8));
	}
}
