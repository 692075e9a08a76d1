package com.quavilia.vizibeeaudit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quavilia.vizibeeaudit.ui.MainActivity;
import com.quavilia.vizibeeaudit.util.ViziBeeAudit;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: idling, the camera, the wizard's pages and the audit-server stand-in. */
public final class TestSupport {

	public static final File RECEIVED = new File("target/received-audits");

	private TestSupport() {
	}

	/** Runs the main looper until done holds, while background tasks run on their threads. */
	public static void idleUntil(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void idleUntilDialogGone() {
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Takes the device's network away, as in the field without coverage. */
	public static void goOffline() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Starts the audit-server stand-in (stubs/AuditServer.java) once for the whole test run. */
	public static synchronized void startAuditServer() throws Exception {
		if (isServerUp()) {
			return;
		}
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AuditServer.java",
				RECEIVED.getPath()).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		long deadline = System.currentTimeMillis() + 60000;
		while (!isServerUp()) {
			if (!server.isAlive() || System.currentTimeMillis() > deadline) {
				throw new IllegalStateException("the audit-server stand-in did not start");
			}
			Thread.sleep(200);
		}
	}

	/** The folder of the audit that the stand-in received last. */
	public static File lastReceivedAudit() {
		File last = null;
		for (File folder : RECEIVED.listFiles()) {
			if (last == null || folder.getName().compareTo(last.getName()) > 0) {
				last = folder;
			}
		}
		return last;
	}

	private static boolean isServerUp() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The device's media provider, which turns the camera's file:// output into a content:// Uri. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority("media").path(arg).build());
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Clicks a camera button and returns the capture request the app started. */
	public static Intent startCapture(Activity activity, View cameraButton) {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		cameraButton.performClick();
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		return capture;
	}

	/** Plays the camera: writes a JPEG to the capture's output file and returns RESULT_OK. */
	public static File takePhoto(Activity activity, View cameraButton, int width, int height, int orientation)
			throws Exception {
		Intent capture = startCapture(activity, cameraButton);
		File photo = writePhoto(capture, width, height, orientation);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		idleUntilDialogGone();
		return photo;
	}

	/** Writes the camera's JPEG to the capture's output file. */
	public static File writePhoto(Intent capture, int width, int height, int orientation) throws Exception {
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return photo;
	}

	public static File takePhoto(Activity activity, View cameraButton) throws Exception {
		return takePhoto(activity, cameraButton, 80, 80, ExifInterface.ORIENTATION_NORMAL);
	}

	/** Checks the answer with the given text in a radio group, as a tap does. */
	public static void answer(View page, int radioGroupId, String text) {
		RadioGroup group = (RadioGroup) page.findViewById(radioGroupId);
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton button = (RadioButton) group.getChildAt(i);
			if (button.getText().toString().equals(text)) {
				button.performClick();
				return;
			}
		}
		throw new AssertionError("no answer " + text);
	}

	/** MainActivity for auditor1 auditing distributor D1001 in Pune, as SelectDistributor leaves it. */
	public static MainActivity startAudit() {
		return auditController().get();
	}

	public static ActivityController<MainActivity> auditController() {
		ViziBeeAudit app = (ViziBeeAudit) RuntimeEnvironment.getApplication();
		app.setUserName("auditor1");
		app.setTown("Pune");
		app.setDistributorCode("D1001");
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** The fragment of the wizard's page n. */
	public static Fragment fragment(FragmentActivity activity, int n) {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + n);
	}

	/** The root view of the wizard's page n. */
	public static ViewGroup page(FragmentActivity activity, int n) {
		return (ViewGroup) fragment(activity, n).getView();
	}

	public static void next(Activity activity) {
		activity.findViewById(R.id.btnNext).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers page n (0 to 5) the plainest way: only the distributor board takes a photo. */
	public static void answerPlainly(MainActivity activity, int n) throws Exception {
		ViewGroup page = page(activity, n);
		switch (n) {
		case 0:
			takePhoto(activity, page.findViewById(R.id.btnImage));
			break;
		case 2:
			answer(page, R.id.radioConfirm, "No");
			answer(page, R.id.radioConfirm2, "No");
			break;
		case 3:
			answer(page, R.id.radioConfirm, "No");
			answer(page, R.id.radioConfirm2, "No");
			answer(page, R.id.radioConfirm3, "No");
			answer(page, R.id.radioAudit, "External Auditor");
			answer(page, R.id.radioExpired, "No");
			((EditText) page.findViewById(R.id.editDate)).setText("1-1-2014 ");
			break;
		case 5:
			answer(page, R.id.radioConfirm, "Yes");
			answer(page, R.id.radioConfirm2, "Yes");
			break;
		default:
			answer(page, R.id.radioConfirm, "No");
		}
	}

	/** Answers the pages before page n plainly and arrives at page n. */
	public static ViewGroup walkTo(MainActivity activity, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			answerPlainly(activity, i);
			next(activity);
		}
		assertEquals(n, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		return page(activity, n);
	}

}
