package stubs.run;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the home LAN of a run: makes the two network namespaces of stubs/net/netns.sh
 * (app: tcapp, base-station stand-in: tcbs; root only) and runs a class of this class path as
 * the app's JVM inside tcapp. The stand-in itself is started by stubs.bs.BaseStationProcess.
 */
public final class Lan {
	/** Test JVMs that run side by side (surefire's forks) each get their own pair: tc.fork is appended. */
	public static final String FORK = System.getProperty("tc.fork", "");
	public static final String NS_APP = System.getProperty("app.netns", "tcapp") + FORK;
	/** The stand-ins' namespace; BaseStationProcess reads the same properties. */
	public static final String NS_BS = System.getProperty("bs.netns", "tcbs") + FORK;

	private Lan() {
	}

	/**
	 * netns.sh up: both namespaces and the veth pair. Returns false (and changes nothing) when
	 * they are there already, e.g. made by the caller; then down() is the caller's.
	 */
	public static boolean up() throws Exception {
		Process p = new ProcessBuilder("ip", "netns", "list").redirectErrorStream(true).start();
		String list = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		if (list.matches("(?s).*\\b" + NS_APP + "\\b.*") && list.matches("(?s).*\\b" + NS_BS + "\\b.*"))
			return false;
		sh("up");
		return true;
	}

	/** netns.sh down: removes both namespaces. */
	public static void down() {
		try {
			sh("down");
		} catch (Exception e) {
			System.out.println("[lan] down: " + e);
		}
	}

	private static void sh(String what) throws Exception {
		ProcessBuilder pb = new ProcessBuilder("sh", "stubs/net/netns.sh", what).inheritIO();
		pb.environment().put("TC_NS_APP", NS_APP);
		pb.environment().put("TC_NS_BS", NS_BS);
		Process p = pb.start();
		if (p.waitFor() != 0)
			throw new IllegalStateException("stubs/net/netns.sh " + what + " failed (run as root)");
	}

	/**
	 * Runs mainClass with args in a JVM inside the app's namespace, on this JVM's class path and
	 * with its Robolectric and library-path settings; each output line is echoed and collected.
	 * Returns the exit code; the lines are added to out (may be null).
	 */
	public static int runInApp(String mainClass, List<String> out, String... args) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Robolectric's native BitmapFactory reads FileDescriptor.fd (the TCL pages' images); a run's JVM lives
		// a minute or two, in which the optimising compiler's work (half its CPU) never pays back
		List<String> cmd = new ArrayList<>(Arrays.asList("ip", "netns", "exec", NS_APP, java, "--add-opens=java.base/java.io=ALL-UNNAMED",
				"-XX:TieredStopAtLevel=1"));
		for (String key : new String[] { "robolectric.usePreinstrumentedJars", "java.library.path",
				"robolectric.offline", "robolectric.dependency.dir", "start.png", "start.dump" }) {
			String v = System.getProperty(key);
			if (v != null)
				cmd.add("-D" + key + "=" + v);
		}
		// under Surefire java.class.path is only its booter jar; the test class path is here
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		cmd.addAll(Arrays.asList("-cp", cp, mainClass));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		// the panel's system commands the app runs (stubs/bin: pm) come first on its PATH
		pb.environment().put("PATH", new File("stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		Process p = pb.start();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				System.out.println(line);
				if (out != null)
					out.add(line);
			}
		}
		return p.waitFor();
	}
}
