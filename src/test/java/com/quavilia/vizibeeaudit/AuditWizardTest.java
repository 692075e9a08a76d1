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
import org.robolectric.shadows.ShadowToast;

@RunWith(AuditTestRunner.class)
public class AuditWizardTest {

	@Test
	public void nextValidatesThePageAndStoresItsResultsPrevGoesBack() throws Exception {
		Utility.getFormMap().clear();
		MainActivity activity = startAudit();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

		next(activity);
		assertEquals("Please Complete the form", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pager.getCurrentItem());

		takePhoto(activity, TestSupport.page(activity, 0).findViewById(R.id.btnImage));
		next(activity);
		assertEquals(1, pager.getCurrentItem());
		Form board = Utility.getFormMap().get("Distributor Board");
		assertTrue(board.getResultMap().values().iterator().next().getImagePath().endsWith(".jpg"));
		assertEquals("distributorBoard", board.getResultMap().values().iterator().next().getImageToString());

		activity.findViewById(R.id.btnPrev).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void backReturnsToSelectDistributor() {
		MainActivity activity = startAudit();
		activity.onBackPressed();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectDistributor.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
