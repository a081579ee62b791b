package com.bratevo.tcandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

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
		assertEquals(context.getResources().getResourceEntryName(androidx.appcompat.R.attr.colorPrimary), "colorPrimary");
	}
}
