package stubs.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.DisclosureActivity;
import com.bratevo.tcandroid.MainActivity;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.SetupPrivacyActivity;
import com.bratevo.tcandroid.TCApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Stands in for the user at the panel and for the system around the app, under Robolectric: it
 * launches the launcher activity, starts each activity the app asks for, runs the app's main
 * looper with the clock kept in step with real time, and takes the launch flow's choices as a user
 * would (Disclosure OK, grant the asked permissions, accept the EULA, the first base station, the
 * first profile). It reads only what the screen shows.
 */
public final class Panel {
	private static final long STEP_MS = 20;
	/** The most the app's clock moves in one step (a stall of this thread reaches the app in such steps). */
	private static final long MAX_STEP_MS = 100;

	private final Application m_app;
	private final List<ActivityController<? extends Activity>> m_controllers = new ArrayList<>();
	private final Set<String> m_picked = new HashSet<>();
	private final Set<Object> m_answered = new HashSet<>();
	/** Real time (ms, less the time made to pass) and the app's clock when the panel started: the app's clock keeps pace from there. */
	private long m_lReal0 = System.nanoTime() / 1_000_000, m_lApp0 = SystemClock.uptimeMillis();
	/** The app's time a held finger lifts at: the clock is not moved past it while the finger is down. */
	private long m_lLiftAt = Long.MAX_VALUE;

	/**
	 * The panel's "Turn off Vacation Mode." notice answered as it comes up. Its check (4331, on the
	 * core's timer) reads the core's one reply buffer, so a page's request answered meanwhile (e.g.
	 * the power menu's 18) can bring it up outside vacation mode; a flow that answers it itself
	 * turns this off.
	 */
	public boolean m_bAnswerVacation = true;

	public Panel() throws Exception {
		m_app = RuntimeEnvironment.getApplication();
		// the display's frames come as the clock moves (what a view change posts waits for the next
		// frame, as on a device); unpaused, each frame the app asks for moved the clock on by 15 ms
		// at once: an animation's or a marquee's frames took seconds of it in one step
		ShadowChoreographer.setPaused(true);
		// the system installs the manifest's content providers at process start (before any
		// activity), e.g. the work library's initializer
		PackageInfo pi = m_app.getPackageManager().getPackageInfo(m_app.getPackageName(), PackageManager.GET_PROVIDERS);
		if (pi.providers != null)
			for (ProviderInfo p : pi.providers)
				if (ContentProvider.class.isAssignableFrom(Class.forName(p.name)))
					Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
	}

	/** Taps the launcher icon: DisclosureActivity, started as the manifest's MAIN/LAUNCHER. */
	public void launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(m_app, DisclosureActivity.class.getName());
		start(DisclosureActivity.class, intent);
	}

	/**
	 * Runs the app for up to ms: the main looper, pending activity starts, the user's choices.
	 * Returns true as soon as until holds (until may be null: run the whole time).
	 */
	public boolean run(long ms, BooleanSupplier until) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			pace();
			startPending();
			act();
			shadowOf(Looper.getMainLooper()).idle();
			frames();
			if (until != null && until.getAsBoolean())
				return true;
			Thread.sleep(STEP_MS);
		}
		return false;
	}

	/**
	 * Moves the app's clock (its looper's timers, frames and event times) on to the real time
	 * passed since the panel started, by at most MAX_STEP_MS and not past a held finger's lift,
	 * running what falls due on the way.
	 */
	private void pace() {
		long lag = (System.nanoTime() / 1_000_000 - m_lReal0) - (SystemClock.uptimeMillis() - m_lApp0);
		long ms = Math.min(Math.min(lag, MAX_STEP_MS), m_lLiftAt - SystemClock.uptimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, ms)));
	}

	/**
	 * Lets the display draw the frames the app has asked for (the layout of what the step changed)
	 * before the screen is looked at: the clock moves on to each (at most three), not past a held
	 * finger's lift.
	 */
	private void frames() {
		for (int i = 0; i < 3; i++) {
			long next = ShadowChoreographer.getNextVsyncTimeNanos();
			if (next == 0 || next / 1_000_000 > m_lLiftAt)
				return;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(0, next - SystemClock.uptimeNanos())));
		}
	}

	/**
	 * Time passes for the whole system (a run can't wait minutes): the app's clock moves on by ms,
	 * running what falls due on the way, and keeps pace from there; the line printed has the run's
	 * base station move its clock on with it (FrameTest gives it as the stand-in's pass-time).
	 */
	public void pass(long ms) {
		System.out.println("[panel] time passes " + ms / 1000 + " s");
		m_lReal0 -= ms;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the app while a finger is held: until ms have passed on the app's clock, when it lifts. */
	private void held(long ms) throws InterruptedException {
		m_lLiftAt = SystemClock.uptimeMillis() + ms;
		try {
			run(ms + 60_000, () -> SystemClock.uptimeMillis() >= m_lLiftAt);
		} finally {
			m_lLiftAt = Long.MAX_VALUE;
		}
	}

	/** The activity on top: the newest one still running. */
	public Activity top() {
		for (int i = m_controllers.size() - 1; i >= 0; i--) {
			Activity a = m_controllers.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed())
				return a;
		}
		return null;
	}

	/**
	 * The system's task list: the top activity's task is the one running (SystemSettings.
	 * notifyTouchEvent reads it on every touch through the app's window).
	 */
	public void ownTask() {
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.topActivity = top().getComponentName();
		shadowOf((android.app.ActivityManager) top().getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(task));
	}

	/** True once the main screen is up: MainActivity on top with the launcher module gone and the room's menu built. */
	public boolean onMainScreen() {
		Activity a = top();
		if (!(a instanceof MainActivity) || TCApp.getInstance().getTCCore() == null)
			return false;
		View launcher = a.findViewById(R.id.main_loading_container);
		return TCApp.getInstance().getTCCore().m_nCurrModule == 1 && (launcher == null || !launcher.isShown())
				&& !com.bratevo.tcandroid.module.main.MainModule.IS_INITIALIZING_MAIN;
	}

	/** The texts the top activity shows now (on screen, not clipped away), in view order, each once. */
	public List<String> texts() {
		Set<String> out = new LinkedHashSet<>();
		Activity a = top();
		if (a != null)
			collect(a.getWindow().getDecorView(), out);
		return new ArrayList<>(out);
	}

	/** True when the top activity shows a text containing part. */
	public boolean shows(String part) {
		for (String t : texts())
			if (t.contains(part))
				return true;
		return false;
	}

	/**
	 * Writes a PNG of the screen as a user sees it: the top activity's window, then each window
	 * opened over it (dialogs, pop-ups), at its place on the screen, dimmed behind where it asks to be.
	 */
	public File screenshot(File file) throws Exception {
		View root = top().getWindow().getDecorView();
		int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		root.draw(c);
		List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
		for (View v : windows.subList(Math.max(0, windows.indexOf(root) + 1), windows.size())) {
			if (!v.isShown() || v.getWidth() == 0 || !(v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams))
				continue;
			android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) v.getLayoutParams();
			if ((lp.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
				c.drawColor(Math.round(lp.dimAmount * 255) << 24);
			// the window manager places a window by its gravity (a dialog's 0: centred) and offset
			Rect at = new Rect();
			android.view.Gravity.apply(lp.gravity == 0 ? android.view.Gravity.CENTER : lp.gravity, v.getWidth(), v.getHeight(),
					new Rect(0, 0, w, h), lp.x, lp.y, at);
			c.save();
			c.translate(at.left, at.top);
			v.draw(c);
			c.restore();
		}
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null)
			dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Prints the top activity's view tree (class, id, size, shown, text), for a look at the screen. */
	public void dump() {
		Activity a = top();
		if (a != null)
			dump(a.getWindow().getDecorView(), "");
	}

	private static void dump(View v, String indent) {
		String id = "";
		try {
			if (v.getId() != View.NO_ID)
				id = v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			id = Integer.toHexString(v.getId());
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\" color #"
				+ Integer.toHexString(((TextView) v).getCurrentTextColor()) + " size " + ((TextView) v).getTextSize() : "";
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		text += " at " + loc[0] + "," + loc[1];
		if (v.getAlpha() != 1f)
			text += " alpha " + v.getAlpha();
		System.out.println("[dump] " + indent + v.getClass().getSimpleName() + " " + id + " " + v.getWidth() + "x" + v.getHeight()
				+ (v.isShown() ? "" : " hidden") + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	/** Collects texts of views that are on screen: shown and not wholly clipped (zero size, off the window). */
	private static void collect(View v, Set<String> out) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && v.getGlobalVisibleRect(new Rect())) {
			CharSequence cs = ((TextView) v).getText();
			if (cs != null && cs.toString().trim().length() > 0)
				out.add(cs.toString().trim());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), out);
		}
	}

	// ---- the user's hands, shared by the scenarios (src/test/.../*Flows) ----

	/** The texts of each notice (notification fragment) the top activity shows from now on, as it comes up. */
	public List<String> notices() {
		final List<String> out = new java.util.concurrent.CopyOnWriteArrayList<>();
		((androidx.fragment.app.FragmentActivity) top()).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
				new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
					@Override
					public void onFragmentResumed(androidx.fragment.app.FragmentManager fm, androidx.fragment.app.Fragment f) {
						if (f instanceof com.bratevo.tcandroid.viewtype.NotificationFragment && f.getView() != null)
							allTexts(f.getView(), out);
					}
				}, true);
		return out;
	}

	private static void allTexts(View v, List<String> out) {
		if (v instanceof TextView && ((TextView) v).getText() != null)
			out.add(((TextView) v).getText().toString().trim());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				allTexts(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * No macro or request running, the start-up's one-time loads (97 rooms and their volumes, 24
	 * link data, 103 base-station version) fired and the core's timer work thread waiting for more.
	 */
	public static boolean idle(com.bratevo.tcandroid.TCCore core) {
		return !core.IsWorkMacro() && !core.isContainsTimer(97) && !core.isContainsTimer(24) && !core.isContainsTimer(103)
				&& waiting("TCCoreTimerThread");
	}

	/**
	 * Runs the app until the panel is idle (idle above), for at most a minute: a press while a
	 * macro runs is dropped (TCCore.DoAction), and a request's answer may be taken by another
	 * (they share the core's one reply buffer).
	 */
	public void awaitIdle() throws InterruptedException {
		if (!run(60_000, () -> idle(TCApp.getInstance().getTCCore())))
			throw new AssertionError("panel not idle");
	}

	/** The panel's vacation notice, when it is up, answered as a user would ("I'm home."). */
	private void answerVacation() {
		View home = find(root(), "I'm home.");
		if (home != null) {
			System.out.println("[panel] vacation notice answered");
			home.performClick();
		}
	}

	/** True when the named thread exists and waits for work (in its empty queue's wait()). */
	public static boolean waiting(String name) {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			if (e.getKey().getName().equals(name))
				return e.getKey().getState() == Thread.State.WAITING && e.getValue().length > 0
						&& e.getValue()[0].getClassName().equals("java.lang.Object") && e.getValue()[0].getMethodName().startsWith("wait");
		return false;
	}

	/** The top activity's window (its decor view). */
	public View root() {
		return top().getWindow().getDecorView();
	}

	/**
	 * The display draws a frame of the top activity's window: scroll views and pagers move on in
	 * their computeScroll, a view's finished animation is let go (the runs draw no frames).
	 */
	public void frame() {
		View root = root();
		if (m_frame == null || m_frame.getWidth() != Math.max(1, root.getWidth()) || m_frame.getHeight() != Math.max(1, root.getHeight()))
			m_frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(m_frame));
	}

	private Bitmap m_frame;

	/** Waits up to ms for a text; prints what the screen shows either way (and the view tree when not). */
	public boolean see(String text, long ms) throws InterruptedException {
		boolean b = run(ms, () -> shows(text));
		System.out.println("[panel] " + (b ? "sees " : "does NOT see ") + "\"" + text + "\": " + texts());
		if (!b)
			dump();
		return b;
	}

	/** The first shown text view under v showing exactly this text (trimmed), or null. */
	public static View find(View v, String text) {
		return find(v, text, true);
	}

	/** As find, also in views not shown when bShownOnly is false (e.g. a list row not yet laid out). */
	public static View find(View v, String text, boolean bShownOnly) {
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

	/** The topmost (last drawn) shown text view under v showing exactly this text, or null. */
	public static View findLast(View v, String text) {
		return last(v, x -> x instanceof TextView && ((TextView) x).getText() != null
				&& ((TextView) x).getText().toString().trim().equals(text));
	}

	/** The topmost (last drawn) shown view under v with this id, or null. */
	public static View findLast(View v, int id) {
		return last(v, x -> x.getId() == id);
	}

	private static View last(View v, java.util.function.Predicate<View> p) {
		if (!v.isShown())
			return null;
		View found = p.test(v) ? v : null;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = last(((ViewGroup) v).getChildAt(i), p);
				if (f != null)
					found = f;
			}
		return found;
	}

	/** The shown list under v whose adapter has a row showing this text, or null. */
	public static ListView listWith(View v, String text) {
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

	/** The part of its height that the list row under v showing exactly this text has on screen (0: none). */
	public static double rowShown(View v, String text) {
		View row = find(v, text);
		while (row != null && !(row.getParent() instanceof ListView))
			row = row.getParent() instanceof View ? (View) row.getParent() : null;
		Rect seen = new Rect();
		return row == null || !row.getGlobalVisibleRect(seen) ? 0 : (double) seen.height() / row.getHeight();
	}

	/** The nearest view from v up that takes touches: a clickable one or one of the app's own widgets. */
	public static View toucher(View v) {
		while (v != null && !v.isClickable() && !v.getClass().getName().startsWith("com.bratevo") && v.getParent() instanceof View)
			v = (View) v.getParent();
		return v;
	}

	/** One touch event (action) at x,y of v's own coordinates. */
	public static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger down and up (80 ms later) at the middle of the view, given to the view itself. */
	public static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		// not recycled: some handlers read the event later
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger held ms on the middle of the view (given to the view itself) while the app runs, then lifted. */
	public void hold(View v, long ms) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		held(ms);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger down and up (80 ms later) at the middle of the view, through its window, nothing run between. */
	public static void quickTouch(View v) {
		float[] at = middle(v);
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, at[0], at[1], 0));
	}

	/** A finger held ms on the middle of the view, through its window as the system gives it, while the app runs. */
	public void press(View v, String what, long ms) throws InterruptedException {
		press(v, what, ms, null);
	}

	/** As press, the finger held at least ms and then until taken holds (the app has taken the press; at most 30 s). */
	public void press(View v, String what, long ms, BooleanSupplier taken) throws InterruptedException {
		float[] at = middle(v);
		System.out.println("[panel] press " + what + " at " + (int) at[0] + "," + (int) at[1]);
		View root = v.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		held(ms);
		if (taken != null)
			run(30_000, taken);
		root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
	}

	/** The middle of the view in its window (of its part on the window, when it is partly off it). */
	private static float[] middle(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float[] m = { at[0] + Math.max(1, v.getWidth()) / 2f, at[1] + Math.max(1, v.getHeight()) / 2f };
		Rect seen = new Rect();
		if (v.getGlobalVisibleRect(seen) && (seen.width() < v.getWidth() || seen.height() < v.getHeight()))
			m = new float[] { seen.exactCenterX(), seen.exactCenterY() };
		return m;
	}

	/**
	 * A finger put down on the middle of this view (once laid out) and lifted 300 ms later (the
	 * app's lists and notices act on a held press), through the top window as the screen gives it.
	 */
	public void finger(View v) throws InterruptedException {
		if ((v.getWidth() == 0 || !v.isShown()) && !run(5_000, () -> v.getWidth() > 0 && v.isShown()))
			throw new AssertionError("not laid out: " + v);
		View root = root();
		int[] at = new int[2], r = new int[2];
		v.getLocationInWindow(at);
		root.getLocationInWindow(r);
		float x = at[0] - r[0] + v.getWidth() / 2f, y = at[1] - r[1] + v.getHeight() / 2f;
		touch(root, MotionEvent.ACTION_DOWN, x, y);
		held(300);
		touch(root, MotionEvent.ACTION_UP, x, y);
	}

	/** The finger on the (first shown) view showing exactly this text. */
	public void tap(String text) throws InterruptedException {
		View v = find(root(), text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on screen: " + texts());
		System.out.println("[panel] tap " + text);
		finger(v);
	}

	/**
	 * The finger on the row of a shown list whose texts include this one: waits (30 s) for the
	 * list to have it (lists fill after their page shows), scrolls the list to it, then finger.
	 */
	public void tapRow(String text) throws InterruptedException {
		run(30_000, () -> listWith(root(), text) != null);
		ListView lv = listWith(root(), text);
		if (lv == null)
			throw new AssertionError("no list row \"" + text + "\" on screen: " + texts());
		View row = null;
		for (int n = 0; n < 10 && row == null; n++) {
			ListAdapter ad = lv.getAdapter();
			for (int i = 0; i < ad.getCount(); i++)
				if (find(ad.getView(i, null, lv), text, false) != null) {
					lv.setSelection(i);
					break;
				}
			run(300, null);
			for (int i = 0; i < lv.getChildCount() && row == null; i++)
				if (find(lv.getChildAt(i), text, false) != null)
					row = lv.getChildAt(i);
		}
		if (row == null)
			throw new AssertionError("row \"" + text + "\" not laid out");
		System.out.println("[panel] tap row " + text);
		finger(find(row, text, false));
	}

	// ---- the system: activity starts and finishes ----

	@SuppressWarnings("unchecked")
	private void startPending() {
		Intent next;
		while ((next = shadowOf(m_app).getNextStartedActivity()) != null) {
			if (next.getComponent() == null)
				continue;
			try {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				System.out.println("[panel] start " + cls.getSimpleName());
				start(cls, next);
			} catch (ClassNotFoundException e) {
				System.out.println("[panel] no activity " + next.getComponent());
			}
		}
		for (ActivityController<? extends Activity> c : new ArrayList<>(m_controllers)) {
			Activity a = c.get();
			if (a.isFinishing() && !a.isDestroyed()) {
				System.out.println("[panel] finish " + a.getClass().getSimpleName());
				c.pause().stop().destroy();
			}
		}
	}

	private void start(Class<? extends Activity> cls, Intent intent) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		m_controllers.add(c);
		c.setup();
	}

	// ---- the user ----

	private void act() {
		Activity a = top();
		if (a == null)
			return;
		ShadowActivity sa = shadowOf(a);
		ShadowActivity.PermissionsRequest req = sa.getLastRequestedPermission();
		if (req != null && m_answered.add(req)) {
			// the system's permission dialog: the user allows all
			System.out.println("[panel] allow " + String.join(", ", req.requestedPermissions));
			shadowOf(m_app).grantPermissions(req.requestedPermissions);
			int[] granted = new int[req.requestedPermissions.length];
			a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
			return;
		}
		if (a instanceof DisclosureActivity)
			tapOnce(a, R.id.button_ok, "disclosure OK");
		else if (a instanceof SetupPrivacyActivity)
			touchOnce(a, R.id.btn_privacy_accept, "EULA accept");
		else if (a instanceof MainActivity) {
			pickFirst(a);
			if (m_bAnswerVacation)
				answerVacation();
		}
	}

	private void tapOnce(Activity a, int id, String what) {
		View v = a.findViewById(id);
		if (v != null && v.isShown() && m_picked.add(what + a.hashCode())) {
			System.out.println("[panel] tap " + what);
			v.performClick();
		}
	}

	/** A finger down and up on the view (for views that listen to touches, not clicks). */
	private void touchOnce(Activity a, int id, String what) {
		View v = a.findViewById(id);
		if (v == null || !v.isShown() || !m_picked.add(what + a.hashCode()))
			return;
		System.out.println("[panel] touch " + what);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		v.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	/** The launcher's list (base stations, then profiles): the user taps its first row, once per list title. */
	private void pickFirst(Activity a) {
		View group = a.findViewById(R.id.main_list_group);
		View list = a.findViewById(android.R.id.list);
		TextView title = a.findViewById(R.id.main_list_title);
		if (group == null || !group.isShown() || !(list instanceof ListView) || title == null)
			return;
		ListView lv = (ListView) list;
		ListAdapter ad = lv.getAdapter();
		if (ad == null || ad.getCount() == 0)
			return;
		String key = "list " + title.getText();
		if (!m_picked.add(key))
			return;
		View row = ad.getView(0, null, lv);
		System.out.println("[panel] " + title.getText() + " -> pick the first of " + ad.getCount() + ": " + rowText(row));
		lv.performItemClick(row, 0, ad.getItemId(0));
	}

	private static String rowText(View row) {
		Set<String> out = new LinkedHashSet<>();
		collectAll(row, out);
		return String.join(" ", out);
	}

	private static void collectAll(View v, Set<String> out) {
		if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectAll(((ViewGroup) v).getChildAt(i), out);
	}
}
