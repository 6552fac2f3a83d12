/*
 * Exercises Statistics without Android. It covers judging typed answers against an Expression's
 * result, the parallel lists of wrong questions and answers, the counts per sign, the accuracy
 * strings, the score and the wrong count.
 */
package com.quanovo.app.TalentInMath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class StatisticsTest {
	@Test
	public void onlyAnAnswerParsingToTheResultIsRightAndWrongOnesKeepTheirQuestion() {
		Statistics s = new Statistics();
		// Only 15 is right. The answers 16, empty and null are each wrong and are kept with their
		// question in order, the answer list holding them verbatim, null included.
		assertTrue(s.judgeExpressionInt(new Expression("7 + 8 = ", 15), "15"));
		assertFalse(s.judgeExpressionInt(new Expression("7 + 8 = ", 15), "16"));
		assertFalse(s.judgeExpressionInt(new Expression("9 - 3 = ", 6), ""));
		assertFalse(s.judgeExpressionInt(new Expression("6 x 7 = ", 42), null));
		assertEquals(1, s.getTotalCorrect());
		assertEquals(Arrays.asList("7 + 8 = ", "9 - 3 = ", "6 x 7 = "), s.getWrongQuestions());
		assertEquals(Arrays.asList("16", "", null), s.getWrongResults());
	}

	@Test
	public void totalsAccuracyScoreAndWrongAgainstTheSetTotal() {
		Statistics s = new Statistics();
		s.setTotalQuestions(9);
		s.judgeExpressionInt(new Expression("1 + 2 = ", 3), "3");
		s.judgeExpressionInt(new Expression("2 + 2 = ", 4), "4");
		s.judgeExpressionInt(new Expression("3 + 2 = ", 5), "1");
		s.judgeExpressionInt(new Expression("6 x 7 = ", 42), "42");
		s.judgeExpressionInt(new Expression("42 / 6 = ", 7), "7");
		s.judgeExpressionInt(new Expression("8 x 8 = ", 64), "64");
		s.judgeExpressionInt(new Expression("9 / 3 = ", 3), "3");
		assertEquals(3, s.getTotalAdditions());
		assertEquals(0, s.getTotalSubtractions());
		assertEquals(2, s.getTotalMultiplications());
		assertEquals(2, s.getTotalDivisions());
		// Additions went 2 right of 3, which is 66.7 percent shown as 67%; subtraction had no
		// questions, so it reads N/A.
		assertEquals("67%", s.getAdditionAccuracy());
		assertEquals("N/A", s.getSubtractionAccuracy());
		// The score counts 6 right of the 9 set, rounded to 67. Wrong includes unanswered
		// questions, so it is 9 minus 6, which gives 3.
		assertEquals(67.0f, s.getScore(), 0f);
		assertEquals(3, s.getTotalWrong());
		// cleanAll drops the answers but keeps the set total, so the score becomes 0 and wrong
		// becomes all 9.
		s.cleanAll();
		assertEquals(0.0f, s.getScore(), 0f);
		assertEquals(9, s.getTotalWrong());
	}
}
