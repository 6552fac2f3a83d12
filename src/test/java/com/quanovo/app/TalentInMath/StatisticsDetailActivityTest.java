/*
 * Opens the statistics detail screen with an intent that carries the wrong questions, the typed
 * answers and the counts as strings. It then checks the expandable list of wrong questions and the
 * text that the chart view draws. open() takes alternating question and answer arguments and
 * splits them into the two parallel lists. The chart is drawn onto a bare Canvas whose shadow
 * records each text and line call, so the assertions index draw events in order.
 */
package com.quanovo.app.TalentInMath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class StatisticsDetailActivityTest {
	private StatisticsDetailActivity open(boolean timeout, String... wrong) {
		ArrayList<String> questions = new ArrayList<String>();
		ArrayList<String> results = new ArrayList<String>();
		for (int i = 0; i < wrong.length; i += 2) {
			questions.add(wrong[i]);
			results.add(wrong[i + 1]);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatisticsDetailActivity.class)
				.putStringArrayListExtra("WrongQuestions", questions).putStringArrayListExtra("WrongResults", results)
				.putExtra("TotalQuestions", "5").putExtra("TotalCorrect", "3").putExtra("TotalWrong", "2")
				.putExtra("Addition", "3").putExtra("Subtraction", "2").putExtra("Multiplication", "0")
				.putExtra("Division", "0").putExtra("IsTimeOut", timeout);
		return Robolectric.buildActivity(StatisticsDetailActivity.class, intent).setup().get();
	}

	private String text(View v) {
		return ((TextView) v.findViewById(android.R.id.text1)).getText().toString();
	}

	/**
	 * Each call draws onto a fresh canvas, so the recorded events belong to that one frame only.
	 */
	private ShadowCanvas draw(View chart) {
		Canvas canvas = new Canvas();
		chart.draw(canvas);
		return shadowOf(canvas);
	}

	@Test
	public void finishedTestShowsGrowingChartAndNumberedWrongQuestions() {
		// The group header shows the number of wrong questions in brackets. Each child is numbered
		// from 1 and joins the question with the typed answer; an empty answer leaves the question
		// alone.
		StatisticsDetailActivity a = open(false, "7 + 8 = ", "14", "9 - 3 = ", "");
		ExpandableListAdapter list = a.getExpandableListAdapter();
		assertEquals(1, list.getGroupCount());
		assertEquals(a.getString(R.string.statistics_show_wrong_question) + " (2)", text(list.getGroupView(0, true, null, null)));
		assertEquals(2, list.getChildrenCount(0));
		assertEquals("1.    7 + 8 = 14", text(list.getChildView(0, 0, false, null, null)));
		assertEquals("2.    9 - 3 = ", text(list.getChildView(0, 1, true, null, null)));

		View chart = a.findViewById(R.id.view_statistics);
		ShadowCanvas frame = draw(chart);
		// Seven texts are drawn per frame. Event 0 is the total questions and event 3 the addition
		// total, each written as label, colon and value.
		assertEquals(7, frame.getTextHistoryCount());
		assertEquals(a.getString(R.string.statistics_view_total_question) + ": 5", frame.getDrawnTextEvent(0).text);
		assertEquals(a.getString(R.string.statistics_view_total_addition) + ": 3", frame.getDrawnTextEvent(3).text);
		// A second draw puts the first line's end further along x, so the chart grows from frame
		// to frame.
		float first = frame.getDrawnLine(0).stopX;
		assertTrue(draw(chart).getDrawnLine(0).stopX > first);

		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void timedOutTestNotesOperationTotalsAndNoWrongQuestionTitle() {
		StatisticsDetailActivity a = open(true);
		ExpandableListAdapter list = a.getExpandableListAdapter();
		// With no wrong questions, the group gets a different title and no children. After a
		// timeout, the four text events after the wrong total each end with the timeout note.
		assertEquals(a.getString(R.string.statistics_no_wrong_question), text(list.getGroupView(0, true, null, null)));
		assertEquals(0, list.getChildrenCount(0));
		ShadowCanvas frame = draw(a.findViewById(R.id.view_statistics));
		String note = " " + a.getString(R.string.statistics_view_timeout_msg);
		assertEquals(a.getString(R.string.statistics_view_total_wrong) + ": 2", frame.getDrawnTextEvent(2).text);
		for (int i = 3; i < 7; i++) {
			assertTrue(frame.getDrawnTextEvent(i).text.endsWith(note));
		}
	}
}
