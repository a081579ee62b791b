package com.bratevo.tcandroid.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.conscrypt.Conscrypt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.gcm.GcmCommon;
import com.bratevo.tcandroid.module.setup.SetupMainActivity;
import com.google.android.gms.gcm.GcmReceiver;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;

import stubs.nfc.NfcTag;
import stubs.relay.Relay;
import stubs.run.Panel;

/**
 * The push module, run by PushTest in one app JVM in the app's namespace against the
 * base-station stand-in and the push relay (stubs.relay.Relay). Pushes come through the push
 * service's stand-in (GcmReceiver.deliverMessage); the system's part (starting the services the
 * app asks for, a press on a notification button) is done here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
public class PushFlows {
	private Panel m_panel;
	private Application m_app;

	private void toMainScreen() throws Exception {
		if (Boolean.getBoolean("push.log"))
			ShadowLog.stream = System.out;
		m_app = RuntimeEnvironment.getApplication();
		// the push service has given this device its token
		FirebaseInstanceId.deliverToken("push-token-17");
		m_panel = new Panel();
		m_panel.launch();
		assertTrue("main screen not reached; the screen shows " + m_panel.texts(), m_panel.run(180_000, m_panel::onMainScreen));
		m_panel.run(20_000, () -> !m_panel.shows("Please Wait"));
		// the start's macros and requests done
		m_panel.awaitIdle();
		// the device trusts the relay's certificate (the relay host's stand-in)
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Relay.KEYSTORE)) {
			ks.load(in, Relay.PASSWORD);
		}
		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		trust.load(null, null);
		trust.setCertificateEntry("relay", ks.getCertificate("relay"));
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		// the app asks for TLSv1 (UnifiedHttpRequestManager's https.protocols), which Conscrypt drops unless told
		SSLContext ctx = SSLContext.getInstance("TLS", Conscrypt.newProviderBuilder().isTlsV1Deprecated(false).isTlsV1Enabled(true).build());
		ctx.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
	}

	/** The system: runs the services the app started (each start command once). */
	@SuppressWarnings("unchecked")
	private int runStartedServices() throws Exception {
		int n = 0;
		Intent next;
		while ((next = Shadows.shadowOf(m_app).getNextStartedService()) != null) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
			System.out.println("[push] service " + cls.getSimpleName());
			Robolectric.buildService(cls, next).create().startCommand(0, ++n);
		}
		return n;
	}

	private Notification notification(int id) {
		NotificationManager nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		return Shadows.shadowOf(nm).getNotification(id);
	}

	private static Bundle push(String pushId, String profile, String bsId, String title, String body) {
		Bundle b = new Bundle();
		b.putString("push_id", pushId);
		b.putString("profile", profile);
		b.putString("bsid", bsId);
		b.putString("title", title);
		b.putString("body", body);
		b.putString("time_stamp", "" + System.currentTimeMillis() / 1000);
		b.putString("noti_type", "5");
		return b;
	}

	/** Waits (the app's looper running) for a view showing text and returns it. */
	private View waitFor(String text, long ms) throws Exception {
		View[] v = new View[1];
		m_panel.run(ms, () -> (v[0] = Panel.find(m_panel.root(), text)) != null);
		System.out.println("[push] " + (v[0] != null ? "sees " : "does NOT see ") + "\"" + text + "\": " + m_panel.texts());
		return v[0];
	}

	/** A tap on the list row that shows text. */
	private void tapRow(String text) throws Exception {
		View v = waitFor(text, 10_000);
		assertNotNull("no row \"" + text + "\"", v);
		while (!(v.getParent() instanceof ListView))
			v = (View) v.getParent();
		ListView lv = (ListView) v.getParent();
		int pos = lv.getPositionForView(v);
		System.out.println("[push] tap row " + pos + " \"" + text + "\"");
		lv.performItemClick(v, pos, lv.getItemIdAtPosition(pos));
	}

	/**
	 * A push with two action buttons shows as a notification and lands in the push log; the first
	 * button's press goes to the relay and takes the notification away; the log lists the push,
	 * its entry opens and is deleted. A push for a profile this panel does not have shows nothing
	 * and asks the relay to drop that profile.
	 */
	@Test
	public void pushAndLog() throws Exception {
		toMainScreen();
		String profile = GcmCommon.getProfileFolderNameFromMain();
		String bsId = GcmCommon.getBSMacAddressFromMain();
		System.out.println("[push] profile " + profile + " bs " + bsId);

		Bundle b = push("1701", profile, bsId, "Front Door", "Someone is at the front door");
		b.putString("action_info", "[{\"action_name\":\"Unlock\",\"action_type\":\"1\",\"action_id\":\"7\",\"object_id\":\"301\"},"
				+ "{\"action_name\":\"Ignore\",\"action_type\":\"1\",\"action_id\":\"8\",\"object_id\":\"301\"}]");
		GcmReceiver.deliverMessage(m_app, b);
		m_panel.run(500, null);
		assertEquals("the push service was not started", 1, runStartedServices());
		Notification n = notification(1701);
		assertNotNull("no notification 1701", n);
		assertEquals("Front Door", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(2, n.actions.length);
		assertEquals("Unlock", n.actions[0].title.toString());
		assertEquals("Ignore", n.actions[1].title.toString());

		// the user presses "Unlock"
		n.actions[0].actionIntent.send();
		m_panel.run(500, null);
		assertEquals(1, runStartedServices());
		assertNull("the notification stayed after its button", notification(1701));
		m_panel.run(5_000, null);
		// a button whose command's Base64 holds a "+" (action 7 on object 248): PushTest checks the relay got it
		b = push("1703", profile, bsId, "Gate", "The gate is open");
		b.putString("action_info", "[{\"action_name\":\"Close\",\"action_type\":\"1\",\"action_id\":\"7\",\"object_id\":\"248\"}]");
		GcmReceiver.deliverMessage(m_app, b);
		m_panel.run(500, null);
		runStartedServices();
		notification(1703).actions[0].actionIntent.send();
		m_panel.run(500, null);
		runStartedServices();
		m_panel.run(5_000, null);

		// a push for a profile the panel doesn't have: no notification; the relay is asked to drop it
		GcmReceiver.deliverMessage(m_app, push("1702", "NoSuchProfile", bsId, "Stale", "for an old profile"));
		m_panel.run(500, null);
		runStartedServices();
		m_panel.run(5_000, null);
		assertNull("a notification for an unknown profile", notification(1702));

		// the push log, from the settings
		openPushMenu();
		openFromPushMenu(0, com.bratevo.tcandroid.module.gcm.settings.NotificationLogActivity.class);
		// the log: the push is listed, its entry opens with the body, and is archived
		tapRow("Front Door");
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("the entry did not open", d);
		assertEquals("Someone is at the front door", ((TextView) d.findViewById(R.id.bodyTextView)).getText().toString());
		d.findViewById(R.id.archiveButton).performClick();
		m_panel.run(1_000, null);
		assertNull("the archived push is still in the log", Panel.find(m_panel.root(), "Front Door"));
		back();
		// the archive lists it; its entry is deleted
		openFromPushMenu(1, com.bratevo.tcandroid.module.gcm.settings.NotificationLogActivity.class);
		tapRow("Front Door");
		d = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, d.findViewById(R.id.archiveButton).getVisibility());
		d.findViewById(R.id.deleteButton).performClick();
		m_panel.run(1_000, null);
		assertNull("the deleted push is still in the archive", Panel.find(m_panel.root(), "Front Door"));
		back();

		// before the push service has any token: the settings show the error and Cancel closes them
		FirebaseInstanceId.deliverToken(null);
		Robolectric.buildService(com.bratevo.tcandroid.module.gcm.FcmTcInstanceService.class).create().startCommand(0, 1);
		android.app.AlertDialog none = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		openFromPushMenu(2, com.bratevo.tcandroid.module.gcm.settings.PushSettingsActivity.class);
		Activity noToken = m_panel.top();
		android.app.AlertDialog noTokenErr = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no error without a token", noTokenErr != null && noTokenErr != none);
		noTokenErr.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue("Cancel did not close the settings", m_panel.run(3_000, noToken::isFinishing));
		m_panel.run(1_000, null);
		// the push service takes the token back (a refresh without one): the base station refuses
		// the settings; the user gives up; with a new token they open
		FirebaseInstanceId.deliverToken("");
		Robolectric.buildService(com.bratevo.tcandroid.module.gcm.FcmTcInstanceService.class).create().startCommand(0, 1);
		openFromPushMenu(2, com.bratevo.tcandroid.module.gcm.settings.PushSettingsActivity.class);
		Activity refused = m_panel.top();
		android.app.AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		m_panel.run(20_000, () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != before);
		android.app.AlertDialog err = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no error for the refused settings", err != null && err != before);
		assertEquals("Unable to connect to Network.", Shadows.shadowOf(err).getMessage().toString());
		err.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue("Cancel did not close the settings", m_panel.run(3_000, refused::isFinishing));
		m_panel.run(1_000, null);
		FirebaseInstanceId.deliverToken("push-token-18");
		Robolectric.buildService(com.bratevo.tcandroid.module.gcm.FcmTcInstanceService.class).create().startCommand(0, 1);

		// push settings: read from the base station, "Garage" switched on by a finger on its name, saved on leaving
		openFromPushMenu(2, com.bratevo.tcandroid.module.gcm.settings.PushSettingsActivity.class);
		m_panel.tapRow("Garage");
		m_panel.run(500, null);
		back();
		m_panel.run(5_000, () -> m_panel.top() instanceof com.bratevo.tcandroid.module.gcm.settings.GcmSettings);
		// read again: the base station has kept the change
		openFromPushMenu(2, com.bratevo.tcandroid.module.gcm.settings.PushSettingsActivity.class);
		View garage = waitFor("Garage", 10_000);
		while (!(garage.getParent() instanceof ListView))
			garage = (View) garage.getParent();
		assertTrue("Garage not shown on after saving", checked(garage));
		back();
	}

	/** The settings as the menu bar opens them (MenuBar.showRCSetup), then their push entry. */
	private void openPushMenu() throws Exception {
		Intent setup = new Intent(m_app, SetupMainActivity.class);
		setup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		m_app.startActivity(setup);
		m_panel.run(3_000, () -> m_panel.top() instanceof SetupMainActivity);
		PreferenceActivity pa = (PreferenceActivity) m_panel.top();
		Preference gcm = pa.findPreference(SetupMainActivity.KEY_GCM_SETTINGS);
		assertNotNull("no push settings entry in the settings", gcm);
		System.out.println("[push] settings: tap " + gcm.getTitle());
		pa.onPreferenceTreeClick(pa.getPreferenceScreen(), gcm);
		if (!(m_panel.top() instanceof com.bratevo.tcandroid.module.gcm.settings.GcmSettings))
			gcm.getOnPreferenceClickListener().onPreferenceClick(gcm);
		m_panel.run(3_000, () -> m_panel.top() instanceof com.bratevo.tcandroid.module.gcm.settings.GcmSettings);
		System.out.println("[push] push menu: " + m_panel.texts());
	}

	private static Location fix(double lat, double lon) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/**
	 * Geofencing: with GPS off a slot asks for GPS; on, the "Home" slot gets a place (where the
	 * phone is, moved by a long press on the map) with a radius picked on the slider, for arrivals;
	 * walking in is reported to the relay. The place is then removed: walking out and in again
	 * reports nothing more.
	 */
	@Test
	public void geofencing() throws Exception {
		toMainScreen();
		LocationManager lm = (LocationManager) m_app.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		LocationServices.deliverLocation(m_app, fix(37.4900, 127.0000));
		openPushMenu();
		ListView menu = (ListView) m_panel.top().findViewById(R.id.gcmSettingslistView);
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		assertTrue("GeofenceSettingsActivity not opened", m_panel.run(5_000,
				() -> m_panel.top() instanceof com.bratevo.tcandroid.module.gcm.settings.GeofenceSettingsActivity));
		Activity settings = m_panel.top();
		assertNotNull(waitFor("Office", 10_000));
		// GPS off: the slot asks for it
		tapRow("Home");
		android.app.AlertDialog gps = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no GPS request", gps);
		assertEquals("You have to turn on GPS.", Shadows.shadowOf(gps).getMessage().toString());
		gps.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		tapRow("Home");
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.arrivesButton).performClick();
		assertTrue("GeofenceAddActivity not opened", m_panel.run(5_000,
				() -> m_panel.top() instanceof com.bratevo.tcandroid.module.gcm.settings.GeofenceAddActivity));
		Activity add = m_panel.top();
		GoogleMap[] map = new GoogleMap[1];
		((MapFragment) add.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		m_panel.run(1_000, null);
		runStartedServices(); // the address of where the phone is
		m_panel.run(2_000, null);
		// the place: a long press on the map a little north-east, moved once more before its
		// address has come; the radius: the slider at 3/4
		map[0].performMapLongClick(new LatLng(37.4950, 127.0005));
		map[0].performMapLongClick(new LatLng(37.5010, 127.0010));
				SeekBar bar = (SeekBar) add.findViewById(R.id.seekBar1);
		touchAt(bar, 0.75f);
		System.out.println("[push] slider at " + bar.getProgress() + " of " + bar.getMax());
		runStartedServices();
		m_panel.run(2_000, null);
		assertFalse("the place was taken before Done was pressed", add.isFinishing());
		add.findViewById(R.id.doneButton).performClick();
		assertTrue("the place was not taken", m_panel.run(5_000, () -> { runStartedServicesQuietly(); return add.isFinishing(); }));
		// the system hands the result back to the list
		Shadows.shadowOf(settings).receiveResult(Shadows.shadowOf(settings).getNextStartedActivityForResult().intent,
				Shadows.shadowOf(add).getResultCode(), Shadows.shadowOf(add).getResultIntent());
		m_panel.run(1_000, () -> m_panel.top() == settings);
		System.out.println("[push] geofences: " + m_panel.texts());
		int radius = 50 + bar.getProgress();
		assertTrue("the place is not listed", m_panel.texts().stream().anyMatch(t -> t.startsWith("Arrives:") && t.endsWith("(" + radius + "m)")));
		// the geofence is registered (work in the background); walking in is reported
		m_panel.run(5_000, null);
		LocationServices.deliverLocation(m_app, fix(37.4900, 127.0000));
		m_panel.run(1_000, null);
		LocationServices.deliverLocation(m_app, fix(37.5010, 127.0010));
		m_panel.run(5_000, null);
		// removed by a finger on its row: nothing more is reported
		m_panel.tapRow("Home");
		Dialog rm = ShadowDialog.getLatestDialog();
		assertTrue("a finger on the set place's row did not open its removal", rm != d && rm.isShowing());
		View remove = rm.findViewById(R.id.removeButton);
		assertTrue("Remove not laid out", m_panel.run(3_000, () -> remove.getWidth() > 0 && remove.isShown()));
		m_panel.press(remove, "Remove", 80);
		m_panel.run(5_000, null);
		assertTrue("the place is still listed", m_panel.texts().stream().noneMatch(t -> t.startsWith("Arrives:")));
		LocationServices.deliverLocation(m_app, fix(37.6000, 127.1000));
		LocationServices.deliverLocation(m_app, fix(37.5010, 127.0010));
		m_panel.run(5_000, null);
	}

	/**
	 * Done pressed twice on the place screen before the phone has a fix: the place where the phone
	 * is gets taken once the fix and its address come.
	 */
	@Test
	public void geofenceDoneBeforeFix() throws Exception {
		toMainScreen();
		LocationManager lm = (LocationManager) m_app.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		openPushMenu();
		ListView menu = (ListView) m_panel.top().findViewById(R.id.gcmSettingslistView);
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		tapRow("Home");
		ShadowDialog.getLatestDialog().findViewById(R.id.arrivesButton).performClick();
		assertTrue("GeofenceAddActivity not opened", m_panel.run(5_000,
				() -> m_panel.top() instanceof com.bratevo.tcandroid.module.gcm.settings.GeofenceAddActivity));
		Activity add = m_panel.top();
		m_panel.run(1_000, null);
		add.findViewById(R.id.doneButton).performClick();
		add.findViewById(R.id.doneButton).performClick();
		assertFalse("the place was taken before the phone had a fix", add.isFinishing());
		LocationServices.deliverLocation(m_app, fix(37.4900, 127.0000));
		assertTrue("the place was not taken", m_panel.run(5_000, () -> { runStartedServicesQuietly(); return add.isFinishing(); }));
	}

	/**
	 * NFC: with NFC off a trigger asks for it; on, "Movie Night" is written to a tag held to the
	 * phone (stubs.nfc.NfcTag); reading that tag later sends its trigger to the relay.
	 */
	@Test
	@Config(shadows = NfcTag.class)
	public void nfc() throws Exception {
		toMainScreen();
		Shadows.shadowOf(m_app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(m_app);
		Shadows.shadowOf(nfc).setEnabled(false);
		openPushMenu();
		ListView menu = (ListView) m_panel.top().findViewById(R.id.gcmSettingslistView);
		menu.performItemClick(menu.getChildAt(4), 4, 4);
		assertTrue("NfcSettingsActivity not opened", m_panel.run(5_000,
				() -> m_panel.top() instanceof com.bratevo.tcandroid.module.gcm.settings.NfcSettingsActivity));
		assertNotNull(waitFor("Good Night", 10_000));
		// NFC off: the trigger asks for it
		tapRow("Movie Night");
		android.app.AlertDialog on = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no NFC request", on);
		assertEquals("You have to turn on NFC.", Shadows.shadowOf(on).getMessage().toString());
		on.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		Shadows.shadowOf(nfc).setEnabled(true);

		tapRow("Movie Night");
		assertTrue("NFCWriteActivity not opened", m_panel.run(5_000,
				() -> m_panel.top() instanceof com.bratevo.tcandroid.module.gcm.settings.NFCWriteActivity));
		Activity write = m_panel.top();
		System.out.println("[push] write screen: " + m_panel.texts());
		// the tag held to the phone: the system's foreground dispatch hands it to the write screen
		byte[] id = { 0x04, 0x17, 0x17, 0x17 };
		Tag tag = NfcTag.tag(id);
		Intent discovered = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(write, discovered);
		assertTrue("the write screen did not close after writing", m_panel.run(5_000, write::isFinishing));
		NdefMessage onTag = NfcTag.written(id);
		assertNotNull("nothing written to the tag", onTag);
		String text = new String(onTag.getRecords()[0].getPayload(), StandardCharsets.UTF_8);
		System.out.println("[push] tag: " + text);
		assertTrue(text.contains("type:\"NFC\",id:11,"));
		m_panel.run(1_000, null);

		// later the tag is read: the system starts the app's NDEF reader with its message
		Intent read = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain")
				.setClassName(m_app, com.bratevo.tcandroid.module.gcm.settings.NFCReadActivity.class.getName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(NfcAdapter.EXTRA_TAG, tag)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { onTag });
		m_app.startActivity(read);
		m_panel.run(8_000, null);
	}

	private void runStartedServicesQuietly() {
		try {
			runStartedServices();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A finger down and up on the view at a fraction of its width. */
	private static void touchAt(View v, float fx) {
		long t = android.os.SystemClock.uptimeMillis();
		float x = v.getWidth() * fx, y = v.getHeight() / 2f;
		android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
		v.dispatchTouchEvent(down);
		android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, x, y, 0);
		v.dispatchTouchEvent(up);
	}

	private static boolean checked(View v) {
		if (v instanceof android.widget.CompoundButton)
			return ((android.widget.CompoundButton) v).isChecked();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (checked(((ViewGroup) v).getChildAt(i)))
					return true;
		return false;
	}

	/** The back key on the top screen. */
	private void back() throws Exception {
		Activity a = m_panel.top();
		System.out.println("[push] back on " + a.getClass().getSimpleName());
		a.onBackPressed();
		m_panel.run(3_000, () -> m_panel.top() != a);
	}

	/** A tap on the push menu's row (GcmSettings), which opens cls. */
	private void openFromPushMenu(int row, Class<? extends Activity> cls) throws Exception {
		assertTrue("not on the push menu", m_panel.top() instanceof com.bratevo.tcandroid.module.gcm.settings.GcmSettings);
		ListView menu = (ListView) m_panel.top().findViewById(R.id.gcmSettingslistView);
		System.out.println("[push] push menu: tap row " + row);
		menu.performItemClick(menu.getChildAt(row), row, row);
		assertTrue(cls.getSimpleName() + " not opened", m_panel.run(3_000, () -> cls.isInstance(m_panel.top())));
	}
}
