package com.quanovo.app.TalentInMath;

public class GlobalConstants {
	// TAG for LogCat
	static final String GLOBAL_TAG = "EndlessNightmare";

	// Print out debug information if DBG is true, otherwise not
	static final boolean DBG = false;

	// Shared preferences
	static final String TEST_SETTINGS = "test_settings";

	// These string is used for shared preferences
	static final String TEST_AMOUNT = "test_amount";
	/**
	 * Keys in the TEST_SETTINGS preferences file; renaming one loses values already saved under
	 * the old name.
	 */
	static final String TEST_TIMER = "test_timer";
	static final String TEST_SOUND_ENABLED = "test_sound_enabled";
    static final String TEST_OPERATION = "test_operation";
    static final String TEST_RANGE_LOW = "test_range_low";
    static final String TEST_RANGE_HIGH = "test_range_high";
	
	// Final constants for operation select
    static final int TEST_OPERATION_ADD = 0;
    static final int TEST_OPERATION_SUB = 1;
    static final int TEST_OPERATION_MUL = 2;
    static final int TEST_OPERATION_DIV = 3;
    
    // Operator signs 
    static final String SIGN_ADD = "+";
    static final String SIGN_SUB = "-";
    /**
     * Multiplication sign is the letter x; ExpressionCalculator matches operators against these
     * exact strings.
     */
    static final String SIGN_MUL = "x";
    static final String SIGN_DIV = "/";
}
