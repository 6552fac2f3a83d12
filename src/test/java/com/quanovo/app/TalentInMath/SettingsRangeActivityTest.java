/*
 * Checks the range picker. Its two spinners start at the stored low and high bounds, and saving
 * returns RESULT_OK with a min-max string under SettingsRange. A minimum that is not below the
 * maximum is refused with a toast and the screen stays open.
 */
package com.quanovo.app.TalentInMath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsRangeActivityTest {
	private SettingsRangeActivity open() {
		return Robolectric.buildActivity(SettingsRangeActivity.class).setup().get();
	}

	/**
	 * Idles after setSelection so that any selection callback posted to the main looper runs
	 * before the save click.
	 */
	private void pick(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void spinnersStartAtStoredBoundsAndSaveReturnsMinMax() {
		RuntimeEnvironment.getApplication().getSharedPreferences("test_settings", Context.MODE_PRIVATE).edit()
				.putString("test_range_low", "10").putString("test_range_high", "500").commit();
		SettingsRangeActivity a = open();
		assertEquals("10", ((Spinner) a.findViewById(R.id.sp_settings_range_min)).getSelectedItem());
		assertEquals("500", ((Spinner) a.findViewById(R.id.sp_settins_range_max)).getSelectedItem());
		// With min left at 10, position 2 of the max spinner holds 50, so saving returns 10-50.
		pick(a, R.id.sp_settins_range_max, 2);
		a.findViewById(R.id.btn_settings_range_save).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("10-50", shadowOf(a).getResultIntent().getStringExtra("SettingsRange"));
	}

	@Test
	public void minNotBelowMaxShowsToastAndStays() {
		SettingsRangeActivity a = open();
		// These positions make the minimum not below the maximum, so save shows the invalid-range
		// toast instead of finishing.
		pick(a, R.id.sp_settings_range_min, 4);
		pick(a, R.id.sp_settins_range_max, 3);
		a.findViewById(R.id.btn_settings_range_save).performClick();
		assertEquals(a.getString(R.string.settings_range_invalid_range), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
