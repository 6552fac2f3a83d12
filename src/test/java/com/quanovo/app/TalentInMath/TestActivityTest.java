/*
 * Runs the quiz screen end to end under Robolectric. start() stores every setting as a string in
 * test_settings before building the activity. Helpers click views, type through tagged keypad keys
 * and read the shown question, the answer line and the progress bars, and the correct answer is
 * parsed from the question text with Expression. Clicks idle the main looper by half a second,
 * while the timer handler runs on its own looper thread that idleTimer drains separately.
 */
package com.quanovo.app.TalentInMath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	/**
	 * Kept so a test can destroy the activity and then check that the timer thread has ended.
	 */
	private ActivityController<TestActivity> controller;

	private TestActivity start(String operation, String low, String high, String amount, String timer, String sound) {
		RuntimeEnvironment.getApplication().getSharedPreferences("test_settings", Context.MODE_PRIVATE).edit()
				.putString("test_operation", operation).putString("test_range_low", low)
				.putString("test_range_high", high).putString("test_amount", amount)
				.putString("test_timer", timer).putString("test_sound_enabled", sound).commit();
		controller = Robolectric.buildActivity(TestActivity.class).setup();
		return controller.get();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private void click(View v) {
		v.performClick();
		idle();
	}

	private void click(TestActivity a, int id) {
		click(a.findViewById(id));
	}

	/**
	 * Each character is looked up as a view tag on the number pad, so every key must carry its
	 * digit as its tag.
	 */
	private void type(TestActivity a, String keys) {
		for (char c : keys.toCharArray()) {
			click(a.findViewById(R.id.test_answer_pad_number).findViewWithTag(String.valueOf(c)));
		}
	}

	private String question(TestActivity a) {
		return ((TextView) ((ViewFlipper) a.findViewById(R.id.vf_question)).getCurrentView()).getText().toString();
	}

	/**
	 * Recomputes the correct answer from the question text currently shown.
	 */
	private String answer(TestActivity a) {
		return String.valueOf(new Expression(question(a)).getResultInt());
	}

	private String result(TestActivity a) {
		return ((TextView) a.findViewById(R.id.tv_result)).getText().toString();
	}

	private int progress(TestActivity a, int id) {
		return ((ProgressBar) a.findViewById(id)).getProgress();
	}

	private void pressKey(TestActivity a, int keyCode) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle();
	}

	/**
	 * The timer handler posts to its own looper, not the main one, so idling the main looper alone
	 * never runs its ticks.
	 */
	private void idleTimer(TestActivity a) {
		Handler timer = a.mTimerHandler;
		shadowOf(timer.getLooper()).idle();
	}

	/**
	 * Alternates short real sleeps with draining both loopers, stopping at the first alert dialog
	 * or after 100 rounds.
	 */
	private void tickUntilResults(TestActivity a) throws InterruptedException {
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(50);
			idleTimer(a);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
	}

	@Test
	public void testRunsFromFirstQuestionToResults() {
		TestActivity a = start("+-", "0", "50", "5", "1 min", "0");
		// Typing before the first Next changes nothing: the answer line still shows the start
		// text.
		type(a, "1");
		assertEquals(a.getString(R.string.test_textview_result_start), result(a));
		click(a, R.id.btn_next);
		assertEquals(1, progress(a, R.id.progressbar_question));
		// The answer line holds at most four digits, so 12345 shows 1234. After star and pound it
		// reads 12, and two more stars empty it before the real answer is typed.
		type(a, "12345");
		assertEquals("1234", result(a));
		click(a.findViewById(R.id.star));
		click(a.findViewById(R.id.pound));
		assertEquals("12", result(a));
		click(a.findViewById(R.id.star));
		click(a.findViewById(R.id.star));
		String first = answer(a);
		type(a, first);
		click(a, R.id.btn_next);
		String second = answer(a);
		type(a, second);
		// Going back shows the answer kept for question 1, and going forward shows the one typed
		// on question 2, so each question keeps its own answer.
		click(a, R.id.btn_prev);
		assertEquals(1, progress(a, R.id.progressbar_question));
		assertEquals(first, result(a));
		click(a, R.id.btn_next);
		assertEquals(second, result(a));
		click(a, R.id.btn_next);
		// Question 3 is answered right and question 4 gets the right answer with an extra 1.
		// Question 5 is then left blank, so 3 of the 5 are right.
		type(a, answer(a));
		click(a, R.id.btn_next);
		type(a, answer(a) + "1");
		click(a, R.id.btn_next);
		assertEquals(5, progress(a, R.id.progressbar_question));
		// Next on the last question shows the finished dialog, scoring 3 of 5 as 60.0/100. Its
		// neutral button opens the detail screen with the two wrong questions and closes the quiz.
		click(a, R.id.btn_next);

		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.statistics_dialog_title_finished), shadowOf(d).getTitle().toString());
		String message = shadowOf(d).getMessage().toString();
		assertTrue(message, message.contains("60.0/100"));
		assertTrue(message, message.contains(a.getString(R.string.statistics_dialog_msg_question) + "5"));
		click(d.getButton(DialogInterface.BUTTON_NEUTRAL));
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(StatisticsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getStringArrayListExtra("WrongQuestions").size());
		assertEquals("3", detail.getStringExtra("TotalCorrect"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void timeRunningOutShowsTimeoutResultsAndAgainStartsAfresh() throws InterruptedException {
		// With a 2 s timer and only addition, two right answers out of five by the timeout give
		// 40.0/100 and 2 seconds used.
		TestActivity a = start("+", "0", "50", "5", "2 s", "0");
		click(a, R.id.btn_next);
		type(a, answer(a));
		click(a, R.id.btn_next);
		type(a, answer(a));
		tickUntilResults(a);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertEquals(a.getString(R.string.statistics_dialog_title_timeout), shadowOf(d).getTitle().toString());
		String message = shadowOf(d).getMessage().toString();
		// The answer typed on the question shown when time ran out counts too.
		assertTrue(message, message.contains("40.0/100"));
		assertTrue(message, message.contains(a.getString(R.string.statistics_dialog_msg_used_time) + "2"));

		// The negative button starts the quiz again: both bars and the answer line reset, and the
		// next question is number 1 again.
		click(d.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(a.isFinishing());
		assertEquals(0, progress(a, R.id.progressbar_question));
		assertEquals(0, progress(a, R.id.progressbar_timer));
		assertEquals(a.getString(R.string.test_textview_result_start), result(a));
		click(a, R.id.btn_next);
		assertEquals(1, progress(a, R.id.progressbar_question));
	}

	@Test
	public void backAsksBeforeLeavingAndResultsCloseOnAnyKeyOrQuit() throws InterruptedException {
		// Back asks before leaving: the dialog's negative button keeps the quiz, and its positive
		// button finishes it.
		TestActivity a = start("+-", "0", "50", "3", "1 min", "0");
		click(a, R.id.btn_next);
		pressKey(a, KeyEvent.KEYCODE_BACK);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.exit_confirm_dialog_title), shadowOf(d).getTitle().toString());
		click(d.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(a.isFinishing());
		pressKey(a, KeyEvent.KEYCODE_BACK);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(a.isFinishing());
		// After leaving, a second of real time followed by draining the timer looper still leaves
		// the timer bar at 0. Destroying the activity ends the timer thread within 2 s.
		Thread.sleep(1200);
		idleTimer(a);
		assertEquals(0, progress(a, R.id.progressbar_timer));
		Thread timerThread = ((Handler) a.mTimerHandler).getLooper().getThread();
		controller.destroy();
		timerThread.join(2000);
		assertFalse(timerThread.isAlive());

		// With one question, Next twice reaches the results dialog. Any key then finishes the
		// activity, and so does the dialog's positive button.
		a = start("+-", "0", "50", "1", "1 min", "0");
		click(a, R.id.btn_next);
		click(a, R.id.btn_next);
		assertFalse(a.isFinishing());
		pressKey(a, KeyEvent.KEYCODE_5);
		assertTrue(a.isFinishing());

		a = start("+-", "0", "50", "1", "1 min", "0");
		click(a, R.id.btn_next);
		click(a, R.id.btn_next);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(a.isFinishing());
	}

	@Test
	public void tonesPlayOnlyWithSoundOn() {
		// The click sequence reaches every listed tone: the start, a digit, star, next up to the
		// last of three questions, and back. Each tone must play when the flag is 1 and none when
		// it is 0.
		int[] tones = {R.raw.start, R.raw.numbersound, R.raw.erasersound, R.raw.prevnextsound, R.raw.lastquestion};
		for (String sound : new String[] {"1", "0"}) {
			TestActivity a = start("+-", "0", "50", "3", "1 min", sound);
			click(a, R.id.btn_next);
			type(a, "7");
			click(a.findViewById(R.id.star));
			click(a, R.id.btn_next);
			click(a, R.id.btn_next);
			click(a, R.id.btn_prev);
			ShadowSoundPool pool = shadowOf(a.mSoundPool);
			for (int tone : tones) {
				assertEquals(sound.equals("1"), pool.wasResourcePlayed(tone));
			}
		}
	}

	/**
	 * Collects one question per Next for the full amount and requires all of them to differ.
	 */
	private List<String> questions(String operation, String low, String high, int amount) {
		TestActivity a = start(operation, low, high, String.valueOf(amount), "1 min", "0");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < amount; i++) {
			click(a, R.id.btn_next);
			list.add(question(a));
		}
		assertEquals(amount, new HashSet<String>(list).size());
		return list;
	}

	@Test
	public void questionsFollowStoredSignsRangeAndTables() {
		Set<String> signs = new HashSet<String>();
		// With range 20 to 30 and both + and -, every result lies in the range, and so does the
		// left operand of a subtraction. Both signs must appear across 40 questions.
		for (String q : questions("+-", "20", "30", 40)) {
			String[] p = q.split(" ");
			int left = Integer.valueOf(p[0]), result = new Expression(q).getResultInt();
			signs.add(p[1]);
			assertTrue(q, result >= 20 && result <= 30);
			assertTrue(q, p[1].equals("+") || p[1].equals("-") && left >= 20 && left <= 30);
		}
		assertEquals(2, signs.size());
		signs.clear();
		// Even with a range of 0 to 1000, a product uses two factors of at most 9. A division uses
		// a divisor from 1 to 9 and an exact quotient of at most 9.
		for (String q : questions("x/", "0", "1000", 60)) {
			String[] p = q.split(" ");
			int right = Integer.valueOf(p[2]), result = new Expression(q).getResultInt();
			signs.add(p[1]);
			if (p[1].equals("x")) {
				assertTrue(q, Integer.valueOf(p[0]) <= 9 && right <= 9);
			} else {
				assertTrue(q, p[1].equals("/") && right >= 1 && right <= 9 && result <= 9 && result * right == Integer.valueOf(p[0]));
			}
		}
		assertEquals(2, signs.size());
	}

	@Test
	public void timerLabelsAreReadAsSecondsOrMinutes() {
		// Timer labels become the bar's maximum in seconds: 30 s gives 30, and 2 min gives 120.
		assertEquals(30, ((ProgressBar) start("+", "0", "50", "5", "30 s", "0").findViewById(R.id.progressbar_timer)).getMax());
		assertEquals(120, ((ProgressBar) start("+", "0", "50", "5", "2 min", "0").findViewById(R.id.progressbar_timer)).getMax());
	}
}
