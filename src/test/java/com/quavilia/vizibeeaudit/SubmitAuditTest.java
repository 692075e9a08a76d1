/*
 * Checks the end of an audit on the last page, at pager index 6: the score summary in the confirm
 * dialog and what submitting does. Offline, the audit is saved in the local database; online, it
 * is uploaded with its photos; on a failed upload it stays queued. Each path then goes on to the
 * completion screen. The offline test runs the whole flow, from distributor selection through the
 * completion screen back to a new selection. The other tests start the wizard directly and read
 * what the server got from the newest folder under TestSupport.RECEIVED.
 */
package com.quavilia.vizibeeaudit;

import static com.quavilia.vizibeeaudit.TestSupport.answer;
import static com.quavilia.vizibeeaudit.TestSupport.goOffline;
import static com.quavilia.vizibeeaudit.TestSupport.idleUntil;
import static com.quavilia.vizibeeaudit.TestSupport.page;
import static com.quavilia.vizibeeaudit.TestSupport.startAudit;
import static com.quavilia.vizibeeaudit.TestSupport.walkTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavilia.vizibeeaudit.db.VizibeeDBService;
import com.quavilia.vizibeeaudit.model.AuditData;
import com.quavilia.vizibeeaudit.ui.AuditCompletionActivity;
import com.quavilia.vizibeeaudit.ui.MainActivity;
import com.quavilia.vizibeeaudit.ui.SelectDistributor;
import com.quavilia.vizibeeaudit.util.Utility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AuditTestRunner.class)
public class SubmitAuditTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final VizibeeDBService db = new VizibeeDBService();

	@Before
	public void createAuditTable() {
		db.createTable(app);
	}

	/**
	 * Presses submit on the last page and returns the confirm dialog it shows.
	 */
	private AlertDialog submit(MainActivity activity) {
		page(activity, 6).findViewById(R.id.btn_submit).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void offlineSubmitIsSavedOnTheDeviceAndBackFromCompletionStartsTheNextAudit() throws Exception {
		// The network is reported off before anything starts, so submit takes the save-on-device
		// path.
		goOffline();
		HashMap<String, Map<String, String>> towns = new HashMap<String, Map<String, String>>();
		towns.put("Pune", new HashMap<String, String>(Map.of("Shree Traders", "D1001")));
		SelectDistributor select = Robolectric
				.buildActivity(SelectDistributor.class, new Intent(app, SelectDistributor.class).putExtra("dataMap", towns))
				.setup().get();
		select.findViewById(R.id.btn_submit).performClick();
		// The wizard is built from the intent the selection screen started, so it carries the
		// chosen town and distributor code.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(select).getNextStartedActivity())
				.setup().get();
		walkTo(activity, 6);
		answer(page(activity, 6), R.id.radioConfirm, "No");

		AlertDialog dialog = submit(activity);
		// The checklist part is 3 of 9 here and in the online test, so only the dairy figure
		// changes with the answer.
		assertEquals("9 Point CheckList - 3/9\nDairy Audit - 0/1\nAre you sure want to submit?",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Internet connection Not Available, But saved in local device", ShadowToast.getTextOfLatestToast());
		List<AuditData> queued = db.getAll(app);
		assertEquals(1, queued.size());
		JSONObject audit = new JSONObject(queued.get(0).getAuditData());
		assertEquals("D1001", audit.getString("distributor"));
		assertEquals("Pune", audit.getString("town"));
		// One entry per wizard page is stored, seven in all.
		assertEquals(7, audit.getJSONArray("global").length());

		Intent completion = shadowOf(activity).getNextStartedActivity();
		assertEquals(AuditCompletionActivity.class.getName(), completion.getComponent().getClassName());
		AuditCompletionActivity done = Robolectric.buildActivity(AuditCompletionActivity.class, completion).setup().get();
		// Back on the completion screen finishes it and starts a new selection screen that still
		// shows Pune.
		done.onBackPressed();
		assertTrue(done.isFinishing());
		SelectDistributor nextAudit = Robolectric
				.buildActivity(SelectDistributor.class, shadowOf(done).getNextStartedActivity()).setup().get();
		assertEquals("Pune", ((Spinner) nextAudit.findViewById(R.id.spinnerTown)).getSelectedItem());
	}

	@Test
	public void onlineSubmitArrivesAtTheServerWithItsPhotosAndOpensCompletion() throws Exception {
		TestSupport.startAuditServer();
		MainActivity activity = startAudit();
		walkTo(activity, 6);
		ViewGroup dairy = page(activity, 6);
		answer(dairy, R.id.radioConfirm, "Yes");
		answer(dairy, R.id.radioConfirm2, "Yes");
		// Received folders are counted first; a missing folder makes list return null, which
		// counts as 0.
		String[] before = TestSupport.RECEIVED.list();
		int alreadyReceived = before == null ? 0 : before.length;

		AlertDialog dialog = submit(activity);
		assertEquals("9 Point CheckList - 3/9\nDairy Audit - 1/1\nAre you sure want to submit?",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The upload does not finish within a single idle, so the test waits until some activity
		// has been started.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(AuditCompletionActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Two Yes answers give the dairy page 100%.
		assertEquals("100%", ((TextView) dairy.findViewById(R.id.txtPercentage)).getText().toString());
		assertFalse(db.isExists(app));
		assertEquals(alreadyReceived + 1, TestSupport.RECEIVED.list().length);
		File audit = TestSupport.lastReceivedAudit();
		JSONObject forms = new JSONObject(
				new String(Files.readAllBytes(new File(audit, "forms.json").toPath()), StandardCharsets.UTF_8));
		// The uploaded JSON must carry the user "auditor1".
		assertEquals("auditor1", forms.getString("user"));
		JSONArray global = forms.getJSONArray("global");
		// The first result of the first form holds the board photo's path; the server must have a
		// non-empty copy, and the local file must be gone.
		JSONObject board = global.getJSONObject(0).getJSONArray("result").getJSONObject(0);
		assertTrue(new File(audit, "distributorBoard").length() > 0);
		assertFalse("uploaded photos are deleted", new File(board.getString("imagePath")).exists());
	}

	@Test
	public void recreatingTheWizardWhileTheAuditUploadsDoesNotCrash() throws Exception {
		TestSupport.startAuditServer();
		ActivityController<MainActivity> controller = TestSupport.auditController();
		walkTo(controller.get(), 6);
		answer(page(controller.get(), 6), R.id.radioConfirm, "No");
		// The executor is swapped only after walking the wizard, so only work started by the
		// submit is held.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);

		submit(controller.get()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating while the upload is held and then letting it finish must not throw.
		controller.recreate();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void failedUploadOffersRetryAndTryLaterKeepsTheAudit() throws Exception {
		TestSupport.startAuditServer();
		MainActivity activity = startAudit();
		walkTo(activity, 6);
		answer(page(activity, 6), R.id.radioConfirm, "No");
		// Deleting the board photo before submit makes the upload fail, which is how this test
		// reaches the retry dialog.
		File boardPhoto = new File(Utility.getFormMap().get("Distributor Board").getResultMap().values().iterator()
				.next().getImagePath());
		assertTrue(boardPhoto.delete());

		submit(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "Failed to upload".equals(ShadowToast.getTextOfLatestToast()));
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Retry", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertTrue(db.isExists(app));

		// The negative button opens the completion screen and leaves exactly one audit queued.
		retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AuditCompletionActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, db.getAll(app).size());
	}
}
