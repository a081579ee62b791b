package com.bratevo.tcandroid.intercom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.intercom.data.IntercomListData;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.manager.SignalManager;

import stubs.run.Panel;

/**
 * The intercom's scenarios, run by IntercomTest in one app JVM in the app's namespace
 * against the base-station stand-in (stubs.bs.IntercomHandlers answers the station status list).
 * The intercom client starts only on the wall panels (MainModule.initLayout, MODEL.bIsURCModel,
 * with the configuration's intercom switch), and only their menu bar shows the intercom key: the
 * test takes those two steps on the sample's phone as the panel's code does, then opens the list
 * as the key does (TCCore.RunIntercomModule).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
public class IntercomFlows {
	private Panel m_panel;

	private void toMainScreen() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		m_panel = new Panel();
		m_panel.launch();
		assertTrue("main screen not reached; the screen shows " + m_panel.texts(), m_panel.run(180_000, m_panel::onMainScreen));
		// the start's macros and requests done
		m_panel.awaitIdle();
		m_panel.ownTask();
	}

	/** What MainModule does on a wall panel, then the menu bar's intercom key. */
	private void openIntercom() throws Exception {
		TCCore core = TCApp.getInstance().getTCCore();
		IntercomManager im = TCApp.getInstance().getIntercomManager();
		// a wall panel's model: its intercom pages close as a call is answered (ModuleManager.closeIntercomModule)
		TCCore.MODEL.bIsURCModel = true;
		im.initIntercomClient();
		im.setEnabledIntercom(core.mDBParser.getIntercomEnable());
		assertTrue("intercom not enabled by the configuration", im.isEnabledIntercom());
		assertTrue(core.RunIntercomModule());
	}

	/**
	 * The list: the door station app of the configuration, the other station of the home with its
	 * status from the base station (Kitchen Panel, do not disturb there), the broadcast entry and
	 * the do-not-disturb switch, which flips in place; a call to a station in do-not-disturb is
	 * refused with the notice (the harmless mistake the list checks for).
	 */
	@Test
	public void intercomList() throws Exception {
		toMainScreen();
		openIntercom();
		assertTrue(m_panel.see("Audio Broadcast Call", 20_000));
		assertTrue(m_panel.shows("Intercom") && m_panel.shows("Generic") && m_panel.shows("Kitchen Panel"));
		assertTrue(m_panel.shows("Set Do Not Disturb Mode"));
		// the station's status as the base station's 4085 list gives it (3 = do not disturb -> 0)
		assertTrue("Kitchen Panel's status not taken from the base station", m_panel.run(20_000, () -> status("Kitchen Panel") == 0));

		tapRow("Set Do Not Disturb Mode");
		assertTrue(m_panel.see("Turn Off Do Not Disturb", 5_000));
		assertEquals(0, TCApp.getInstance().getIntercomManager().getIntercomStatus());
		// the switch reaches the base station (320 on its device-manager port): its status list gives
		// this panel (station 1) as do not disturb (3), then available (1) again
		assertTrue("do-not-disturb not at the base station", m_panel.run(15_000, () -> atBaseStation("1") == 3));
		tapRow("Turn Off Do Not Disturb");
		assertTrue(m_panel.see("Set Do Not Disturb Mode", 5_000));
		assertEquals(1, TCApp.getInstance().getIntercomManager().getIntercomStatus());
		assertTrue("available not at the base station", m_panel.run(15_000, () -> atBaseStation("1") == 1));

		tapRow("Kitchen Panel");
		assertTrue(m_panel.see("set to Do Not Disturb mode", 10_000));
	}

	/**
	 * The door station: its bell pressed (the stand-in rings on MQTT door_station_event) raises the
	 * doorbell popup with the station's names, View and Cancel, which closes by itself after its
	 * 20 s; with the station's viewer app installed, "View" sends the join request to the station,
	 * whose answer opens the viewer; in do-not-disturb (the list's switch) a ring does not raise it.
	 */
	@Test
	public void doorStationRing() throws Exception {
		toMainScreen();
		openIntercom();
		assertTrue(m_panel.see("Set Do Not Disturb Mode", 20_000));
		// the subscription TCCore.reqMQTTConnect makes on a wall panel
		com.bratevo.tcandroid.module.doorstation.DSManager.getInstance(TCApp.getInstance());
		com.bratevo.tcandroid.common.MQTTClientManager mqtt = com.bratevo.tcandroid.common.MQTTClientManager.getInstance();
		mqtt.subscribe("tcsystem/enc/global/door_station_event");
		// the panel's MQTT client connects (and subscribes) some seconds after the start
		java.lang.reflect.Field connected = mqtt.getClass().getDeclaredField("mIsConnectComplete");
		connected.setAccessible(true);
		assertTrue("MQTT not connected", m_panel.run(30_000, () -> {
			try {
				return connected.getBoolean(mqtt);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}));
		m_panel.run(2_000, null);

		press();
		assertTrue(m_panel.see("Someone is at the", 15_000));
		assertTrue(m_panel.shows("Front Door") && m_panel.shows("Generic DS-1") && m_panel.shows("View") && m_panel.shows("Cancel"));
		long shown = System.currentTimeMillis();
		assertTrue("doorbell popup not closed after its timeout", m_panel.run(40_000, () -> !m_panel.shows("Someone is at the")));
		long open = System.currentTimeMillis() - shown;
		assertTrue("closed after " + open + " ms", open > 12_000);

		// the station's viewer app installed on the panel: a ring, "View" -> the join request
		// reaches the station, whose answer opens the viewer
		installViewer();
		press();
		assertTrue(m_panel.see("Someone is at the", 15_000));
		finger(Panel.find(m_panel.root(), "View"));
		// (the harness's Panel takes the started activity of another package: the app's own state
		// shows the launch, set around its startActivity)
		com.bratevo.tcandroid.module.doorstation.DSManager ds = com.bratevo.tcandroid.module.doorstation.DSManager.getInstance(TCApp.getInstance());
		assertTrue("viewer app not opened", m_panel.run(15_000, () -> VIEWER.equals(ds.getRunningPackageName())
				&& TCApp.getInstance().getIntercomManager().isDoorStationActive()));
		assertTrue("doorbell popup not closed on View", m_panel.run(5_000, () -> !m_panel.shows("Someone is at the")));

		tapRow("Set Do Not Disturb Mode");
		assertTrue(m_panel.see("Turn Off Do Not Disturb", 5_000));
		press();
		m_panel.run(8_000, null);
		assertTrue("rang in do-not-disturb: " + m_panel.texts(), !m_panel.shows("Someone is at the"));
	}

	/**
	 * An audio call to the Kitchen Panel (its stand-in stubs.intercom.Peer): its user turns
	 * do-not-disturb off (its panel reports it to the base station), the list shows it available;
	 * Kitchen Panel -> call types (29) -> Audio Call -> calling (30); the peer's user accepts ->
	 * in call (31): the panel's RTSP client plays the peer's tone (RTP), the peer's client is
	 * played by the panel's RTSP server (5554); the volume bar turned up; mute; end -> the peer
	 * hears the end of the call, both sides are idle again.
	 */
	@Test
	public void audioCall() throws Exception {
		microphone();
		toMainScreen();
		assertEquals("status 1", peer("/status?set=1"));
		openIntercom();
		assertTrue(m_panel.see("Kitchen Panel", 20_000));
		assertTrue("Kitchen Panel not available: " + status("Kitchen Panel"), m_panel.run(20_000, () -> status("Kitchen Panel") == 1));
		tapRow("Kitchen Panel");
		assertTrue(m_panel.see("Audio Call", 10_000));
		// the panel's video turned off while the call types show: a tap on the video row finds the
		// list rebuilt without it, and no call starts
		assertTrue(m_panel.see("Audio & Video Call", 5_000));
		View video = Panel.find(m_panel.root(), "Audio & Video Call");
		TCApp.getInstance().getIntercomManager().setEnabledVideo(false);
		Panel.quickTouch(video);
		assertTrue("call types not rebuilt", m_panel.run(5_000, () -> !m_panel.shows("Audio & Video Call")));
		assertTrue(m_panel.shows("Audio Call") && peerState().get("type").getAsInt() != 1001);
		// a call at night: the night-mode flag set while no night-mode screen is open
		TCCore core = TCApp.getInstance().getTCCore();
		assertTrue(core.mNightModeDateNTime == null);
		core.mSystemSettings.m_bNightMode = true;
		tapRow("Audio Call");
		assertTrue("the peer was not called", m_panel.run(10_000, () -> peerState().get("type").getAsInt() == 1000));
		core.mSystemSettings.m_bNightMode = false;
		assertTrue("call not accepted: " + peerState(), m_panel.run(20_000, () -> "active".equals(peerState().get("call").getAsString())));
		assertTrue("in-call screen not reached", m_panel.run(20_000, () -> view(R.id.ibtn_end_call) != null));
		IntercomManager im = TCApp.getInstance().getIntercomManager();
		assertEquals(SignalManager.SignalState.ACTIVE, im.getCallSignalState());
		// RTSP both ways: the panel's client plays the peer's tone (RTP to the panel); the peer's client
		// is played by the panel's server, but no RTP comes: the panel's audio threads stop at the echo
		// canceller's natives (AcousticEchoProcess), which this build does not load
		assertTrue("panel's audio client not at the peer: " + peerState(), m_panel.run(60_000, () -> peerState().get("rtpOut").getAsInt() > 5));
		assertTrue("panel's RTSP server did not play to the peer: " + peerState(), m_panel.run(20_000, () -> peerState().get("playing").getAsBoolean()));

		// volume: the finger on the right end of the volume bar turns the call's sound up
		View bar = view(R.id.vsb_volume_level_bar);
		assertTrue(m_panel.run(5_000, () -> bar.getWidth() > 0));
		float before = com.bratevo.tcandroid.module.intercom.manager.SoundControlManager.mCurVolume;
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		float x = at[0] + bar.getWidth() - bar.getPaddingRight() - 2, y = at[1] + bar.getHeight() / 2f;
		Panel.touch(m_panel.root(), MotionEvent.ACTION_DOWN, x, y);
		m_panel.run(300, null);
		Panel.touch(m_panel.root(), MotionEvent.ACTION_UP, x, y);
		assertTrue("volume not raised from " + before, m_panel.run(3_000,
				() -> com.bratevo.tcandroid.module.intercom.manager.SoundControlManager.mCurVolume > before));

		finger(view(R.id.ibtn_mute));
		assertTrue("not muted", im.micMute);

		finger(view(R.id.ibtn_end_call));
		assertTrue("the peer did not hear the end: " + peerState(), m_panel.run(15_000, () -> "idle".equals(peerState().get("call").getAsString())));
		assertTrue(peerState().get("signals").toString().contains("1009"));
		assertTrue(m_panel.run(10_000, () -> im.getCallSignalState() == SignalManager.SignalState.IDLE));
	}

	/**
	 * The Kitchen Panel calls (34, IntercomReceiveCallModule): the panel rings with the caller's
	 * name; Ignore Call refuses (the caller hears 2000), the panel tells the call has ended; it
	 * calls again, Answer Call -> in call (31) with the RTSP sessions both ways; the caller hangs
	 * up -> the call screen closes, the panel is idle; a ring nobody answers ends after its 20 s; a
	 * video call is refused while this panel's video is off (the harmless mistake).
	 */
	@Test
	public void incomingCall() throws Exception {
		microphone();
		toMainScreen();
		openIntercom();
		assertTrue(m_panel.see("Set Do Not Disturb Mode", 20_000));
		IntercomManager im = TCApp.getInstance().getIntercomManager();

		// a call at night: the night-mode flag set while no night-mode screen is open
		TCCore core = TCApp.getInstance().getTCCore();
		assertTrue(core.mNightModeDateNTime == null);
		core.mSystemSettings.m_bNightMode = true;
		assertEquals("calling", peer("/call?to=10.250.61.2&type=1000"));
		assertTrue(m_panel.see("Answer Call", 15_000));
		core.mSystemSettings.m_bNightMode = false;
		assertTrue(m_panel.shows("Kitchen Panel") && m_panel.shows("Ignore Call"));
		finger(view(R.id.ll_noti_no_bg));
		assertTrue("the caller did not hear the refusal: " + peerState(), m_panel.run(10_000, () -> "idle".equals(peerState().get("call").getAsString())));
		assertTrue(m_panel.run(5_000, () -> !m_panel.shows("Answer Call")));
		// the panel's notice of the ended call, which closes by itself
		assertTrue(m_panel.see("The call has ended.", 5_000));
		assertTrue(m_panel.run(15_000, () -> !m_panel.shows("The call has ended.")));

		assertEquals("calling", peer("/call?to=10.250.61.2&type=1000"));
		assertTrue(m_panel.see("Answer Call", 15_000));
		finger(view(R.id.ll_noti_yes_bg));
		assertTrue("not accepted: " + peerState(), m_panel.run(10_000, () -> "active".equals(peerState().get("call").getAsString())));
		assertTrue("in-call screen not reached", m_panel.run(20_000, () -> view(R.id.ibtn_end_call) != null));
		assertTrue("panel's audio client not at the peer: " + peerState(), m_panel.run(60_000, () -> peerState().get("rtpOut").getAsInt() > 5));
		assertTrue("panel's RTSP server did not play to the peer: " + peerState(), m_panel.run(20_000, () -> peerState().get("playing").getAsBoolean()));

		assertEquals("ended", peer("/end"));
		assertTrue("call screen still open", m_panel.run(15_000, () -> view(R.id.ibtn_end_call) == null));
		assertTrue(m_panel.run(10_000, () -> im.getCallSignalState() == SignalManager.SignalState.IDLE));

		// nobody answers: the ring ends after its 20 s, the caller hears the end (1009)
		assertTrue(m_panel.run(15_000, () -> !m_panel.shows("The call has ended.")));
		assertEquals("calling", peer("/call?to=10.250.61.2&type=1000"));
		assertTrue(m_panel.see("Answer Call", 15_000));
		long rang = System.currentTimeMillis();
		assertTrue("the ring did not end: " + peerState(), m_panel.run(40_000, () -> "idle".equals(peerState().get("call").getAsString())));
		assertTrue("ended after " + (System.currentTimeMillis() - rang) + " ms", System.currentTimeMillis() - rang > 15_000);
		assertTrue(m_panel.run(5_000, () -> !m_panel.shows("Answer Call")));

		// a video call while this panel's video is off (its user turns it off; on by default) is
		// refused (3001) without ringing
		assertTrue(m_panel.run(15_000, () -> !m_panel.shows("The call has ended.")));
		im.setEnabledVideo(false);
		assertEquals("calling", peer("/call?to=10.250.61.2&type=1001"));
		assertTrue("video call not refused: " + peerState(), m_panel.run(10_000, () -> "idle".equals(peerState().get("call").getAsString())));
		assertTrue(peerState().get("signals").toString().contains("3001"));
		assertTrue(!m_panel.shows("Answer Call"));
	}

	/**
	 * Audio broadcast (33) to the Kitchen Panel: the list's Audio Broadcast Call entry, the
	 * Kitchen Panel chosen, OK -> the peer is called with 1005 and accepts; its RTSP client is
	 * played the panel's audio, described at the panel's address; the end of the broadcast reaches
	 * it.
	 */
	@Test
	public void broadcast() throws Exception {
		microphone();
		toMainScreen();
		assertEquals("status 1", peer("/status?set=1"));
		openIntercom();
		assertTrue(m_panel.see("Audio Broadcast Call", 20_000));
		assertTrue(m_panel.run(20_000, () -> status("Kitchen Panel") == 1));
		tapRow("Audio Broadcast Call");
		assertTrue(m_panel.see("AvailableClients<Audio Broadcast Call>", 10_000));
		tapRow("Kitchen Panel");
		finger(view(R.id.id_intercom_audio_broadcast_ok));
		assertTrue("the peer was not called: " + peerState(), m_panel.run(15_000, () -> peerState().get("type").getAsInt() == 1005));
		assertTrue("broadcast not accepted: " + peerState(), m_panel.run(15_000, () -> "active".equals(peerState().get("call").getAsString())));
		assertTrue("panel's RTSP server did not play to the peer: " + peerState(), m_panel.run(20_000, () -> peerState().get("playing").getAsBoolean()));
		assertEquals("the panel's SDP gives another address", "10.250.61.2", peerState().get("media").getAsString());
		assertEquals("one way: the panel plays nothing of the peer", 0, peerState().get("rtpOut").getAsInt());

		assertTrue("in-call screen not reached", m_panel.run(20_000, () -> view(R.id.ibtn_end_call) != null));
		finger(view(R.id.ibtn_end_call));
		assertTrue("the peer did not hear the end: " + peerState(), m_panel.run(15_000, () -> "idle".equals(peerState().get("call").getAsString())));
	}

	/**
	 * The door stations' app-update check of a wall panel (a TKP-5500: its system's Modelsys.dat; the
	 * wall panels that have the intercom don't start in this build flavour), with the firmware's settings service
	 * (stubs.panel.RcSetup): a minute after the start the
	 * panel's timer starts DSUpdateService, which asks the update site (stubs.intercom.UpdateServer,
	 * by its host name) for the demo app's version of this model. Not published: 404, the panel
	 * keeps no version and tries again after its back-off (2 min and some seconds); meanwhile
	 * 1.0.3 is published: the panel takes the version, finds it new, fetches the package, keeps it
	 * next to the version and has the system's package manager (stubs/bin/pm) install it.
	 */
	@Test
	@Config(application = stubs.panel.WallPanel.class)
	public void doorStationAppUpdate() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		android.app.Application sys = org.robolectric.RuntimeEnvironment.getApplication();
		stubs.panel.RcSetup.install(sys);
		String app = "tcandroiddemo2/TKP-5500";
		assertTrue(site("withdraw?app=" + app).endsWith("withdrawn"));
		m_panel = new Panel();
		m_panel.launch();
		assertTrue("not a wall panel", TCCore.MODEL.bIsURCModel);
		assertTrue("the update site was not asked: " + site("log"), m_panel.run(240_000,
				() -> system(sys) && logged("404 /support/apps/" + app + "/tcandroiddemo2.info")));
		long failed = System.currentTimeMillis();
		String dir = com.bratevo.tcandroid.module.doorstation.DSUpdateService.DOWNLOAD_FOLDER_PATH;
		java.io.File info = new java.io.File(dir, "tcandroiddemo2.info"), apk = new java.io.File(dir, "tcandroiddemo2.apk");
		m_panel.run(3_000, null);
		assertTrue("a version kept of a failed check", !info.exists() || info.length() == 0);

		assertEquals(app + " 1.0.3", site("publish?app=" + app + "&version=1.0.3"));
		assertTrue("the panel did not try again: " + site("log"), m_panel.run(240_000,
				() -> system(sys) && logged("200 /support/apps/" + app + "/tcandroiddemo2.info")));
		long again = System.currentTimeMillis() - failed;
		assertTrue("tried again after " + again + " ms", again > 100_000);
		assertTrue("the new package was not fetched: " + site("log"), m_panel.run(60_000,
				() -> system(sys) && logged("200 /support/apps/" + app + "/tcandroiddemo2.apk")));
		assertTrue(m_panel.run(30_000, () -> apk.exists() && apk.length() == siteBytes("apk?app=" + app).length));
		assertEquals("1.0.3", new String(java.nio.file.Files.readAllBytes(info.toPath()), java.nio.charset.StandardCharsets.UTF_8));
		assertTrue(java.util.Arrays.equals(siteBytes("apk?app=" + app), java.nio.file.Files.readAllBytes(apk.toPath())));
		// handed to the system's package manager (stubs/bin/pm; a failed start drops the mark): the download stays marked done
		java.io.File ok = new java.io.File(dir, "tcandroiddemo2.ok");
		assertTrue("the package was not installed", m_panel.run(10_000, ok::exists));
	}

	private long m_nextLog;

	/** The update site's request log has this line (asked at most once a second). */
	private boolean logged(String line) {
		if (System.currentTimeMillis() < m_nextLog)
			return false;
		m_nextLog = System.currentTimeMillis() + 1000;
		return java.util.Arrays.asList(site("log").split("\n")).contains(line);
	}

	/**
	 * The system: its task list shows the app's top activity (the firmware's touch notice asks it)
	 * and it runs the services the app starts (here the update service).
	 */
	private boolean system(android.app.Application sys) {
		if (m_panel.top() != null) {
			android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
			task.topActivity = m_panel.top().getComponentName();
			org.robolectric.Shadows.shadowOf((android.app.ActivityManager) sys.getSystemService(android.content.Context.ACTIVITY_SERVICE))
					.setTasks(java.util.Collections.singletonList(task));
		}
		android.content.Intent i;
		while ((i = org.robolectric.Shadows.shadowOf(sys).getNextStartedService()) != null)
			if (com.bratevo.tcandroid.module.doorstation.DSUpdateService.class.getName().equals(i.getComponent().getClassName())) {
				System.out.println("[intercom] system starts " + i.getComponent().getClassName());
				org.robolectric.Robolectric.buildService(com.bratevo.tcandroid.module.doorstation.DSUpdateService.class, i).create().startCommand(0, 1);
			}
		return true;
	}

	/** The update site's control (stubs.intercom.UpdateServer), by the site's host name. */
	private static String site(String what) {
		return new String(siteBytes(what), java.nio.charset.StandardCharsets.UTF_8);
	}

	private static byte[] siteBytes(String what) {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://updates.example/control/" + what).openConnection();
			try (java.io.InputStream in = c.getInputStream()) {
				return in.readAllBytes();
			} finally {
				c.disconnect();
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The Kitchen Panel's stand-in (stubs.intercom.Peer) at its address of the configuration. */
	private static String peer(String path) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://10.250.61.21:8090" + path).openConnection();
		try (java.io.InputStream in = c.getInputStream()) {
			assertEquals(200, c.getResponseCode());
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}

	private static com.google.gson.JsonObject peerState() {
		try {
			return com.google.gson.JsonParser.parseString(peer("/state")).getAsJsonObject();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The panel's microphone hears a person speaking: a 300 Hz tone, in real time. */
	private static void microphone() {
		org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
			private long m_t;

			@Override
			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				for (int i = 0; i < n; i++, m_t++)
					a[off + i] = (short) (6000 * Math.sin(2 * Math.PI * 300 * m_t / 8000.0));
				try {
					Thread.sleep(Math.max(1, n / 8));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return n;
			}
		});
	}

	/** The shown view of this id on the top activity, or null. */
	private View view(int id) {
		View v = m_panel.top().getWindow().getDecorView().findViewById(id);
		return v != null && v.isShown() ? v : null;
	}

	private static final String VIEWER = "com.example.dsviewer";

	/** The door station's viewer app as installed on the panel (a launcher activity). */
	private static void installViewer() {
		android.content.pm.PackageManager pm = TCApp.getInstance().getPackageManager();
		org.robolectric.shadows.ShadowPackageManager spm = org.robolectric.Shadows.shadowOf(pm);
		android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
		pi.packageName = VIEWER;
		pi.applicationInfo = new android.content.pm.ApplicationInfo();
		pi.applicationInfo.packageName = VIEWER;
		spm.installPackage(pi);
		android.content.ComponentName main = new android.content.ComponentName(VIEWER, VIEWER + ".Main");
		spm.addActivityIfNotPresent(main);
		android.content.IntentFilter f = new android.content.IntentFilter(android.content.Intent.ACTION_MAIN);
		f.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
		try {
			spm.addIntentFilterForActivity(main, f);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A visitor presses the door station's bell (its stand-in on the base station's address). */
	private static void press() throws Exception {
		byte[] ip = com.bratevo.tcandroid.data.DBParser.IntToByte2((int) TCApp.getInstance().getTCCore().m_dwBS_IP);
		String host = (ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff);
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + host + ":8090/press").openConnection();
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	private final int[] m_bsStatus = { -1 };
	private Thread m_bsQuery;

	/**
	 * A station's status in the base station's list as the app's own query (4084) reads it; the
	 * query blocks, so it runs on its own thread and the last answer is returned (-1 none yet).
	 */
	private int atBaseStation(String id) {
		if (m_bsQuery == null || !m_bsQuery.isAlive()) {
			m_bsQuery = new Thread(() -> {
				java.util.ArrayList<com.bratevo.tcandroid.module.intercom.manager.IntercomBaseStationManager.CLIENT_INTERCOM_INFO> list =
						TCApp.getInstance().getIntercomManager().intercomBaseStationManager.getIntercomClientStatusArray();
				if (list != null)
					for (com.bratevo.tcandroid.module.intercom.manager.IntercomBaseStationManager.CLIENT_INTERCOM_INFO i : list)
						if (i.clientId.equals(id))
							m_bsStatus[0] = i.status;
			});
			m_bsQuery.start();
		}
		return m_bsStatus[0];
	}

	/** The status of the list's entry of this name, as the open list holds it (-1 when none). */
	@SuppressWarnings("unchecked")
	private static int status(String name) {
		try {
			Object module = TCApp.getInstance().getModuleManager().getModule(23);
			java.lang.reflect.Field f = module.getClass().getDeclaredField("intercomList");
			f.setAccessible(true);
			for (IntercomListData d : (java.util.List<IntercomListData>) f.get(module))
				if (name.equals(d.getDeviceName()))
					return d.getIntercomStatus();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return -1;
	}

	/** Panel.finger, then the app runs half a second (what the touch opens comes up). */
	private void finger(View v) throws Exception {
		m_panel.finger(v);
		m_panel.run(500, null);
	}

	/** Panel.tapRow, then the app runs half a second. */
	private void tapRow(String text) throws Exception {
		m_panel.tapRow(text);
		m_panel.run(500, null);
	}
}
