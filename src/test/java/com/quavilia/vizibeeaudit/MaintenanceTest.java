package com.quavilia.vizibeeaudit;

import static com.quavilia.vizibeeaudit.TestSupport.answer;
import static com.quavilia.vizibeeaudit.TestSupport.goOffline;
import static com.quavilia.vizibeeaudit.TestSupport.answerPlainly;
import static com.quavilia.vizibeeaudit.TestSupport.next;
import static com.quavilia.vizibeeaudit.TestSupport.page;
import static com.quavilia.vizibeeaudit.TestSupport.walkTo;
import static com.quavilia.vizibeeaudit.TestSupport.startAudit;
import static com.quavilia.vizibeeaudit.TestSupport.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.quavilia.vizibeeaudit.db.VizibeeDBService;
import com.quavilia.vizibeeaudit.model.Result;
import com.quavilia.vizibeeaudit.ui.MainActivity;
import com.quavilia.vizibeeaudit.util.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AuditTestRunner.class)
public class MaintenanceTest {

	@Test
	public void maintenancePageNeedsBothAnswersAndTheirPhotos() throws Exception {
		MainActivity activity = startAudit();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		ViewGroup maintenance = walkTo(activity, 2);

		answer(maintenance, R.id.radioConfirm, "Yes");
		next(activity);
		assertEquals(2, pager.getCurrentItem());

		answer(maintenance, R.id.radioConfirm2, "Yes");
		assertEquals(View.VISIBLE, maintenance.findViewById(R.id.childLayout).getVisibility());
		takePhoto(activity, maintenance.findViewById(R.id.btnRoofLeak));
		next(activity);
		assertEquals("the pest photo is missing", 2, pager.getCurrentItem());

		takePhoto(activity, maintenance.findViewById(R.id.btnPest));
		next(activity);
		assertEquals(3, pager.getCurrentItem());

		// the rest of the audit, submitted offline
		for (int n = 3; n < 6; n++) {
			answerPlainly(activity, n);
			next(activity);
		}
		answer(page(activity, 6), R.id.radioConfirm, "No");
		Context app = RuntimeEnvironment.getApplication();
		goOffline();
		new VizibeeDBService().createTable(app);
		page(activity, 6).findViewById(R.id.btn_submit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		JSONObject audit = new JSONObject(new VizibeeDBService().getAll(app).get(0).getAuditData());
		JSONArray forms = audit.getJSONArray("global");
		JSONArray results = null;
		for (int i = 0; i < forms.length(); i++) {
			if (forms.getJSONObject(i).getString("formName").equals("Maintenance")) {
				results = forms.getJSONObject(i).getJSONArray("result");
			}
		}
		assertEquals(2, results.length());
		for (int i = 0; i < 2; i++) {
			JSONObject result = results.getJSONObject(i);
			assertEquals(String.valueOf(i + 2), result.getString("questionID"));
			assertEquals("Yes", result.getString("userAnswer"));
			assertEquals("1", result.getString("score"));
			assertEquals("maintenance" + (i + 1), result.getString("imageToString"));
		}
	}

	@Test
	public void noHidesTheCameraAndDropsThePhoto() throws Exception {
		MainActivity activity = startAudit();
		ViewGroup maintenance = walkTo(activity, 2);
		answer(maintenance, R.id.radioConfirm, "No");
		answer(maintenance, R.id.radioConfirm2, "Yes");
		takePhoto(activity, maintenance.findViewById(R.id.btnPest));
		answer(maintenance, R.id.radioConfirm2, "No");
		assertEquals(View.GONE, maintenance.findViewById(R.id.btnPest).getVisibility());
		assertEquals(View.GONE, maintenance.findViewById(R.id.childLayout).getVisibility());
		next(activity);

		Result pest = Utility.getFormMap().get("Maintenance").getResultMap().get("3");
		assertEquals(0, pest.getUserScore());
		assertEquals(null, pest.getImageToString());
	}
}
