/*
 * Constructing an InfoScreen immediately shows a full-screen dialog without a title, using the
 * info layout on a transparent background with a fade animation; the dialog is not kept.
 */
package com.quavilia.vizibeeaudit.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.quavilia.vizibeeaudit.R;

public class InfoScreen {
	private Activity activity;

	public InfoScreen(Activity activity) {
		this.activity = activity;
		showSettingAlert();
	}

	public void showSettingAlert() {
		Dialog dialog = new Dialog(activity);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before setContentView, because window features have to be requested before
		// content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.info);
		
		//to show drawable background
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
		
		dialog.show();
	}
}
