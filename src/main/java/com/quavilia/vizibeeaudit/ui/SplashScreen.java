/*
 * Shows the splash layout for two seconds, then opens the login screen and closes itself. On the
 * first run, marked by the "register" preference being false, it creates the audit table before
 * the flag is committed. onDestroy removes the pending runnable, so leaving early opens no login
 * screen.
 */
package com.quavilia.vizibeeaudit.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;

import com.quavilia.vizibeeaudit.R;
import com.quavilia.vizibeeaudit.db.VizibeeDBService;

/**
 * Splash Screen for the Application
 */
public class SplashScreen extends Activity {

	private SharedPreferences sPrefs;
	private SharedPreferences.Editor sEdit;
	private VizibeeDBService vizibeeService;
	private Handler h;
	private Runnable openLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);

		sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		sEdit = sPrefs.edit();
		vizibeeService = new VizibeeDBService();

		h = new Handler();

		// wait for 2 seconds.
		h.postDelayed(openLogin = new Runnable() {

			@Override
			public void run() {

				// The flag defaults to false, so only a run before any commit creates the table;
				// later runs go straight to login.
				boolean registerFlag = sPrefs.getBoolean("register", false);

				if (!registerFlag) {
					sEdit.putBoolean("register", true);
					// Create the audit table on first launch
					vizibeeService.createTable(SplashScreen.this);
					sEdit.commit();
				}

				// Calling the Login screen
				Intent i = new Intent(SplashScreen.this, LoginActivity.class);
				startActivity(i);

				finish();

				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

			}

		}, 2000);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash within the delay opens no login screen.
		h.removeCallbacks(openLogin);
		super.onDestroy();
	}

}
