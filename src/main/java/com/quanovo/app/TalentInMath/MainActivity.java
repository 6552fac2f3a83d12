/*
 * Wires the three buttons of the main layout: two start the test and settings screens through
 * explicit intents, and the third finishes this activity.
 */
package com.quanovo.app.TalentInMath;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Launcher: the main menu of layout "main".
 */
public class MainActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, or the findViewById calls below find no buttons and
		// setting their listeners throws.
		setContentView(R.layout.main);
		findViewById(R.id.btn_startTest).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, TestActivity.class));
			}
		});
		findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SettingsActivity.class));
			}
		});
		findViewById(R.id.btn_quit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
