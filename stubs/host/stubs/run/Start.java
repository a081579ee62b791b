package stubs.run;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.bs.BaseStationProcess;

/**
 * The start runner (README "Start"): the app's host part only. Run as root from the project
 * folder on the test class path:
 *   java -cp <test class path> stubs.run.Start SECONDS [base-station stand-in args, e.g. --refuse-auth 8]
 * It makes the two namespaces (stubs/net/netns.sh), starts the base-station stand-in in tcbs,
 * then runs the app in tcapp under Robolectric (this class's Flow, through Panel): it launches
 * DisclosureActivity, takes the launch flow's choices as a user would, prints the texts the main
 * screen shows, writes its screenshot (target/start/main-screen.png, or -Dstart.png=FILE) and
 * keeps running the app's looper for SECONDS. Everything is torn down at the end.
 * Other forms (used by the above and by tests): --app SECONDS (the app's JVM, already in
 * tcapp); --test CLASS#METHOD [stand-in args] (one Robolectric test method in tcapp against
 * the stand-in; exit code 0 when it passed).
 */
public final class Start {
	/** Time for the launch flow itself to reach the main screen. */
	static final long LAUNCH_MS = 180_000;

	public static void main(String[] args) throws Exception {
		if (args.length >= 2 && args[0].equals("--app")) {
			System.setProperty("start.seconds", args[1]);
			System.exit(runOne(Flow.class.getName() + "#run") ? 0 : 1);
		}
		if (args.length >= 2 && args[0].equals("--inapp-test"))
			System.exit(runOne(args[1]) ? 0 : 1);
		if (args.length >= 2 && args[0].equals("--test"))
			System.exit(onLan(Arrays.copyOfRange(args, 2, args.length), "--inapp-test", args[1]) == 0 ? 0 : 1);
		if (args.length < 1) {
			System.err.println("usage: stubs.run.Start SECONDS [stand-in args] | --test CLASS#METHOD [stand-in args]");
			System.exit(2);
		}
		System.exit(onLan(Arrays.copyOfRange(args, 1, args.length), "--app", args[0]));
	}

	/** Namespaces up, stand-in in tcbs, this class with appArgs in tcapp; all down again. */
	public static int onLan(String[] bsArgs, String... appArgs) throws Exception {
		boolean bMade = Lan.up();
		try (BaseStationProcess bs = BaseStationProcess.start(bsArgs)) {
			return Lan.runInApp(Start.class.getName(), new ArrayList<>(), appArgs);
		} finally {
			if (bMade)
				Lan.down();
		}
	}

	/** Runs one test method CLASS#METHOD with JUnit; prints failures; true when it passed. */
	static boolean runOne(String spec) throws Exception {
		String[] cm = spec.split("#");
		Result r = new JUnitCore().run(Request.method(Class.forName(cm[0]), cm[1]));
		for (Failure f : r.getFailures()) {
			System.out.println("[start] FAILED " + f.getTestHeader() + ": " + f.getMessage());
			System.out.println(f.getTrace());
		}
		return r.wasSuccessful() && r.getRunCount() > 0;
	}

	/** The app's run under Robolectric (started by --app). */
	@RunWith(RobolectricTestRunner.class)
	@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Flow {
		@Test
		public void run() throws Exception {
			long seconds = Long.parseLong(System.getProperty("start.seconds", "30"));
			Panel panel = new Panel();
			panel.launch();
			boolean bMain = panel.run(LAUNCH_MS, panel::onMainScreen);
			// let the main screen settle: its "Please Wait" goes once the room's pages are built
			panel.run(30_000, () -> !panel.shows("Please Wait"));
			panel.run(2000, null);
			System.out.println(bMain ? "[start] MAIN SCREEN" : "[start] main screen NOT reached; the screen shows:");
			for (String t : panel.texts())
				System.out.println("[start] text: " + t.replace('\n', ' '));
			if (Boolean.getBoolean("start.dump"))
				panel.dump();
			File png = panel.screenshot(new File(System.getProperty("start.png", "target/start/main-screen.png")));
			System.out.println("[start] screenshot: " + png.getAbsolutePath());
			System.out.println("[start] running the app's looper for " + seconds + " s");
			panel.run(seconds * 1000, null);
			if (!bMain)
				throw new AssertionError("main screen not reached");
		}
	}
}
