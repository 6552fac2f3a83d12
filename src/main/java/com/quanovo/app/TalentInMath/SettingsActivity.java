/*
 * Lets the user pick the test's operations, number range, question amount, timer and sound, saving
 * each choice at once as a string in the private "test_settings" preferences. onCreate binds the
 * views, builds the timer labels, installs the listeners through setListener and then loads the
 * stored sound flag. The range comes back from SettingsRangeActivity through onActivityResult.
 * Operation, range and amount changes all pass through checkAmountValidation, which reads the
 * stored range and the in-memory operation string, so each change is written or held first,
 * tested, and rolled back when rejected.
 */
package com.quanovo.app.TalentInMath;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.HashMap;

public class SettingsActivity extends Activity {
	private static final String TAG = "EndlessNightmare";
	private static final boolean DBG = false;
	private static final int TEXT_VIEW_CLICKED_COLOR = 0xFFA47F2D;
	/**
	 * Pixels taken off the screen width and height (read from mDm) to size each settings dialog.
	 */
	final int DIALOG_WIDTH = 50;
	final int DIALOG_HEIGHT = 200;
	DisplayMetrics mDm;
	Context mContext;
	Activity mThisActivity;
	TextView mOperationTv;
	TextView mRangeTv;
	TextView mAmountTv;
	TextView mTimerTv;
	TextView mSoundSwitcherTv;
	CheckBox mSoundSwitcherCb;
	Button mStartTestBtn;
	Button mReturnBtn;
	String[] mAmountStr;
	String[] mTimerStr;
	/**
	 * One flag per operation in dialog order: addition, subtraction, multiplication table,
	 * division table. The operation dialog edits this array in place.
	 */
	boolean[] mCheckedOperation = new boolean[4];
	/**
	 * Holds the operation symbols "+", "-", "x" and "/" in the order they were checked, e.g. "+-".
	 * This string is what gets stored under "test_operation" and what checkAmountValidation
	 * compares.
	 */
	StringBuilder mCheckedOperationStr;
	/**
	 * Resting background color of each touchable row, put back on ACTION_UP after the pressed
	 * color.
	 */
	HashMap<TextView, Integer> mTextViewColor;
	SharedPreferences mSettings;
	SharedPreferences.Editor mEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		mContext = this;
		mThisActivity = this;
		mOperationTv = (TextView) findViewById(R.id.tv_operation);
		mRangeTv = (TextView) findViewById(R.id.tv_range);
		mAmountTv = (TextView) findViewById(R.id.tv_amount);
		mTimerTv = (TextView) findViewById(R.id.tv_timer);
		mSoundSwitcherTv = (TextView) findViewById(R.id.tv_sound);
		mSoundSwitcherCb = (CheckBox) findViewById(R.id.cb_sound);
		mStartTestBtn = (Button) findViewById(R.id.btn_settings_start_test);
		mReturnBtn = (Button) findViewById(R.id.btn_settings_return_main_menu);
		
		mTextViewColor = new HashMap<TextView, Integer>();
		mTextViewColor.put(mOperationTv, 0xfff10082);
		mTextViewColor.put(mRangeTv, 0xff0cea01);
		mTextViewColor.put(mAmountTv, 0xff5a01fe);
		mTextViewColor.put(mTimerTv, 0xfff5fe01);
		mTextViewColor.put(mSoundSwitcherTv, 0xff01fe9c);
		
		// Get screen size
		mDm = new DisplayMetrics();
		// mDm must be filled before any dialog opens, because every dialog sizes itself from its
		// pixel width and height.
		getWindowManager().getDefaultDisplay().getMetrics(mDm);
		
		mAmountStr = getResources().getStringArray(R.array.rb_settings_amount);
		mTimerStr = getResources().getStringArray(R.array.rb_settings_timer);
		String timerUnit = getString(R.string.settings_timer_unit_second);
		// Appends a unit to each timer entry. The unit starts as seconds, switches to minutes at
		// the entry equal to "1", and stays minutes for every later entry, so "30", "1", "2"
		// become "30 <second unit>", "1 <minute unit>", "2 <minute unit>".
		for(int i=0; i<mTimerStr.length; i++) {
			StringBuilder sb = new StringBuilder(mTimerStr[i]);
			
			if(sb.toString().equals("1")) {
				timerUnit = getString(R.string.settings_timer_unit_minute);
			}
			sb.append(" ").append(timerUnit);
			mTimerStr[i] = sb.toString();
		}
		// The listeners are set before mSettings exists; none of them reads preferences until the
		// user interacts.
		setListener();
		// Init shared preferences
		mSettings = getSharedPreferences("test_settings", Context.MODE_PRIVATE);
		mEditor = mSettings.edit();
		// An empty stored value is replaced in memory with "+-" by getCheckedItems when the
		// operation dialog opens.
		mCheckedOperationStr = new StringBuilder(mSettings.getString("test_operation", ""));
		
		// Sound counts as on ("1") when nothing is stored.
		if(mSettings.getString("test_sound_enabled", "1").equals("1")) {
			mSoundSwitcherTv.setText(R.string.settings_set_sound_on);
			mSoundSwitcherCb.setChecked(true);
		}else {
			mSoundSwitcherTv.setText(R.string.settings_set_sound_off);
			mSoundSwitcherCb.setChecked(false);
		}		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
				case 0:
					// Request code 0 is the range picker, whose result is "low-high", e.g.
					// "10-100".
					String range = data.getStringExtra("SettingsRange");
					String rangeLow = mSettings.getString("test_range_low", "0");
					String rangeHigh = mSettings.getString("test_range_high", "1000");
					String[] lowHigh = range.split("-");
					
					// The new bounds are committed first because checkAmountValidation reads the
					// range from preferences. If the stored amount fails with them, the previous
					// bounds are written back. Example: old 0-1000, new 0-10, amount 60 and
					// operations "+" give a range of 10, which fails, so 0-1000 is restored.
					setSelectedValue("test_range_low", lowHigh[0]);
					setSelectedValue("test_range_high", lowHigh[1]);
					
					// getSelectedValue also stores the first amount when no stored amount matches.
					int amountIndex = 
							getSelectedValue("test_amount", mAmountStr);
					if(!checkAmountValidation(Integer.valueOf(mAmountStr[amountIndex]))) {
						setSelectedValue("test_range_low", rangeLow);
						setSelectedValue("test_range_high", rangeHigh);
						Toast.makeText(mContext, R.string.settings_invalid_not_save, Toast.LENGTH_LONG).show();
					}
					break;
			}
		}
	}

	/**
	 * Keeps the label text and the stored "test_sound_enabled" flag in step with the box's new
	 * checked state.
	 */
	public void onCheckboxClicked(View v) {
		boolean isChecked = ((CheckBox) v).isChecked();
		switch (v.getId()) {
		case R.id.cb_sound:
			if (isChecked) { // Sound on
					mSoundSwitcherTv.setText(R.string.settings_set_sound_on);
					setSelectedValue("test_sound_enabled", "1");
				} else { // Sound off
					mSoundSwitcherTv.setText(R.string.settings_set_sound_off);
					setSelectedValue("test_sound_enabled", "0");
				}
			break;
		}
	}
	
	private void setListener() {
		mOperationTv.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					final String[] operationStr = {
							getString(R.string.settings_operation_addition),
							getString(R.string.settings_operation_subtraction),
							getString(R.string.settings_operation_multiplication_table),
							getString(R.string.settings_operation_division_table)
					};
					// Resyncs the flags from mCheckedOperationStr every time the dialog opens, so
					// ticks left over from a cancelled dialog are discarded.
					getCheckedItems(mCheckedOperation);
	                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
	                dialog.setTitle(getString(R.string.settings_set_operation));
	                dialog.setMultiChoiceItems(
	                		operationStr,
	                		mCheckedOperation,
	                		new DialogInterface.OnMultiChoiceClickListener(){
	    						@Override
	    						public void onClick(DialogInterface dialog, int which,
	    								boolean isChecked) {
	    							// Only the flags change while the dialog is open; the string
	    							// and the preferences are updated on Save.
	    							if(isChecked) {
	    								mCheckedOperation[which] = true;
	    							}else {					
	   									mCheckedOperation[which] = false;
	    							}
	    						}
	                });
	                dialog.setNegativeButton(getString(R.string.text_common_cancel),
	                	new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int arg1) {
	                		// Restores the closable state so Cancel dismisses the dialog even
	                		// after a failed Save marked it not closable.
	                		setDialogClosable(dialog, true);
						}
	                });
	                dialog.setPositiveButton(getString(R.string.text_common_save),
	                	new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int arg1) {
	                		// Save needs at least one operation; otherwise a toast shows and
	                		// setDialogClosable(false) keeps the dialog open.
	                		if(hasCheckedOperation()) {
	                			// The backup lets the in-memory string be restored when the new
	                			// mix fails validation against the stored amount.
	                			StringBuilder checkedOperationStrBak = new StringBuilder(mCheckedOperationStr);
	                			// Index i maps flag i to its symbol, so the string gains or loses
	                			// only the changed symbols and the rest keep their order.
	                			for(int i=0; i<mCheckedOperation.length; i++) {
	                				switch(i) {
	                					case 0:
	                						makeCheckedString("+", mCheckedOperation[i]);
	                						break;
	                					case 1:
	                						makeCheckedString("-", mCheckedOperation[i]);
	                						break;
	                					case 2:
	                						makeCheckedString("x", mCheckedOperation[i]);
	                						break;
	                					case 3:
	                						makeCheckedString("/", mCheckedOperation[i]);
	                						break;
	                						
	                				}
	                			}
	                			
	                			int amountIndex = 
	                					getSelectedValue("test_amount", mAmountStr);
	                			// Validation uses the rebuilt string. For example, division alone
	                			// ("/") with a stored amount above 90 is rejected and the old
	                			// string is brought back.
	                			if(checkAmountValidation(Integer.valueOf(mAmountStr[amountIndex]))) {
	                				setSelectedValue("test_operation", mCheckedOperationStr.toString());
	                			}else {
	                				mCheckedOperationStr = checkedOperationStrBak;
	                				Toast.makeText(mContext, R.string.settings_invalid_not_save, Toast.LENGTH_LONG).show();
	                			}
	                			setDialogClosable(dialog, true);
	                		}else {
	                			Toast.makeText(mContext, R.string.settings_operation_empty, Toast.LENGTH_SHORT).show();
	                			setDialogClosable(dialog, false);
	                		}
                		}
	                });
	                // Set dialog size
	                dialog.show().getWindow().setLayout(mDm.widthPixels - DIALOG_WIDTH, mDm.heightPixels - DIALOG_HEIGHT);
             	}
		});
		
		setOnTouchBackgroundColor(mOperationTv);
		
		mRangeTv.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(mContext, SettingsRangeActivity.class);
						// The result arrives in onActivityResult with request code 0.
						mThisActivity.startActivityForResult(intent, 0);
					}
		});
		
		setOnTouchBackgroundColor(mRangeTv);
		
		mAmountTv.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
		                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		                dialog.setTitle(getString(R.string.settings_set_amount))
		                		.setSingleChoiceItems(
		                			mAmountStr,
		                			getSelectedValue("test_amount", mAmountStr),
		                			new DialogInterface.OnClickListener(){
		                				public void onClick(DialogInterface dialog, int which) {
		                					// A tap saves and closes only when the amount passes
		                					// checkAmountValidation with the stored range and
		                					// current operations; otherwise the dialog stays open
		                					// and shows a toast.
		                					if(checkAmountValidation(Integer.valueOf(mAmountStr[which]))) {
			                					setSelectedValue("test_amount", mAmountStr[which]);
			                					dialog.dismiss();
		                					}else {
		                						Toast.makeText(mContext, R.string.settings_operation_amount_invalid, Toast.LENGTH_SHORT).show();
		                					}
		                				}
		                			});
		                // Set dialog size
		                dialog.show().getWindow().setLayout(mDm.widthPixels - DIALOG_WIDTH, mDm.heightPixels - DIALOG_HEIGHT);
					}
		});
		
		setOnTouchBackgroundColor(mAmountTv);
		
		mTimerTv.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {					
		                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		                dialog.setTitle(getString(R.string.settings_set_timer)).setSingleChoiceItems(
		                		mTimerStr,
		                		getSelectedValue("test_timer", mTimerStr),
		                		new DialogInterface.OnClickListener(){
		                			public void onClick(DialogInterface dialog, int which) {
		                				// The timer is saved as the full label with its appended
		                				// unit, so getSelectedValue matches it against the same
		                				// labels.
		                				setSelectedValue("test_timer", mTimerStr[which]);
		                				dialog.dismiss();
		                			}
		                		}
		                );
		                // Set dialog size
		                dialog.show().getWindow().setLayout(mDm.widthPixels - DIALOG_WIDTH, mDm.heightPixels - DIALOG_HEIGHT);
					}
		});
		
		setOnTouchBackgroundColor(mTimerTv);
		
		mSoundSwitcherTv.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Tapping the label toggles the checkbox and the stored flag together,
						// mirroring onCheckboxClicked.
						if(mSoundSwitcherCb.isChecked()) {
							mSoundSwitcherCb.setChecked(false);
							mSoundSwitcherTv.setText(R.string.settings_set_sound_off);
							setSelectedValue("test_sound_enabled", "0");
						}else {
							mSoundSwitcherCb.setChecked(true);
							mSoundSwitcherTv.setText(R.string.settings_set_sound_on);
							setSelectedValue("test_sound_enabled", "1");
						}
					}
		});
		
		setOnTouchBackgroundColor(mSoundSwitcherTv);
		
		// Pressing the checkbox highlights the sound label row, not the box itself. Returning
		// false lets the checkbox still handle the click.
		mSoundSwitcherCb.setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							mSoundSwitcherTv.setBackgroundColor(TEXT_VIEW_CLICKED_COLOR);
						}else if(event.getAction() == MotionEvent.ACTION_UP) {
							mSoundSwitcherTv.setBackgroundColor(mTextViewColor.get(mSoundSwitcherTv));
						}
						return false;
					}
		});
				
		mReturnBtn.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
		});
		
		mStartTestBtn.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Starts the test screen and closes settings, so this screen is no longer
						// on the back stack behind the test.
						Intent intent = new Intent(mContext, TestActivity.class);
						mThisActivity.startActivity(intent);
						finish();
					}
		});
		
	}
	
	/**
	 * A pressed row shows TEXT_VIEW_CLICKED_COLOR on ACTION_DOWN and gets its color from
	 * mTextViewColor on ACTION_UP. The view must be a key in mTextViewColor. Returning false
	 * leaves the click listener free to fire.
	 */
	private void setOnTouchBackgroundColor(final View view) {
		view.setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundColor(TEXT_VIEW_CLICKED_COLOR);
						}else if(event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundColor(mTextViewColor.get(v));
						}
						return false;
					}
		});
	}
	
	/**
	 * Sets the field "mShowing", declared in the dialog's superclass, to the given flag by
	 * reflection. The operation dialog passes false to stay open after a rejected Save and true to
	 * close normally. Any exception is printed and ignored.
	 */
	private void setDialogClosable(DialogInterface dialog, boolean closable) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing" );
            field.setAccessible(true);
            field.set(dialog, closable);
         } catch (Exception e) {
            e.printStackTrace();
         }
	}
	
	/**
	 * The range is high minus low from preferences, with defaults 0 and 1000. More than 90
	 * questions are rejected when the only operation is "/", and 60 or more when the range is at
	 * most 10 and the only operation is "+" or "-". For example, amount 60 with range 0-10 and "+"
	 * fails, while "+-" passes because the checks need the string to equal one symbol exactly.
	 */
	private boolean checkAmountValidation(int amount) {
		String rangeLow = mSettings.getString("test_range_low", "0");
		String rangeHigh = mSettings.getString("test_range_high", "1000");
		int range = (Integer.valueOf(rangeHigh) - Integer.valueOf(rangeLow));
		String operation = mCheckedOperationStr.toString();
		
		if(amount > 90 && operation.equals("/")) {
			return false;
		}
		if(amount >= 60 && range <= 10 && (operation.equals("+") || operation.equals("-"))) {
			return false;
		}
		return true;
		
	}
	
	private void getCheckedItems(boolean[] checkedItems) {
		// Empty means nothing is saved yet, so addition and subtraction are checked by default;
		// this changes only memory until Save.
		if(mCheckedOperationStr.toString().length() <= 0) {
			mCheckedOperationStr.append("+-");
		}
		
		if(mCheckedOperationStr.toString().contains("+")) {
			checkedItems[0] = true;
		}else {
			checkedItems[0] = false;
		}
		
		if(mCheckedOperationStr.toString().contains("-")) {
				checkedItems[1] = true;
		}else {
			checkedItems[1] = false;
		}
		
		if(mCheckedOperationStr.toString().contains("x")) {
			checkedItems[2] = true;
		}else {
			checkedItems[2] = false;
		}
		
		if(mCheckedOperationStr.toString().contains("/")) {
			checkedItems[3] = true;
		}else {
			checkedItems[3] = false;
		}		
	}
	
	/**
	 * Appends a newly checked symbol or deletes an unchecked one, and leaves a symbol already in
	 * the right state alone, so no duplicates form. For example, "+-" with "+" unchecked becomes
	 * "-".
	 */
	private void makeCheckedString(String sign, boolean checked) {
		int index = mCheckedOperationStr.indexOf(sign);

		if(checked && index == -1) {
			mCheckedOperationStr.append(sign);
		}else if(!checked && index >= 0) {
			mCheckedOperationStr.delete(index, index + 1);
		}
	}

	private boolean hasCheckedOperation() {
		for(int i=0; i<mCheckedOperation.length; i++) {
			if(mCheckedOperation[i] == true) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the index of the stored value in valueArray, comparing whole strings. When nothing
	 * matches, it returns 0 and also stores valueArray[0], so the array must not be empty.
	 */
	private int getSelectedValue(String key, String[] valueArray) {
		String value = mSettings.getString(key, " ");
		boolean found = false;
		int i = 0;
		
		for(String s: valueArray) {
			if(s.equals(value)) {
				found = true;
				break;
			}
			i++;
		}
		
		// If not found, set first index value
		if(!found) {
			i = 0;
			setSelectedValue(key, valueArray[0]);
		}
		
		return i;
	}
	
	/**
	 * commit() writes synchronously, so the next getString in checkAmountValidation or
	 * getSelectedValue sees the new value.
	 */
	private void setSelectedValue(String key, String value) {
		mEditor.putString(key, value);
		mEditor.commit();
	}
}
