/*
 * Checks the distributor selection screen. Its town and distributor spinners are built from the
 * "dataMap" extra, and submit stores the choice on the application object and opens the wizard. It
 * also covers the info dialog and exit prompt, and the upload of audits already queued in the
 * local database when the screen opens. Audits are queued with VizibeeDBService before open()
 * starts the activity. After TestSupport.startAuditServer, each received audit shows up as a
 * folder under TestSupport.RECEIVED.
 */
package com.quavilia.vizibeeaudit;

import static com.quavilia.vizibeeaudit.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavilia.vizibeeaudit.db.VizibeeDBService;
import com.quavilia.vizibeeaudit.ui.MainActivity;
import com.quavilia.vizibeeaudit.ui.SelectDistributor;
import com.quavilia.vizibeeaudit.util.Utility;
import com.quavilia.vizibeeaudit.util.ViziBeeAudit;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AuditTestRunner.class)
public class SelectDistributorTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Each test creates the audit table first, so db.add and db.isExists act on an existing table.
	 */
	private final VizibeeDBService db = new VizibeeDBService();

	@Before
	public void createAuditTable() {
		db.createTable(app);
	}

	/**
	 * Starts the screen with two towns, each mapping one distributor name to its code, then idles
	 * the looper so work begun on opening has run.
	 */
	private SelectDistributor open() {
		HashMap<String, Map<String, String>> towns = new HashMap<String, Map<String, String>>();
		towns.put("Pune", new HashMap<String, String>(Map.of("Shree Traders", "D1001")));
		towns.put("Nashik", new HashMap<String, String>(Map.of("Sai Agencies", "D2001")));
		Intent intent = new Intent(app, SelectDistributor.class).putExtra("dataMap", towns);
		SelectDistributor activity = Robolectric.buildActivity(SelectDistributor.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Queues an audit with one photo as DairyProductsFragment does; its user is left out when not valid. */
	private File queueAudit(boolean valid) throws Exception {
		// The photo gets a fresh output media path and 3 bytes, which the received copy must
		// match.
		File photo = new File(Utility.getOutputMediaFileUri().getPath());
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		// The single Infrastructure result names its image "infrastructure", the name the received
		// photo file is checked under.
		JSONObject result = new JSONObject().put("questionID", "1").put("imageToString", "infrastructure")
				.put("imagePath", photo.getPath());
		JSONObject form = new JSONObject().put("formName", "Infrastructure").put("result", new JSONArray().put(result));
		JSONObject audit = new JSONObject().put("global", new JSONArray().put(form)).put("distributor", "D1001")
				.put("town", "Pune").put("date", Utility.getCurrentDate());
		// The failure tests queue the audit without a user and expect its upload to fail.
		if (valid) {
			audit.put("user", "auditor1");
		}
		db.add(app, audit.toString());
		return photo;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void distributorsFollowTheTownAndSubmitStoresTheChoice() {
		SelectDistributor activity = open();
		Spinner town = (Spinner) activity.findViewById(R.id.spinnerTown);
		Spinner distributor = (Spinner) activity.findViewById(R.id.spinnerDistributor);
		// Picking Nashik must refill the distributor spinner with Nashik's single distributor.
		town.setSelection(((ArrayAdapter<String>) town.getAdapter()).getPosition("Nashik"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, distributor.getAdapter().getCount());
		assertEquals("Sai Agencies", distributor.getSelectedItem());

		// Submit must store the town and the chosen distributor's code, not its name, on the
		// application object, then start MainActivity.
		activity.findViewById(R.id.btn_submit).performClick();
		ViziBeeAudit global = (ViziBeeAudit) app;
		assertEquals("Nashik", global.getTown());
		assertEquals("D2001", global.getDistributorCode());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void infoOpensTheInfoScreenAndBackAsksToExit() {
		SelectDistributor activity = open();
		ArrayList<View> info = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(info, "Info", View.FIND_VIEWS_WITH_TEXT);
		info.get(0).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		info.clear();
		// The info dialog must contain exactly one view with the text "seven pages".
		dialog.getWindow().getDecorView().findViewsWithText(info, "seven pages", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, info.size());

		activity.onBackPressed();
		assertEquals("Do you want to exit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void queuedAuditIsUploadedWithItsPhotoAndDeleted() throws Exception {
		TestSupport.startAuditServer();
		File photo = queueAudit(true);
		// Folders are counted before opening so that exactly one new one can be checked; File.list
		// returns null if the folder does not exist yet.
		String[] before = TestSupport.RECEIVED.list();

		SelectDistributor activity = open();
		TextView status = (TextView) activity.findViewById(R.id.txtHowMany);
		// Opening the screen alone starts the upload, and the test waits on the status text rather
		// than a fixed delay.
		idleUntil(() -> status.getText().toString().equals("Uploaded Successfully"));

		// After success the queued row is gone, and so is the photo file.
		assertFalse(db.isExists(app));
		assertFalse("the photos are deleted once the queue is empty", photo.exists());
		assertEquals(before == null ? 1 : before.length + 1, TestSupport.RECEIVED.list().length);
		// The received photo keeps its 3 bytes under its image name.
		assertEquals(3, new File(TestSupport.lastReceivedAudit(), "infrastructure").length());
		assertTrue(new File(TestSupport.lastReceivedAudit(), "forms.json").exists());
	}

	@Test
	public void rejectedUploadKeepsTheAuditAndOffersRetryOrTryLater() throws Exception {
		TestSupport.startAuditServer();
		queueAudit(false);

		SelectDistributor activity = open();
		// Pressing submit while the upload runs shows only the wait toast.
		activity.findViewById(R.id.btn_submit).performClick();
		assertEquals("Please wait while uploading data...", ShadowToast.getTextOfLatestToast());
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error Occurred", shadowOf(retry).getTitle().toString());
		assertEquals("Retry", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertTrue(db.isExists(app));

		// The negative button closes the error dialog; submit then opens the wizard and the audit
		// stays queued.
		retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btn_submit).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(db.isExists(app));
	}

	@Test
	public void retryWithoutNetworkKeepsTheAuditAndFreesSubmit() throws Exception {
		TestSupport.startAuditServer();
		queueAudit(false);
		SelectDistributor activity = open();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		// The retry runs with the network reported off; submit must still open the wizard
		// afterwards and the audit must stay queued.
		TestSupport.goOffline();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btn_submit).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(db.isExists(app));
	}
}
