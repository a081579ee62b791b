package com.bratevo.tcandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The build's resource step (aapt over src/main/res and every AAR's res, R for each package,
 * the .ap_ and test_config.properties) is what Robolectric loads the app from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

	@Test
	public void appAndLibraryResourcesResolveThroughTheirR() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("com.bratevo.tcandroid", context.getPackageName());
		assertFalse(context.getString(R.string.app_name).isEmpty());
		// a library resource, read through the library's own R as its classes do
		assertEquals("colorPrimary", context.getResources().getResourceEntryName(androidx.appcompat.R.attr.colorPrimary));
	}

	@Test
	public void appLayoutWithLibraryWidgetsInflatesUnderTheAppTheme() {
		Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		View root = LayoutInflater.from(themed).inflate(R.layout.appletv_popup_qr_code, null);
		assertTrue(root.findViewById(R.id.text_manual_code_title) instanceof AppCompatTextView);
		assertTrue(root.findViewById(R.id.layout_ok) instanceof ConstraintLayout);
	}
}
