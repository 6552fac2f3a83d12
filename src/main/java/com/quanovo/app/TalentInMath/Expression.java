/*
 * Holds an arithmetic expression string and its correct answer, which ExpressionCalculator
 * computes from the string unless the caller supplies it.
 */
package com.quanovo.app.TalentInMath;

public class Expression {
	String mExpression;
	int mCorrectResult;
	
	/**
	 * Leaves the expression null and the result zero until updateExpression is called.
	 */
	public Expression() {
		
	}
	
	public Expression(String exp) {
		mExpression = exp;
		mCorrectResult = calResult(mExpression);
	}
	
	public Expression(String exp, int result) {
		mExpression = exp;
		mCorrectResult = result;
	}
	
	public void updateExpression(String newExp) {
		mExpression = newExp;
		mCorrectResult = calResult(mExpression);
	}
	
	public String getExpressionString() {
		return mExpression;
	}
	
	public int getResultInt() {
		return mCorrectResult;
	}
	
	private int calResult(String exp) {
		return ExpressionCalculator.getResult(exp);
	}

}
