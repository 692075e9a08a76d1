/*
 * Checks the rules of the wizard's later pages: which cameras, follow-up questions and date fields
 * each answer shows, and when isValidateAllFields accepts a page. It also checks the score, image
 * name and extra data each question's Result holds after refreshResultData or Next. Pages are
 * reached by pager index: 1 infrastructure, 3 storage, 4 handling, 5 inventory and 6 dairy. Date
 * pickers are opened through their buttons and confirmed with the dialog's positive button, idling
 * the main looper so the dialog and its date callback run before the fields are read.
 */
package com.quavilia.vizibeeaudit;

import static com.quavilia.vizibeeaudit.TestSupport.answer;
import static com.quavilia.vizibeeaudit.TestSupport.fragment;
import static com.quavilia.vizibeeaudit.TestSupport.answerPlainly;
import static com.quavilia.vizibeeaudit.TestSupport.next;
import static com.quavilia.vizibeeaudit.TestSupport.page;
import static com.quavilia.vizibeeaudit.TestSupport.startAudit;
import static com.quavilia.vizibeeaudit.TestSupport.takePhoto;
import static com.quavilia.vizibeeaudit.TestSupport.walkTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.quavilia.vizibeeaudit.model.Result;
import com.quavilia.vizibeeaudit.ui.HandlingFragment;
import com.quavilia.vizibeeaudit.ui.InfraStructureFragment;
import com.quavilia.vizibeeaudit.ui.MainActivity;
import com.quavilia.vizibeeaudit.ui.StorageFragment;
import com.quavilia.vizibeeaudit.util.Utility;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AuditTestRunner.class)
public class PageRulesTest {

	/**
	 * Fetches one question's stored Result from the form map by form name and question ID, as the
	 * pages write it.
	 */
	private static Result result(String form, String questionID) {
		return Utility.getFormMap().get(form).getResultMap().get(questionID);
	}

	/**
	 * Builds the text a date field is expected to show: day, 1-based month and year joined by "-"
	 * without zero padding, then a trailing space. For example, DAY_OF_MONTH 5 and MONTH 2 give
	 * text beginning "5-3-".
	 */
	private static String dateText(Calendar c) {
		return c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR) + " ";
	}

	/** Opens the date picker of a button and returns it, once its fragment has shown. */
	private static DatePickerDialog openPicker(View page, int buttonId) {
		page.findViewById(buttonId).performClick();
		// The cast on the next line assumes the latest dialog is the picker, which holds only once
		// the looper has run the work the click queued.
		shadowOf(Looper.getMainLooper()).idle();
		return (DatePickerDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void infrastructureYesAsksForAPhotoAndNoDropsIt() throws Exception {
		MainActivity activity = startAudit();
		ViewGroup infra = walkTo(activity, 1);
		InfraStructureFragment fragment = (InfraStructureFragment) fragment(activity, 1);

		answer(infra, R.id.radioConfirm, "Yes");
		assertEquals(View.VISIBLE, infra.findViewById(R.id.btnImage).getVisibility());
		// With Yes but no photo yet, the page must not validate.
		assertFalse(fragment.isValidateAllFields());
		takePhoto(activity, infra.findViewById(R.id.btnImage));
		assertTrue(fragment.isValidateAllFields());
		// refreshResultData writes the page's answers into its Result without pressing Next, so
		// the score can be checked while staying on the page.
		fragment.refreshResultData();
		assertEquals(1, result("Infrastructure", "1").getUserScore());
		assertEquals("infrastructure", result("Infrastructure", "1").getImageToString());

		answer(infra, R.id.radioConfirm, "No");
		assertEquals(View.GONE, infra.findViewById(R.id.btnImage).getVisibility());
		// After No, the page validates without a photo, and Next stores score 0 with a null image
		// path.
		assertTrue(fragment.isValidateAllFields());
		next(activity);
		assertEquals(0, result("Infrastructure", "1").getUserScore());
		assertNull(result("Infrastructure", "1").getImagePath());
	}

	@Test
	public void storageCamerasFollowTheAnswersAndTsiIsNeededWhenTsiAudited() throws Exception {
		MainActivity activity = startAudit();
		ViewGroup storage = walkTo(activity, 3);
		StorageFragment fragment = (StorageFragment) fragment(activity, 3);

		answer(storage, R.id.radioConfirm, "Yes");
		assertEquals(View.VISIBLE, storage.findViewById(R.id.btnFourth).getVisibility());
		// The Q4 camera follows radioConfirm: it is shown on Yes and hidden again on No.
		answer(storage, R.id.radioConfirm, "No");
		assertEquals(View.GONE, storage.findViewById(R.id.btnFourth).getVisibility());
		answer(storage, R.id.radioConfirm2, "No");
		// A Yes on the third question shows both its camera and the date layout.
		answer(storage, R.id.radioConfirm3, "Yes");
		assertEquals(View.VISIBLE, storage.findViewById(R.id.btnSixth).getVisibility());
		assertEquals(View.VISIBLE, storage.findViewById(R.id.dateLayout).getVisibility());
		answer(storage, R.id.radioExpired, "Yes");
		// Choosing TSI as the audit type shows the TSI name field, which the checks below then
		// require.
		answer(storage, R.id.radioAudit, "TSI");
		assertEquals(View.VISIBLE, storage.findViewById(R.id.editTSI).getVisibility());

		// Confirming the picker without changing it must enter today's date.
		openPicker(storage, R.id.btnDate).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String today = dateText(Calendar.getInstance());
		assertEquals(today, ((EditText) storage.findViewById(R.id.editDate)).getText().toString());
		assertFalse("the Q6 photo is missing", fragment.isValidateAllFields());
		takePhoto(activity, storage.findViewById(R.id.btnSixth));
		assertFalse("the TSI name is missing", fragment.isValidateAllFields());
		((EditText) storage.findViewById(R.id.editTSI)).setText("Ravi");
		assertTrue(fragment.isValidateAllFields());

		next(activity);
		// The extra data joins the date (with its trailing space), the audit type, the TSI name
		// and the expiry answer with "~".
		assertEquals(today + "~TSI~Ravi~Yes", result("Storage", "6").getExtraData());
		// Question "6" stores its photo under the name storage3.
		assertEquals("storage3", result("Storage", "6").getImageToString());
		assertEquals(1, result("Storage", "6").getUserScore());
	}

	@Test
	public void storageNeedsThePhotoOfEachShownCamera() throws Exception {
		MainActivity activity = startAudit();
		ViewGroup storage = walkTo(activity, 3);
		StorageFragment fragment = (StorageFragment) fragment(activity, 3);
		answerPlainly(activity, 3);
		// Two Yes answers show two cameras, and the page must stay invalid until each of them has
		// a photo.
		answer(storage, R.id.radioConfirm, "Yes");
		answer(storage, R.id.radioConfirm2, "Yes");

		takePhoto(activity, storage.findViewById(R.id.btnFifth));
		assertFalse("the Q4 photo is missing", fragment.isValidateAllFields());
		takePhoto(activity, storage.findViewById(R.id.btnFourth));
		assertTrue(fragment.isValidateAllFields());
	}

	@Test
	public void datePickersOutliveARecreationOfTheActivity() throws Exception {
		ActivityController<MainActivity> controller = TestSupport.auditController();
		walkTo(controller.get(), 3);
		openPicker(page(controller.get(), 3), R.id.btnDate);
		// The activity is recreated while the picker is open, and confirming the picker afterwards
		// must still fill the date field of the new activity.
		controller.recreate();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String today = dateText(Calendar.getInstance());
		// The page is fetched again from controller.get() because the views found before recreate
		// belong to the old activity.
		assertEquals(today, ((EditText) page(controller.get(), 3).findViewById(R.id.editDate)).getText().toString());

		// Pages 3 and 4 are answered and passed with Next to reach page 5, where a second picker,
		// btnDate3, gets the same recreate check.
		for (int n = 3; n < 5; n++) {
			answerPlainly(controller.get(), n);
			next(controller.get());
		}
		openPicker(page(controller.get(), 5), R.id.btnDate3);
		controller.recreate();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(today, ((TextView) page(controller.get(), 5).findViewById(R.id.editDate3)).getText().toString());
	}

	@Test
	public void handlingScoresYesOnlyWithAYesFollowUp() throws Exception {
		MainActivity activity = startAudit();
		ViewGroup handling = walkTo(activity, 4);
		HandlingFragment fragment = (HandlingFragment) fragment(activity, 4);

		answer(handling, R.id.radioConfirm, "Yes");
		assertEquals(View.VISIBLE, handling.findViewById(R.id.firstQuestion).getVisibility());
		// Yes shows the follow-up question, and the page stays invalid until the follow-up is
		// answered.
		assertFalse(fragment.isValidateAllFields());
		answer(handling, R.id.radioConfirm2, "No");
		fragment.refreshResultData();
		// A follow-up No gives score 0 and extra data "throwing~No".
		assertEquals(0, result("Handling", "7").getUserScore());
		assertEquals("throwing~No", result("Handling", "7").getExtraData());

		// Flipping the main answer to No and back to Yes must clear the earlier follow-up answer,
		// so the page is invalid again.
		answer(handling, R.id.radioConfirm, "No");
		answer(handling, R.id.radioConfirm, "Yes");
		assertFalse("the follow-up is asked again", fragment.isValidateAllFields());
		answer(handling, R.id.radioConfirm2, "Yes");
		fragment.refreshResultData();
		assertEquals(1, result("Handling", "7").getUserScore());
		assertEquals("throwing~Yes", result("Handling", "7").getExtraData());

		// With No on the main question the follow-up hides. Next then stores score 1 and extra
		// data "physically~null", with no follow-up answer included.
		answer(handling, R.id.radioConfirm, "No");
		assertEquals(View.GONE, handling.findViewById(R.id.firstQuestion).getVisibility());
		next(activity);
		assertEquals(1, result("Handling", "7").getUserScore());
		assertEquals("physically~null", result("Handling", "7").getExtraData());
	}

	@Test
	public void inventoryPickerRefusesFutureDatesAndFillsTheFieldBesideItsButton() throws Exception {
		MainActivity activity = startAudit();
		ViewGroup inventory = walkTo(activity, 5);
		Calendar today = Calendar.getInstance();

		DatePickerDialog picker = openPicker(inventory, R.id.btnDate2);
		DatePicker datePicker = picker.getDatePicker();
		// A date one year ahead must be refused, so the picker keeps the current year.
		datePicker.updateDate(today.get(Calendar.YEAR) + 1, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		assertEquals(today.get(Calendar.YEAR), datePicker.getYear());
		// Cloning leaves today untouched while lastYear is moved back one year.
		Calendar lastYear = (Calendar) today.clone();
		lastYear.add(Calendar.YEAR, -1);
		datePicker.updateDate(lastYear.get(Calendar.YEAR), lastYear.get(Calendar.MONTH), lastYear.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(dateText(lastYear), ((TextView) inventory.findViewById(R.id.editDate2)).getText().toString());
		// Only the field beside btnDate2 is filled; the other three date fields must stay empty.
		for (int other : new int[] {R.id.editDate, R.id.editDate3, R.id.editDate4}) {
			assertEquals("", ((TextView) inventory.findViewById(other)).getText().toString());
		}
	}

	@Test
	public void dairyFollowUpIsNeededAfterYesAndNoReenablesSubmit() throws Exception {
		MainActivity activity = startAudit();
		ViewGroup dairy = walkTo(activity, 6);
		View submit = dairy.findViewById(R.id.btn_submit);

		answer(dairy, R.id.radioConfirm, "Yes");
		assertEquals(View.VISIBLE, dairy.findViewById(R.id.childQuestion).getVisibility());
		// Submit with the follow-up unanswered shows only the "Please Complete the form" toast.
		submit.performClick();
		assertEquals("Please Complete the form", ShadowToast.getTextOfLatestToast());

		answer(dairy, R.id.radioConfirm2, "No");
		submit.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With follow-up No, the confirm dialog reports dairy as 0 of 1, and submit stays disabled
		// while the dialog is open.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Dairy Audit - 0/1"));
		assertFalse(submit.isEnabled());
		// The dairy extra data is the follow-up question's text followed by "~No".
		assertEquals(activity.getString(R.string.dairy_ques_10_ii) + "~No", result("Dairy Products", "10").getExtraData());

		// The negative button closes the dialog, and once the looper idles, submit must be enabled
		// again.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(submit.isEnabled());
	}
}
