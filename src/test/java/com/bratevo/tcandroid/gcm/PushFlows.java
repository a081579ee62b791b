package com.bratevo.tcandroid.gcm;

import static org.junit.Assert.assertEquals;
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
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.gcm.GcmCommon;
import com.bratevo.tcandroid.module.setup.SetupMainActivity;
import com.google.android.gms.gcm.GcmReceiver;
import com.google.firebase.iid.FirebaseInstanceId;

import stubs.relay.Relay;
import stubs.run.Panel;

/**
 * The push module (issue 17), run by PushTest in one app JVM in the app's namespace against the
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
		SSLContext ctx = SSLContext.getInstance("TLS");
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
		m_panel.run(ms, () -> (v[0] = find(m_panel.top().getWindow().getDecorView(), text)) != null);
		System.out.println("[push] " + (v[0] != null ? "sees " : "does NOT see ") + "\"" + text + "\": " + m_panel.texts());
		return v[0];
	}

	private static View find(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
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

		// a push for a profile the panel doesn't have: no notification; the relay is asked to drop it
		GcmReceiver.deliverMessage(m_app, push("1702", "NoSuchProfile", bsId, "Stale", "for an old profile"));
		m_panel.run(500, null);
		runStartedServices();
		m_panel.run(5_000, null);
		assertNull("a notification for an unknown profile", notification(1702));

		// the push log, from the settings as the menu bar opens them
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
		openFromPushMenu(0, com.bratevo.tcandroid.module.gcm.settings.NotificationLogActivity.class);
		// the log: the push is listed, its entry opens with the body, and is archived
		tapRow("Front Door");
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("the entry did not open", d);
		assertEquals("Someone is at the front door", ((TextView) d.findViewById(R.id.bodyTextView)).getText().toString());
		d.findViewById(R.id.archiveButton).performClick();
		m_panel.run(1_000, null);
		assertNull("the archived push is still in the log", find(m_panel.top().getWindow().getDecorView(), "Front Door"));
		back();
		// the archive lists it; its entry is deleted
		openFromPushMenu(1, com.bratevo.tcandroid.module.gcm.settings.NotificationLogActivity.class);
		tapRow("Front Door");
		d = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, d.findViewById(R.id.archiveButton).getVisibility());
		d.findViewById(R.id.deleteButton).performClick();
		m_panel.run(1_000, null);
		assertNull("the deleted push is still in the archive", find(m_panel.top().getWindow().getDecorView(), "Front Door"));
		back();

		// push settings: read from the base station, "Garage" switched on, saved on leaving
		openFromPushMenu(2, com.bratevo.tcandroid.module.gcm.settings.PushSettingsActivity.class);
		tapRow("Garage");
		m_panel.run(500, null);
		back();
		m_panel.run(5_000, () -> m_panel.top() instanceof com.bratevo.tcandroid.module.gcm.settings.GcmSettings);
		// read again: the base station has kept the change
		openFromPushMenu(2, com.bratevo.tcandroid.module.gcm.settings.PushSettingsActivity.class);
		View garage = waitFor("Garage", 10_000);
		while (!(garage.getParent() instanceof ListView))
			garage = (View) garage.getParent();
		m_panel.dump();
		assertTrue("Garage not shown on after saving", checked(garage));
		back();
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
