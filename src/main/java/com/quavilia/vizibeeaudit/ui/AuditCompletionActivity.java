package com.quavilia.vizibeeaudit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.quavilia.vizibeeaudit.R;

/**
 * Shown after an audit is submitted; Back starts the next audit at SelectDistributor.
 */
public class AuditCompletionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audit_completion);
	}

	@Override
	public void onBackPressed() {
		// Without extras SelectDistributor shows the towns cached in Utility.
		startActivity(new Intent(this, SelectDistributor.class));
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		finish();
	}
}
