/*
 * Drives the audit wizard in MainActivity through TestSupport helpers and checks paging,
 * validation and the Forms stored in Utility. The first test clears the shared form map because it
 * is static and can hold Forms from earlier tests in the same process.
 */
package com.quavilia.vizibeeaudit;

import static com.quavilia.vizibeeaudit.TestSupport.next;
import static com.quavilia.vizibeeaudit.TestSupport.startAudit;
import static com.quavilia.vizibeeaudit.TestSupport.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.quavilia.vizibeeaudit.model.Form;
import com.quavilia.vizibeeaudit.ui.MainActivity;
import com.quavilia.vizibeeaudit.ui.SelectDistributor;
import com.quavilia.vizibeeaudit.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AuditTestRunner.class)
public class AuditWizardTest {

	@Test
	public void nextValidatesThePageAndStoresItsResultsPrevGoesBack() throws Exception {
		Utility.getFormMap().clear();
		MainActivity activity = startAudit();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

		// Next on a first page with nothing filled in must stay on page 0 and show the completion
		// toast.
		next(activity);
		assertEquals("Please Complete the form", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pager.getCurrentItem());

		// Once the photo is taken the page passes, and moving on stores its Form under the page
		// title with the saved file path and the slot's tag.
		takePhoto(activity, TestSupport.page(activity, 0).findViewById(R.id.btnImage));
		next(activity);
		assertEquals(1, pager.getCurrentItem());
		Form board = Utility.getFormMap().get("Distributor Board");
		assertTrue(board.getResultMap().values().iterator().next().getImagePath().endsWith(".jpg"));
		assertEquals("distributorBoard", board.getResultMap().get("").getImageToString());

		activity.findViewById(R.id.btnPrev).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void pagesComeBackAfterTheActivityIsRecreated() throws Exception {
		ActivityController<MainActivity> controller = TestSupport.auditController();
		TestSupport.walkTo(controller.get(), 1);
		// Recreation swaps in a new activity instance, so the activity is fetched again from the
		// controller before the page is answered.
		controller.recreate();
		MainActivity activity = controller.get();

		TestSupport.answerPlainly(activity, 1);
		next(activity);
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		// The first Infrastructure question is expected to earn a user score of 0 for the answers
		// given on page 1.
		assertEquals(0, Utility.getFormMap().get("Infrastructure").getResultMap().get("1").getUserScore());
	}

	@Test
	public void backReturnsToSelectDistributor() {
		MainActivity activity = startAudit();
		// Back must open SelectDistributor and finish the wizard rather than step back a page.
		activity.onBackPressed();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectDistributor.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
