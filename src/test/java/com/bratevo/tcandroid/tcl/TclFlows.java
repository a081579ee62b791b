package com.bratevo.tcandroid.tcl;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.tcl.data.TCLManager;
import com.bratevo.tcandroid.module.tcl.widget.TCL_Widget_Slider_Horizontal;

import stubs.run.Panel;

/**
 * TCL device pages, each scenario run by TclTest in its own app JVM in the app's
 * namespace against the base-station stand-in and its TCL script host (stubs.tcl.TclServer,
 * layout from stubs.tcl.TclLayout). The Kitchen is chosen as the rooms module does, then its
 * "Panel" menu button is tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TclFlows {
	private Panel m_panel;

	private void toPanel() throws Exception {
		if (System.getenv("TCL_LOG") != null)
			org.robolectric.shadows.ShadowLog.stream = System.out;
		m_panel = new Panel();
		m_panel.launch();
		assertTrue("main screen not reached; the screen shows " + m_panel.texts(), m_panel.run(180_000, m_panel::onMainScreen));
		m_panel.run(30_000, () -> !m_panel.shows("Please Wait"));
		m_panel.run(60_000, () -> m_panel.shows("Watch"));
		// the rooms module's choice of the Kitchen (TCCore MC_RUN_MODULE), then the menu's "Panel"
		final TCCore core = TCApp.getInstance().getTCCore();
		new Thread(() -> {
			ITCData.Module_WParam w = new ITCData.Module_WParam();
			w.nData = 1;
			ITCData.Module_LParam l = new ITCData.Module_LParam();
			l.pRunData = new ITCData.Run_Data_Default();
			l.pRunData.nRoomID = 2;
			l.pRunData.nDeviceID = -1;
			core.ModuleCommandProc(7, w, l);
		}, "tcl-select-room").start();
		assertTrue("Kitchen menu not shown", m_panel.run(60_000, () -> m_panel.shows("Panel") && !m_panel.shows("Please Wait")));
		// the Kitchen's loads done: a device button pressed while a request or macro runs sends nothing
		m_panel.awaitIdle();
		touchText("Panel");
		// the category's page lists its devices: the panel's device button jumps to it
		assertTrue("device list not shown", m_panel.run(10_000, () -> device(m_panel.root()) != null));
		System.out.println("[tcl] touch the device button");
		Panel.touch(device(m_panel.root()));
	}

	/** The shown device button of the main menu's device list. */
	private static View device(View v) {
		if (!v.isShown())
			return null;
		if (v.getClass().getName().equals("com.bratevo.tcandroid.module.main.widget.Device"))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = device(((ViewGroup) v).getChildAt(i));
				if (f != null)
					return f;
			}
		return null;
	}

	/** A finger on the menu button showing this text. */
	private void touchText(String text) {
		View v = Panel.toucher(Panel.find(m_panel.root(), text));
		assertTrue("no \"" + text + "\" on screen: " + m_panel.texts(), v != null);
		System.out.println("[tcl] touch \"" + text + "\" on " + v.getClass().getSimpleName());
		Panel.touch(v);
	}

	/** The shown views of this widget class (simple name), in view order. */
	private static void widgets(View v, String name, List<View> out) {
		if (!v.isShown())
			return;
		if (v.getClass().getSimpleName().equals(name))
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				widgets(((ViewGroup) v).getChildAt(i), name, out);
	}

	private List<View> widgets(String name) {
		List<View> out = new ArrayList<>();
		widgets(m_panel.root(), name, out);
		return out;
	}

	/** The page's button under the text (the button's text is a label laid over it). */
	private View button(String text) {
		View label = Panel.find(m_panel.root(), text);
		assertTrue("no \"" + text + "\" on screen: " + m_panel.texts(), label != null);
		int[] at = new int[2], b = new int[2];
		label.getLocationInWindow(at);
		for (View v : widgets("TCL_Widget_Button")) {
			v.getLocationInWindow(b);
			if (b[0] == at[0] && b[1] == at[1])
				return v;
		}
		throw new AssertionError("no button under \"" + text + "\"");
	}

	/** The page opens with its widgets and the script's values; a button's click reaches the script, whose change shows. */
	@Test
	public void pages() throws Exception {
		toPanel();
		assertTrue("TCL page not shown", m_panel.see("Play", 60_000));
		assertTrue("status text not shown", m_panel.shows("Idle") && m_panel.shows("Stop"));
		for (String w : new String[] { "TCL_Widget_Label", "TCL_Widget_Button", "TCL_Widget_Slider_Horizontal", "TCL_Widget_Image", "TCL_Widget_Gesture" })
			assertTrue(w + " not shown", !widgets(w).isEmpty());
		// the one-row list's row is laid out at its row's size
		final ViewGroup list = (ViewGroup) widgets("TCL_Widget_List_Vertical").get(0);
		assertTrue("the list's row not laid out", m_panel.run(5_000, () -> list.getChildCount() == 1 && list.getChildAt(0).getHeight() > 0 && list.getChildAt(0).getWidth() > 0));
		// the script's level variable (40) sets the slider
		assertTrue("level not shown on the slider", m_panel.run(30_000,
				() -> ((TCL_Widget_Slider_Horizontal) widgets("TCL_Widget_Slider_Horizontal").get(0)).getPosValue() == 40));
		Panel.touch(button("Play"));
		assertTrue("status change not shown", m_panel.see("Playing", 15_000));
		// a finger drags the slider's knob to three quarters: the level goes to the script
		TCL_Widget_Slider_Horizontal slider = (TCL_Widget_Slider_Horizontal) widgets("TCL_Widget_Slider_Horizontal").get(0);
		// the knob is drawn from the page's pictures (the layout's .TCLImages)
		slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888)));
		assertTrue("the slider's pictures not loaded", slider.getThumbWidth() > 0);
		float x0 = slider.getThumbX() + slider.getThumbWidth() / 2f, x1 = slider.getWidth() * 0.75f, y = slider.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y, 0));
		System.out.println("[tcl] slider dragged from " + x0 + " to " + x1 + ": level " + slider.getPosValue());
		m_panel.run(3_000, null);
		System.out.println("[tcl] TCL-PAGES-OK");
	}

	/**
	 * The values the script sets on Stop: the vertical progress bar at 0 gets its background on top
	 * (the background is drawn), the hybrid slider-progress a new size and place (it is resized and moved).
	 */
	@Test
	public void stopValues() throws Exception {
		toPanel();
		assertTrue("TCL page not shown", m_panel.see("Play", 60_000));
		assertTrue("TCL_Widget_Progress_Vertical not shown", !widgets("TCL_Widget_Progress_Vertical").isEmpty());
		assertTrue("TCL_Widget_HybridProgress not shown", !widgets("TCL_Widget_HybridProgress").isEmpty());
		View bar = widgets("TCL_Widget_Progress_Vertical").get(0);
		final View hybrid = widgets("TCL_Widget_HybridProgress").get(0);
		Panel.touch(button("Stop"));
		assertTrue("status change not shown", m_panel.see("Stopped", 15_000));
		Bitmap b = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(b));
		assertTrue("the bar's background not drawn", b.getPixel(bar.getWidth() / 2, bar.getHeight() / 2) == 0xFF606060);
		final int nWidth = (int) (300 * TCLMainModule.m_dTCLWidthRate);
		boolean bResized = m_panel.run(5_000, () -> hybrid.getWidth() == nWidth);
		assertTrue("hybrid not resized to " + nWidth + ": " + hybrid.getWidth(), bResized);
		final int nTop = (int) (1200 * TCLMainModule.m_dTCLHeightRate);
		assertTrue("hybrid not moved to " + nTop + ": " + hybrid.getTop(), m_panel.run(5_000, () -> Math.abs(hybrid.getTop() - nTop) <= 1));
		System.out.println("[tcl] TCL-STOP-VALUES-OK");
	}

	/** A wrong handshake answer: the panel stays unauthorized, so no page is shown. */
	@Test
	public void refused() throws Exception {
		toPanel();
		m_panel.run(20_000, null);
		assertTrue("authorized despite a wrong answer", !TCLManager.getInstance().isAuthorized());
		assertTrue("a page shown without a handshake", !m_panel.see("Play", 1_000));
		System.out.println("[tcl] TCL-REFUSED-OK");
	}
}
