package stubs.bs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the base-station stand-in (BaseStation.main) as a child process in the stand-ins'
 * network namespace, for a run or test whose own JVM (the app) sits in the app's namespace
 * (stubs/net/netns.sh). Uses this JVM's java and class path. Control lines go to its standard
 * input (see BaseStation.main); its "RX <port> <cmd> <hex>" lines are collected.
 *   try (BaseStationProcess bs = BaseStationProcess.start()) { ... bs.waitFor(5001, 10000) ... }
 * System properties: bs.netns (default tcbs, empty = no namespace; tc.fork appended), bs.bind (10.250.61.1),
 * bs.home (stubs/home).
 */
public final class BaseStationProcess implements AutoCloseable {
	private final Process m_process;
	private final OutputStream m_control;
	private final List<String> m_lines = new ArrayList<>();
	private final CountDownLatch m_ready = new CountDownLatch(1);

	private BaseStationProcess(Process p) {
		m_process = p;
		m_control = p.getOutputStream();
		Thread t = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = r.readLine()) != null) {
					System.out.println("[bs-process] " + line);
					if (line.startsWith("READY"))
						m_ready.countDown();
					synchronized (m_lines) {
						m_lines.add(line);
						m_lines.notifyAll();
					}
				}
			} catch (Exception e) {
				// process ended
			}
		}, "bs-process-out");
		t.setDaemon(true);
		t.start();
	}

	/** Starts the stand-in with extra BaseStation arguments (e.g. "--refuse-auth", "8"). */
	public static BaseStationProcess start(String... args) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		List<String> cmd = new ArrayList<>();
		String ns = System.getProperty("bs.netns", "tcbs");
		if (!ns.isEmpty())
			cmd.addAll(Arrays.asList("ip", "netns", "exec", ns + System.getProperty("tc.fork", "")));
		cmd.addAll(Arrays.asList(java, "-XX:TieredStopAtLevel=1", "-cp", System.getProperty("java.class.path"), BaseStation.class.getName(),
				"--bind", System.getProperty("bs.bind", "10.250.61.1"), "--home", System.getProperty("bs.home", "stubs/home")));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BaseStationProcess bs = new BaseStationProcess(p);
		if (!bs.m_ready.await(60, TimeUnit.SECONDS)) {
			bs.close();
			throw new IllegalStateException("base-station stand-in did not start: " + bs.lines());
		}
		return bs;
	}

	/** Sends one control line (refuse N, accept, ack-unknown, publish TOPIC PAYLOAD, set KEY VALUE). */
	public void control(String line) throws Exception {
		m_control.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		m_control.flush();
	}

	public List<String> lines() {
		synchronized (m_lines) {
			return new ArrayList<>(m_lines);
		}
	}

	/** Waits for an "RX <port> <cmd> ..." line of this command; returns the line or null. */
	public String waitFor(int cmd, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (m_lines) {
			while (true) {
				for (String l : m_lines) {
					String[] w = l.split(" ");
					if (w.length >= 3 && w[0].equals("RX") && w[2].equals(Integer.toString(cmd)))
						return l;
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return null;
				m_lines.wait(left);
			}
		}
	}

	@Override
	public void close() {
		try {
			control("quit");
			if (!m_process.waitFor(5, TimeUnit.SECONDS))
				m_process.destroy();
		} catch (Exception e) {
			m_process.destroy();
		}
	}
}
