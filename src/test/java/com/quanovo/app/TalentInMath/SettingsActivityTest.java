/*
 * Drives the settings screen under Robolectric and checks what it writes to the test_settings
 * preferences: operation signs, range bounds, question amount, timer label and sound flag. The
 * dialog helpers click a view or list row, then idle the main looper so work posted by the click
 * runs before the assertions. Some tests preload preferences to show that a choice which does not
 * fit the other stored settings is refused with a toast and left unstored. Within a test,
 * preferences persist across open() calls, so a later activity sees earlier saves.
 */
package com.quanovo.app.TalentInMath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * Reads the same file the activity writes, so the assertions see its saved strings directly.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("test_settings", Context.MODE_PRIVATE);
	}

	private SettingsActivity open() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/**
	 * Idles the main looper after the click so that any posted work runs, then fetches the dialog
	 * that was shown most recently.
	 */
	private AlertDialog openDialog(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * Clicks a list row by position, which toggles a multi-choice row or picks a single-choice
	 * one.
	 */
	private void tick(AlertDialog d, int position) {
		shadowOf(d.getListView()).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void operationsDialogTicksDefaultsAndSavesSigns() {
		SettingsActivity a = open();
		AlertDialog d = openDialog(a, R.id.tv_operation);
		// With nothing stored, the first two signs start ticked. Ticking the third and saving
		// stores +-x, with the signs joined in list order.
		assertTrue(d.getListView().isItemChecked(0));
		assertTrue(d.getListView().isItemChecked(1));
		assertFalse(d.getListView().isItemChecked(2));
		tick(d, 2);
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertFalse(d.isShowing());
		assertEquals("+-x", prefs().getString("test_operation", null));
	}

	@Test
	public void emptyOperationsSaveKeepsDialogOpenAndCancelStoresNothing() {
		SettingsActivity a = open();
		AlertDialog d = openDialog(a, R.id.tv_operation);
		// Unticking both defaults leaves no sign, so the positive button shows a toast, the dialog
		// stays attached and nothing is stored.
		tick(d, 0);
		tick(d, 1);
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.settings_operation_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(d.getWindow().getDecorView().isAttachedToWindow());
		assertFalse(prefs().contains("test_operation"));
		// Ticking only position 3 then saves the single sign /.
		tick(d, 3);
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertFalse(d.getWindow().getDecorView().isAttachedToWindow());
		assertEquals("/", prefs().getString("test_operation", null));

		// Reopening, changing a tick and cancelling leaves the earlier / in place.
		d = openDialog(a, R.id.tv_operation);
		tick(d, 0);
		press(d, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(d.isShowing());
		assertEquals("/", prefs().getString("test_operation", null));
	}

	@Test
	public void operationRefusedByAmountRuleIsNotStored() {
		// With amount 100 preloaded, unticking + and - and ticking / leaves only division, which
		// is refused with a toast and not stored.
		prefs().edit().putString("test_amount", "100").commit();
		SettingsActivity a = open();
		AlertDialog d = openDialog(a, R.id.tv_operation);
		tick(d, 0);
		tick(d, 1);
		tick(d, 3);
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.settings_invalid_not_save), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains("test_operation"));
	}

	@Test
	public void rangeScreenResultIsStoredOrPutBackWhenAmountRuleRefusesIt() {
		SettingsActivity a = open();
		a.findViewById(R.id.tv_range).performClick();
		// The range label starts SettingsRangeActivity for a result. The low-high string fed back
		// is stored as two separate bounds, so 20-50 gives 20 and 50.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingsRangeActivity.class.getName(), started.getComponent().getClassName());
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SettingsRange", "20-50"));
		assertEquals("20", prefs().getString("test_range_low", null));
		assertEquals("50", prefs().getString("test_range_high", null));

		// A fresh activity with amount 60 and only + stored refuses the range 0-10 with a toast,
		// so the bounds stay at 20 and 50.
		prefs().edit().putString("test_amount", "60").putString("test_operation", "+").commit();
		a = open();
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SettingsRange", "0-10"));
		assertEquals(a.getString(R.string.settings_invalid_not_save), ShadowToast.getTextOfLatestToast());
		assertEquals("20", prefs().getString("test_range_low", null));
		assertEquals("50", prefs().getString("test_range_high", null));
	}

	@Test
	public void amountDialogStoresAllowedAmountAndStaysOnRefusedOne() {
		// Amount 30 is preloaded, so the list opens with position 2 checked. With only / stored,
		// position 9 is refused and the dialog stays open, while position 8 stores 90 and closes
		// it.
		prefs().edit().putString("test_amount", "30").putString("test_operation", "/").commit();
		SettingsActivity a = open();
		AlertDialog d = openDialog(a, R.id.tv_amount);
		assertTrue(d.getListView().isItemChecked(2));
		tick(d, 9);
		assertEquals(a.getString(R.string.settings_operation_amount_invalid), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertEquals("30", prefs().getString("test_amount", null));
		tick(d, 8);
		assertFalse(d.isShowing());
		assertEquals("90", prefs().getString("test_amount", null));
	}

	@Test
	public void timerDialogShowsUnitsAndStoresLabel() {
		// The list shows duration labels, and the label itself is stored: position 5 stores 2 min,
		// not a number of seconds.
		SettingsActivity a = open();
		AlertDialog d = openDialog(a, R.id.tv_timer);
		assertEquals("30 s", d.getListView().getItemAtPosition(1));
		assertEquals("1 min", d.getListView().getItemAtPosition(4));
		tick(d, 5);
		assertFalse(d.isShowing());
		assertEquals("2 min", prefs().getString("test_timer", null));
	}

	@Test
	public void soundLabelAndCheckboxToggleTheStoredFlag() {
		// With the flag stored as 0, the box starts unchecked. Clicking either the label or the
		// box flips the box, the label text and the stored flag between 1 and 0.
		prefs().edit().putString("test_sound_enabled", "0").commit();
		SettingsActivity a = open();
		TextView label = a.findViewById(R.id.tv_sound);
		CheckBox box = a.findViewById(R.id.cb_sound);
		assertFalse(box.isChecked());
		assertEquals(a.getString(R.string.settings_set_sound_off), label.getText().toString());
		label.performClick();
		assertTrue(box.isChecked());
		assertEquals(a.getString(R.string.settings_set_sound_on), label.getText().toString());
		assertEquals("1", prefs().getString("test_sound_enabled", null));
		box.performClick();
		assertFalse(box.isChecked());
		assertEquals(a.getString(R.string.settings_set_sound_off), label.getText().toString());
		assertEquals("0", prefs().getString("test_sound_enabled", null));
	}

	@Test
	public void startTestOpensTestAndReturnCloses() {
		// Start test opens TestActivity and also finishes settings; the return button finishes
		// settings as well.
		SettingsActivity a = open();
		a.findViewById(R.id.btn_settings_start_test).performClick();
		assertEquals(TestActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		a = open();
		a.findViewById(R.id.btn_settings_return_main_menu).performClick();
		assertTrue(a.isFinishing());
	}
}
