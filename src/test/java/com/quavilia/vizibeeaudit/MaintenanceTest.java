/*
 * Drives the maintenance page of the audit wizard, at pager index 2, and checks its rules. Both
 * radio questions must be answered, and each Yes shows a camera whose photo must be taken before
 * Next leaves the page. Switching an answer back to No hides that camera and clears the stored
 * photo and score. Results are read back from the form map under the "Maintenance" form, keyed by
 * question IDs "2" and "3".
 */
package com.quavilia.vizibeeaudit;

import static com.quavilia.vizibeeaudit.TestSupport.answer;
import static com.quavilia.vizibeeaudit.TestSupport.next;
import static com.quavilia.vizibeeaudit.TestSupport.walkTo;
import static com.quavilia.vizibeeaudit.TestSupport.startAudit;
import static com.quavilia.vizibeeaudit.TestSupport.takePhoto;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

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
		// The page's view group is kept so that radio IDs shared with other pages, such as
		// R.id.radioConfirm, are looked up on this page only.
		ViewGroup maintenance = walkTo(activity, 2);

		answer(maintenance, R.id.radioConfirm, "Yes");
		// With only the first question answered, Next must leave the pager on index 2.
		next(activity);
		assertEquals(2, pager.getCurrentItem());

		answer(maintenance, R.id.radioConfirm2, "Yes");
		// A Yes on the second question must show the child layout, which holds the second camera.
		assertEquals(View.VISIBLE, maintenance.findViewById(R.id.childLayout).getVisibility());
		takePhoto(activity, maintenance.findViewById(R.id.btnRoofLeak));
		next(activity);
		assertEquals("the pest photo is missing", 2, pager.getCurrentItem());

		takePhoto(activity, maintenance.findViewById(R.id.btnPest));
		next(activity);
		assertEquals(3, pager.getCurrentItem());

		// Question IDs run "2" and "3" (i + 2) and image names run maintenance1 and maintenance2
		// (i + 1); each Yes with its photo scores 1.
		for (int i = 0; i < 2; i++) {
			Result result = Utility.getFormMap().get("Maintenance").getResultMap().get(String.valueOf(i + 2));
			assertEquals("Yes", result.getUserAnswer());
			assertEquals(1, result.getUserScore());
			assertEquals("maintenance" + (i + 1), result.getImageToString());
		}
	}

	@Test
	public void noHidesTheCameraAndDropsThePhoto() throws Exception {
		MainActivity activity = startAudit();
		ViewGroup maintenance = walkTo(activity, 2);
		answer(maintenance, R.id.radioConfirm, "No");
		answer(maintenance, R.id.radioConfirm2, "Yes");
		takePhoto(activity, maintenance.findViewById(R.id.btnPest));
		// The answer is turned to No after the photo was taken, so the test checks that the photo
		// is dropped rather than kept.
		answer(maintenance, R.id.radioConfirm2, "No");
		assertEquals(View.GONE, maintenance.findViewById(R.id.btnPest).getVisibility());
		assertEquals(View.GONE, maintenance.findViewById(R.id.childLayout).getVisibility());
		next(activity);

		// Question "3" is the second maintenance question; after No it must score 0 and hold no
		// image name.
		Result pest = Utility.getFormMap().get("Maintenance").getResultMap().get("3");
		assertEquals(0, pest.getUserScore());
		assertEquals(null, pest.getImageToString());
	}
}
