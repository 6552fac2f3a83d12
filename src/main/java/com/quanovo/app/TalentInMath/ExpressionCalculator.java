package com.quanovo.app.TalentInMath;

public class ExpressionCalculator {
	
	// Computes an expression written as "left sign right = ", as TestActivity writes it
	static int getResult(String expression) {
		String[] parts = expression.trim().split(" ");
		return getResult(Integer.valueOf(parts[0]), Integer.valueOf(parts[2]), parts[1]);
	}
	
	// Returns -1 for an unknown operator
	static int getResult(int num1, int num2, String operator) {
		int answer = -1;
		// A null operator throws NullPointerException.
		if (operator.equals(GlobalConstants.SIGN_ADD)) {
			answer = num1 + num2;
		}
		else if(operator.equals(GlobalConstants.SIGN_SUB)) {
			answer = num1 - num2;
		}
		else if(operator.equals(GlobalConstants.SIGN_MUL)) {
			answer = num1 * num2;
		}
		else if (operator.equals(GlobalConstants.SIGN_DIV)) {
			// Truncates toward zero, so 7 / 2 gives 3; a num2 of 0 throws ArithmeticException.
			answer = num1 / num2;
		}
		return answer;
	}
	

}
