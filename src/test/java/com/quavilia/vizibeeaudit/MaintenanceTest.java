package com.quavilia.vizibeeaudit;

import static com.quavilia.vizibeeaudit.TestSupport.answer;
import static com.quavilia.vizibeeaudit.TestSupport.answerPlainly;
import static com.quavilia.vizibeeaudit.TestSupport.next;
import static com.quavilia.vizibeeaudit.TestSupport.page;
import static com.quavilia.vizibeeaudit.TestSupport.startAudit;
import static com.quavilia.vizibeeaudit.TestSupport.takePhoto;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.quavilia.vizibeeaudit.model.Form;
import com.quavilia.vizibeeaudit.model.Result;
import com.quavilia.vizibeeaudit.ui.MainActivity;
import com.quavilia.vizibeeaudit.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AuditTestRunner.class)
public class MaintenanceTest {

	@Test
	public void maintenancePageNeedsBothAnswersAndTheirPhotos() throws Exception {
		MainActivity activity = startAudit();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		answerPlainly(activity, 0);
		next(activity);
		answerPlainly(activity, 1);
		next(activity);
		ViewGroup maintenance = page(activity, 2);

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

		Form form = Utility.getFormMap().get("Maintenance");
		Result roof = form.getResultMap().get("2");
		Result pest = form.getResultMap().get("3");
		assertEquals("Yes", roof.getUserAnswer());
		assertEquals(1, roof.getUserScore());
		assertEquals("maintenance1", roof.getImageToString());
		assertEquals("Yes", pest.getUserAnswer());
		assertEquals(1, pest.getUserScore());
		assertEquals("maintenance2", pest.getImageToString());
		assertEquals(false, roof.getImagePath().equals(pest.getImagePath()));
	}

	@Test
	public void noHidesTheCameraAndDropsThePhoto() throws Exception {
		MainActivity activity = startAudit();
		answerPlainly(activity, 0);
		next(activity);
		answerPlainly(activity, 1);
		next(activity);
		ViewGroup maintenance = page(activity, 2);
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
