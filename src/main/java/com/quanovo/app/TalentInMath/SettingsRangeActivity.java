/*
 * Lets the user choose the lower and upper number bounds from two spinners, preselected from the
 * stored "test_range_low" and "test_range_high". Save accepts only a minimum strictly below the
 * maximum. It returns them to the caller as "min-max" under "SettingsRange" with RESULT_OK; this
 * screen never writes the preferences itself.
 */
package com.quanovo.app.TalentInMath;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

public class SettingsRangeActivity extends Activity {
	Context mContext;
	Button mRangeSaveBtn;
	String[] mRangeMinStr;
	String[] mRangeMaxStr;
	/**
	 * Spinner positions, updated by every selection including the initial setSelection; Save uses
	 * them to index the string arrays.
	 */
	int mRangeMinPosition = 0;
	int mRangeMaxPosition = 0;
	Toast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.settings_range_activity);
		// One toast is built up front and reused, so repeated invalid taps show it again and
		// sendSelectedValueBack can cancel it.
		mToast = Toast.makeText(mContext, R.string.settings_range_invalid_range, Toast.LENGTH_LONG);
		
		mRangeMinStr = getResources().getStringArray(R.array.sp_settings_range_min_value);
		mRangeMaxStr = getResources().getStringArray(R.array.sp_settings_range_max_value);
		mRangeSaveBtn = (Button) findViewById(R.id.btn_settings_range_save);
		setButtonsListener();
		
		// Setup range min spinner
        Spinner rangeMinSp = (Spinner) findViewById(R.id.sp_settings_range_min);
        // The spinner items come from the same array resources as mRangeMinStr and mRangeMaxStr,
        // so a position indexes both the same way.
        ArrayAdapter<CharSequence> rangeMinAdapter = ArrayAdapter.createFromResource(
                this, R.array.sp_settings_range_min_value, android.R.layout.simple_spinner_item);
        rangeMinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rangeMinSp.setAdapter(rangeMinAdapter);
        rangeMinSp.setOnItemSelectedListener(
        	new Spinner.OnItemSelectedListener(){
        		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        			mRangeMinPosition = position;
        		}
        		public void onNothingSelected(AdapterView<?> arg0) {
        		}        
        	}
        );

        // Setup range max spinner
        Spinner rangeMaxSp = (Spinner) findViewById(R.id.sp_settins_range_max);
        ArrayAdapter<CharSequence> rangeMaxAdapter = ArrayAdapter.createFromResource(
                this, R.array.sp_settings_range_max_value, android.R.layout.simple_spinner_item);
        rangeMaxAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rangeMaxSp.setAdapter(rangeMaxAdapter);
        rangeMaxSp.setOnItemSelectedListener(
            new Spinner.OnItemSelectedListener(){
            	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            		mRangeMaxPosition = position;
            	}
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            }
        );
        
        // Initialize spinners value
        SharedPreferences settings = getSharedPreferences("test_settings", Context.MODE_PRIVATE);
        String rangeLow = settings.getString("test_range_low", "0");
        String rangeHigh = settings.getString("test_range_high", "1000"); 
		// A stored bound missing from its array falls back to position 0.
		rangeMinSp.setSelection(findIndex(rangeLow, mRangeMinStr));
		rangeMaxSp.setSelection(findIndex(rangeHigh, mRangeMaxStr));
	}

	/**
	 * Linear search by string equality that returns the first match, or 0 when nothing matches.
	 */
	private int findIndex(String target, String[] strArray) {
		boolean found = false;
		int i = 0;
		for(String s: strArray) {
			if(s.equals(target)) {
				found = true;
				break;
			}
			i++;
		}
		
		if(!found) i = 0;
		return i;
	}
	
	private void setButtonsListener() {
		mRangeSaveBtn.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if(isValidRange()) {
							sendSelectedValueBack(RESULT_OK);
						}else {
							mToast.show();
						}
					}
		});
	}
	
	private boolean isValidRange() {
		// The bounds are compared as integers and strictly, so equal values such as 10 and 10 are
		// rejected.
		if(Integer.valueOf(mRangeMinStr[mRangeMinPosition]) < Integer.valueOf(mRangeMaxStr[mRangeMaxPosition])) {
			return true;
		}else {
			return false;
		}
	}
	
	private void sendSelectedValueBack(int result) {
		StringBuilder sb = new StringBuilder();
		Intent returnIntent = new Intent(this, SettingsActivity.class);
		// Builds, for example, "10-100", which the caller splits on "-" into low and high.
		sb.append(mRangeMinStr[mRangeMinPosition]).append("-").append(mRangeMaxStr[mRangeMaxPosition]);
		returnIntent.putExtra("SettingsRange", sb.toString());
		setResult(result, returnIntent);
		// Cancelling stops an earlier invalid-range message from lingering after this screen
		// closes.
		if(mToast != null) {
			mToast.cancel();
		}
		finish();
	}
}
