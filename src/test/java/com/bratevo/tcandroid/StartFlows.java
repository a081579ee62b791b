package com.bratevo.tcandroid;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.run.Panel;

/**
 * The start's scenarios, each run by StartTest in its own JVM in the app's namespace against the
 * base-station stand-in (stubs.run.Start --test): from DisclosureActivity through the launch flow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-port-xhdpi")
public class StartFlows {
	/** The stand-in's sample home (stubs/home): the panel starts in its default room, Living Room. */
	@Test
	public void mainScreenShowsRooms() throws Exception {
		Panel panel = new Panel();
		panel.launch();
		assertTrue("main screen not reached; the screen shows " + panel.texts(), panel.run(180_000, panel::onMainScreen));
		// once its "Please Wait ... Living Room" is gone: the default room's name in the title bar and its
		// menu's categories (the scenes page is beside them)
		boolean bShown = panel.run(30_000, () -> !panel.shows("Please Wait") && panel.shows("Living Room")
				&& panel.shows("Watch") && panel.shows("Intercom"));
		System.out.println("[start] main screen shows " + panel.texts());
		assertTrue("the home's room not shown: " + panel.texts(), bShown);
	}

	/** The stand-in refuses authorisation with reason 8 (5099 [8]): the app says why. */
	@Test
	public void refusedAuthorisationShowsReason() throws Exception {
		Panel panel = new Panel();
		panel.launch();
		String reason = "The setup code is not authorized to operate with this MRX.";
		boolean bShown = panel.run(180_000, () -> panel.shows(reason));
		System.out.println("[start] the screen shows " + panel.texts());
		assertTrue("reason not shown: " + panel.texts(), bShown);
		assertTrue("main screen reached although refused", !panel.onMainScreen());
	}
}
