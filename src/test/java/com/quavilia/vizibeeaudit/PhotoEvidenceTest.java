/*
 * Checks how the distributor board page, at pager index 0, handles camera captures. A captured
 * photo is downsampled, turned upright from its EXIF orientation, written back to its file and
 * shown as a preview. A cancelled capture only shows a toast. Captures are started with
 * startCapture, and results arrive through the activity shadow's receiveResult, including after
 * the activity is recreated or destroyed mid-capture.
 */
package com.quavilia.vizibeeaudit;

import static com.quavilia.vizibeeaudit.TestSupport.fragment;
import static com.quavilia.vizibeeaudit.TestSupport.idleUntilDialogGone;
import static com.quavilia.vizibeeaudit.TestSupport.page;
import static com.quavilia.vizibeeaudit.TestSupport.startAudit;
import static com.quavilia.vizibeeaudit.TestSupport.startCapture;
import static com.quavilia.vizibeeaudit.TestSupport.takePhoto;
import static com.quavilia.vizibeeaudit.TestSupport.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.widget.ImageView;

import com.quavilia.vizibeeaudit.ui.DistributorBoardFragment;
import com.quavilia.vizibeeaudit.ui.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(AuditTestRunner.class)
public class PhotoEvidenceTest {

	@Test
	public void capturedPhotoIsDownsampledTurnedUprightSavedAndPreviewed() throws Exception {
		MainActivity activity = startAudit();
		// The fragment is found by the tag the pager's fragment adapter gives page 0:
		// "android:switcher:", the pager ID, then ":0".
		DistributorBoardFragment board = (DistributorBoardFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		assertFalse(board.isValidateAllFields());

		// The capture is a 160 by 80 image marked with a 90 degree EXIF rotation.
		File photo = takePhoto(activity, page(activity, 0).findViewById(R.id.btnImage), 160, 80,
				ExifInterface.ORIENTATION_ROTATE_90);

		Bitmap preview = ((BitmapDrawable) ((ImageView) page(activity, 0).findViewById(R.id.imageDistributorBoard))
				.getDrawable()).getBitmap();
		// The preview is 10 by 20: the rotation swaps the sides to 80 wide and 160 high, and both
		// are then divided by 8.
		assertEquals(10, preview.getWidth());
		assertEquals(20, preview.getHeight());
		// The file on disk is rewritten at the reduced, upright size, not only the preview.
		Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(10, saved.getWidth());
		assertEquals(20, saved.getHeight());
		assertTrue(board.isValidateAllFields());
	}

	@Test
	public void cancelledCaptureShowsItsToast() {
		MainActivity activity = startAudit();
		Intent capture = startCapture(activity, page(activity, 0).findViewById(R.id.btnImage));
		// The camera intent must carry an output URI in EXTRA_OUTPUT, which is where the camera
		// writes the photo.
		assertNotNull(capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));

		shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("User cancelled image capture", ShadowToast.getTextOfLatestToast());
		// No preview may be set after a cancelled capture.
		assertNull(((ImageView) page(activity, 0).findViewById(R.id.imageDistributorBoard)).getDrawable());
	}

	@Test
	public void photoArrivesAfterTheActivityIsRecreatedWhileTheCameraIsOpen() throws Exception {
		ActivityController<MainActivity> controller = TestSupport.auditController();
		Intent capture = startCapture(controller.get(), page(controller.get(), 0).findViewById(R.id.btnImage));
		// The photo is written before recreate and the result is delivered to the new activity, so
		// the page must still accept it.
		writePhoto(capture, 80, 80, ExifInterface.ORIENTATION_NORMAL);
		controller.recreate();

		shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
		idleUntilDialogGone();
		assertTrue(((DistributorBoardFragment) fragment(controller.get(), 0)).isValidateAllFields());
	}

	@Test
	public void leavingWhileThePhotoIsProcessedDoesNotCrash() throws Exception {
		// A paused executor holds the AsyncTask work so the activity can be destroyed before the
		// photo is processed.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<MainActivity> controller = TestSupport.auditController();
		Intent capture = startCapture(controller.get(), page(controller.get(), 0).findViewById(R.id.btnImage));
		writePhoto(capture, 80, 80, ExifInterface.ORIENTATION_NORMAL);
		shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);

		// The held work runs only after destroy, and the looper is idled to run its main-thread
		// step; the test passes if neither throws.
		controller.pause().stop().destroy();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
