package stubs.bs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the home's base station (the LAN controller the app finds, downloads its
 * configuration from and sends every command to), which can't be had. It answers, from the
 * sample home in stubs/home and the state it keeps in memory:
 *   discovery      UDP 61510        (Discovery)
 *   RMS            TCP 51520        (RmsServer)
 *   FTP            TCP 21, passive  (Ftp: Apache FtpServer)
 *   commands       TCP 51510/51511  (CommandServer; handlers per command number)
 *   MQTT broker    TCP 1883         (Mqtt: Moquette)
 * Run it bound to its own address in the stand-ins' network namespace (stubs/net/netns.sh):
 *   ip netns exec tcbs java -cp <test class path> stubs.bs.BaseStation --bind 10.250.61.1 --home stubs/home
 * or start it in-process with new BaseStation(addr, home).start() / stop().
 */
public final class BaseStation {
	static {
		// the served FTP server and broker log every exchange at INFO through slf4j
		if (System.getProperty("org.slf4j.simpleLogger.defaultLogLevel") == null)
			System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
	}

	/** A command that reached the stand-in (RMS or command channel), for tests and the log. */
	public static final class Received {
		public final int port;
		public final int cmd;
		public final byte[] payload;

		Received(int port, int cmd, byte[] payload) {
			this.port = port;
			this.cmd = cmd;
			this.payload = payload;
		}
	}

	final String m_bindAddress;
	final Path m_homeDir;
	int m_ftpPort = 21;
	String m_ftpPassivePorts = "50100-50120";
	int m_mqttPort = 1883;
	/** Model ID in the discovery answer (one the app reads the name for). */
	int m_modelId = 0x8009;
	byte[] m_mac = { 0x02, 0x00, 0x5e, 0x10, 0x61, 0x51 };
	String m_name = "SampleBS";
	String m_desc = "Sample home";
	/** RMS status answered to 0x2080 (1 = enabled). */
	int m_rmsStatus = 1;
	/** When >= 0, authorisation (5001) is refused with 5099 and this reason byte. */
	volatile int m_refuseAuthReason = -1;
	/** When true, commands without a handler get ACK instead of NACK. */
	volatile boolean m_ackUnknown = false;
	/** The panel that sent the last command (where a configuration push goes). */
	volatile InetAddress m_lastClient;
	/** How far the base station's clock is ahead of real time: the time made to pass (pass-time). */
	private volatile Duration m_passed = Duration.ZERO;

	private Home m_home;
	private final Map<Integer, Command.Handler> m_handlers = new ConcurrentHashMap<>();
	/** authId -> client (profile object) ID of the authorised sessions. */
	final Map<Integer, Integer> m_sessions = new ConcurrentHashMap<>();
	private int m_nextAuthId = 0x0101;
	private final List<Received> m_received = new ArrayList<>();

	private final Discovery m_discovery = new Discovery(this);
	private final RmsServer m_rms = new RmsServer(this);
	final Ftp m_ftp = new Ftp(this);
	private final CommandServer m_commands = new CommandServer(this);
	private final Mqtt m_mqtt = new Mqtt(this);
	private boolean m_withMqtt = true;

	public BaseStation(String bindAddress, Path homeDir) {
		m_bindAddress = bindAddress;
		m_homeDir = homeDir;
		LaunchHandlers.register(this);
		CameraHandlers.register(this);
		RemoteHandlers.register(this);
		ClimateHandlers.register(this);
		MediaHandlers.register(this);
		AudioHandlers.register(this);
		FrameHandlers.register(this);
		RssHandlers.register(this);
		IntercomHandlers.register(this);
		PushHandlers.register(this);
	}

	public BaseStation ftpPort(int port) {
		m_ftpPort = port;
		return this;
	}

	public BaseStation mqttPort(int port) {
		m_mqttPort = port;
		return this;
	}

	/** Without the MQTT broker (for runs where another one serves 1883). */
	public BaseStation withoutMqtt() {
		m_withMqtt = false;
		return this;
	}

	/** Refuse every authorisation with 5099 and this reason byte; -1 accepts again. */
	public void refuseAuth(int reason) {
		m_refuseAuthReason = reason;
	}

	/** Answer commands that have no handler with ACK (true) or NACK (false, the default). */
	public void ackUnknown(boolean ack) {
		m_ackUnknown = ack;
	}

	/** Registers (or replaces) the handler of one command number. */
	public void handle(int cmd, Command.Handler h) {
		m_handlers.put(cmd, h);
	}

	public Home home() {
		return m_home;
	}

	/** The base station's clock (its time answers and timers): real time moved on by the time made to pass. */
	public Clock clock() {
		return Clock.offset(Clock.systemUTC(), m_passed);
	}

	/** Time passes for the base station (a run can't wait minutes): its clock moves on by d. */
	public void pass(Duration d) {
		m_passed = m_passed.plus(d);
		log("time passes " + d.getSeconds() + " s, now " + clock().instant());
	}

	public String address() {
		return m_bindAddress;
	}

	/** Publishes a change on the MQTT broker, where the app listens for pushes. */
	public void publish(String topic, String payload, boolean retained) {
		m_mqtt.publish(topic, payload, retained);
	}

	public synchronized BaseStation start() throws Exception {
		m_home = new Home(m_homeDir);
		m_commands.start();
		m_rms.start();
		m_ftp.start();
		if (m_withMqtt)
			m_mqtt.start();
		m_discovery.start();
		UnifiedServer.start(this);
		stubs.tcl.TclServer.start(this);
		log("ready on " + m_bindAddress + " home " + m_homeDir + " profiles " + m_home.profiles.size());
		return this;
	}

	public synchronized void stop() {
		m_discovery.stop();
		m_commands.stop();
		m_rms.stop();
		m_ftp.stop();
		if (m_withMqtt)
			m_mqtt.stop();
	}

	/** Everything received so far (a copy). */
	public List<Received> received() {
		synchronized (m_received) {
			return new ArrayList<>(m_received);
		}
	}

	/** Waits until a command with this number has arrived; returns it or null after the timeout. */
	public Received waitFor(int cmd, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (m_received) {
			while (true) {
				for (Received r : m_received)
					if (r.cmd == cmd)
						return r;
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return null;
				m_received.wait(left);
			}
		}
	}

	void received(Received r) {
		synchronized (m_received) {
			m_received.add(r);
			m_received.notifyAll();
		}
		System.out.println("RX " + r.port + " " + r.cmd + " " + Bytes.hex(r.payload, 0, r.payload.length));
	}

	Command.Reply dispatch(Command c) throws Exception {
		if ((c.reserve & 0x20) != 0) {
			log("secured payload not supported: " + c);
			return Command.Reply.nack();
		}
		if (c.port == CommandServer.PORT_AUTH && (c.cmd < 5001 || c.cmd > 5007) && !m_sessions.containsKey(c.authId)) {
			log("unknown auth ID " + c.authId + ": " + c);
			return Command.Reply.of(CommandServer.CMD_INVALID_AUTH_ID, new byte[0]);
		}
		Command.Handler h = m_handlers.get(c.cmd);
		if (h == null) {
			log("no handler: " + c);
			return m_ackUnknown ? Command.Reply.ack() : Command.Reply.nack();
		}
		return h.handle(c);
	}

	synchronized int newAuthId(int clientId) {
		int id = m_nextAuthId++;
		if (m_nextAuthId > 0xFFFC)
			m_nextAuthId = 0x0101;
		m_sessions.put(id, clientId);
		return id;
	}

	byte[] ipBytes() throws Exception {
		return InetAddress.getByName(m_bindAddress).getAddress();
	}

	void log(String s) {
		System.out.println("[bs] " + s);
	}

	/**
	 * Starts the stand-in and then reads control lines on standard input until it closes:
	 *   refuse N | accept | ack-unknown | nack-unknown | publish TOPIC PAYLOAD | set KEY VALUE | push-config |
	 *   start-source ROOM DEVICE | pass-time SECONDS | quit
	 * Prints "READY <address>" once everything listens, and "RX <port> <cmd> <payload hex>" for
	 * every command received.
	 */
	public static void main(String[] args) throws Exception {
		String bind = "10.250.61.1";
		Path home = Paths.get("stubs/home");
		int refuse = -1;
		Integer ftpPort = null, mqttPort = null;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "--bind": bind = args[++i]; break;
			case "--home": home = Paths.get(args[++i]); break;
			case "--ftp-port": ftpPort = Integer.parseInt(args[++i]); break;
			case "--mqtt-port": mqttPort = Integer.parseInt(args[++i]); break;
			case "--refuse-auth": refuse = Integer.parseInt(args[++i]); break;
			default:
				System.err.println("usage: BaseStation [--bind ADDR] [--home DIR] [--ftp-port N] [--mqtt-port N] [--refuse-auth REASON]");
				System.exit(2);
			}
		}
		BaseStation bs = new BaseStation(bind, home);
		if (ftpPort != null)
			bs.ftpPort(ftpPort);
		if (mqttPort != null)
			bs.mqttPort(mqttPort);
		bs.refuseAuth(refuse);
		bs.start();
		Runtime.getRuntime().addShutdownHook(new Thread(bs::stop));
		System.out.println("READY " + bind);
		System.out.flush();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+", 3);
			try {
				switch (w[0]) {
				case "refuse": bs.refuseAuth(Integer.parseInt(w[1])); break;
				case "accept": bs.refuseAuth(-1); break;
				case "ack-unknown": bs.ackUnknown(true); break;
				case "nack-unknown": bs.ackUnknown(false); break;
				case "publish": bs.publish(w[1], w.length > 2 ? w[2] : "", false); break;
				case "set": bs.home().set(w[1], w.length > 2 ? w[2] : ""); break;
				case "push-config": ConfigPush.push(bs); break;
				case "push-config-files": ConfigPush.pushFiles(bs, w[1]); break;
				case "camera-get": CamClient.get(bs, w[1], w[2]); break;
				case "start-source": LaunchHandlers.startSource(bs, Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "pass-time": bs.pass(Duration.ofSeconds(Long.parseLong(w[1]))); break;
				case "quit": System.exit(0); break;
				case "": break;
				default: bs.log("unknown control line: " + line);
				}
				System.out.println("OK " + w[0]);
			} catch (Exception e) {
				bs.log("control: " + e);
			}
		}
		// standard input closed: keep serving until killed
		Thread.currentThread().join();
	}
}
