package stubs.panel;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.camera.CamService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.bs.Home;

/**
 * Stand-in for a wall panel's system (TKP-5500) as the app's process starts: its firmware has
 * written the panel's model to Modelsys.dat (tcmobile/data on the external storage, where
 * TCCore.MODEL reads it) before the app runs; the app itself is TCApp. The app's start reads the
 * model on threads of its own (TCApp.onCreate's property reads), so the file is in place before
 * it. A flow runs as that panel with {@code @Config(application = WallPanel.class)}; configured()
 * gives it the configuration of its last download.
 */
public class WallPanel extends TCApp {
	@Override
	protected void attachBaseContext(Context base) {
		File model = new File(Environment.getExternalStorageDirectory(), "tcmobile/data/Modelsys.dat");
		model.getParentFile().mkdirs();
		try {
			Files.write(model.toPath(), "9008\n".getBytes(StandardCharsets.US_ASCII));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		super.attachBaseContext(base);
	}

	/**
	 * A configured panel: the configuration its last download installed (the home's files under
	 * their own names and the two info lists, as the base station lists them to this model:
	 * stubs.bs.Home#panelFiles) in its data folder, so its start-up update check finds nothing new;
	 * and its camera service (CamService, which its main screen binds), created for the system to
	 * bind. Returns the service.
	 */
	public static CamService configured(Application app) throws IOException {
		File data = new File(app.getFilesDir(), "data");
		data.mkdirs();
		for (Home.RmsFile f : new Home(Paths.get("stubs/home")).panelFiles(0x9008)) {
			String name = f.bytes != null ? f.name : f.name.substring(f.name.indexOf("_C_") + 3);
			Files.write(new File(data, name).toPath(), f.bytes != null ? f.bytes : Files.readAllBytes(f.source));
		}
		CamService cam = Robolectric.buildService(CamService.class).create().get();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CamService.class),
				new ComponentName(app, CamService.class), cam.onBind(null));
		return cam;
	}
}
