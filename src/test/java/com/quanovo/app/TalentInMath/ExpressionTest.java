/*
 * Checks that the result follows the text and any replacement of it: 7 x 8 = gives 56, then 42 / 6
 * = gives 7.
 */
package com.quanovo.app.TalentInMath;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExpressionTest {
	@Test
	public void resultIsComputedFromTheTextAndItsUpdate() {
		Expression e = new Expression("7 x 8 = ");
		assertEquals(56, e.getResultInt());
		e.updateExpression("42 / 6 = ");
		assertEquals(7, e.getResultInt());
	}
}
