/*
 * Builds the main menu under Robolectric and clicks each button in turn. It checks that the next
 * started intent targets the test or settings screen, and that quit leaves the activity finishing.
 */
package com.quanovo.app.TalentInMath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void menuButtonsOpenTestAndSettingsAndQuit() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_startTest).performClick();
		// getNextStartedActivity removes the intent it returns, so the settings check sees only
		// the intent from the second click.
		assertEquals(TestActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btn_settings).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btn_quit).performClick();
		assertTrue(main.isFinishing());
	}
}
