/*
 * Shows one audit form section with a single photo slot. Tapping the capture button starts the
 * camera, which writes to a file whose Uri is kept across recreation. On success an AsyncTask
 * decodes that file at one eighth size, rotates it by its EXIF orientation, writes it back as JPEG
 * and previews it. refreshResultData reads each question row in questionLayout into a Result,
 * attaches the photo path to the first row, and publishes the Form through Utility.setFormMap.
 * isValidateAllFields requires a photo while the capture button is visible.
 */
package com.quavilia.vizibeeaudit.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilia.vizibeeaudit.R;
import com.quavilia.vizibeeaudit.model.Form;
import com.quavilia.vizibeeaudit.model.Result;
import com.quavilia.vizibeeaudit.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DistributorBoardFragment extends Fragment implements View.OnClickListener {

	private TextView labelFormName;
	private Form form;
	private LinearLayout questionLayout;
	private ViewGroup root;
	private ProgressDialog progressDialog;

	/**
	 * Index-aligned with btnCaptureList; index 0 is the only slot, and previewCapturedImage and
	 * isValidateAllFields both read that index.
	 */
	private List<ImageView> imageViewList;
	private List<Button> btnCaptureList;
	/**
	 * Set by captureImage before the camera starts, then read on the background thread by
	 * convertImageToString; onSaveInstanceState keeps it so a result arriving after recreation
	 * still finds its file.
	 */
	private Uri fileUri;

	public static final int IMAGE_REQUEST_CODE = 25;

	/**
	 * Stays null until a captured file decodes, so null means no photo. It lives in the fragment
	 * rather than the view, which lets onCreateView show the photo again when the view is rebuilt.
	 */
	private String imagePath1;
	private String imageToString1;

	/**
	 * Holds the last answer of isValidateAllFields, which that method returns unchanged when
	 * neither of its branches matches.
	 */
	private boolean validateFlag = false;

	public static Fragment newInstance(Context context) {
		DistributorBoardFragment f = new DistributorBoardFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.distributor_board, null);
		if (savedInstanceState != null) {
			// Restores the Uri that captureImage stored before the activity was recreated.
			fileUri = savedInstanceState.getParcelable("fileUri");
		}

		labelFormName = (TextView) root.findViewById(R.id.labelTitle);
		questionLayout = (LinearLayout) root
				.findViewById(R.id.questionLayout);

		imageViewList = new ArrayList<ImageView>();

		ImageView imageDistributorBoard = (ImageView) root
				.findViewById(R.id.imageDistributorBoard);
		imageViewList.add(imageDistributorBoard);

		Button btnImage = (Button) root.findViewById(R.id.btnImage);
		btnImage.setOnClickListener(this);

		btnCaptureList = new ArrayList<Button>();
		btnCaptureList.add(btnImage);

		// Shows the accepted photo again after the view is rebuilt. The file was already
		// downsampled and rotated before it was rewritten, so it is decoded here without sample
		// size or rotation.
		if (imagePath1 != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath1);
			this.previewCapturedImage(0, bitmap);
		}

		return root;
	}

	/***
	 * After the audit performed, the pojo class "Result" is updated with "user
	 * response" and pojo class "Form" is set with "result list"
	 * 
	 */
	public void refreshResultData() {
		form = new Form();
		Map<String, Result> resultMap = new LinkedHashMap<String, Result>();

		// Each child must be a LinearLayout row with a header at child 0 (question ID at index 1,
		// score at index 5), the question text at child 1 and a radio layout at child 2; the casts
		// fail on any other structure.
		int questionCount = questionLayout.getChildCount();
		int score = 0;

		for (int i = 0; i < questionCount; i++) {
			LinearLayout layout = (LinearLayout) questionLayout.getChildAt(i);

			/***** for displaying of questionID and its score ******/
			LinearLayout scoreAndQuesIdLayout = (LinearLayout) layout
					.getChildAt(0);
			TextView labelQuestionID = (TextView) scoreAndQuesIdLayout.getChildAt(1);
			TextView labelScore = (TextView) scoreAndQuesIdLayout.getChildAt(5);
			/**********************************************************/

			TextView labelQuestion = (TextView) layout.getChildAt(1);

			// Get user response as a string
			LinearLayout radioLayout = (LinearLayout) layout.getChildAt(2);

			RadioGroup group = (RadioGroup) radioLayout.getChildAt(0);

			// Get user response score
			try {
				// The score label is parsed after trimming, so " 5 " gives 5, while empty or
				// non-numeric text falls back to 0.
				score = Integer.parseInt(labelScore.getText().toString()
						.trim());
			} catch (NumberFormatException e) {
				score = 0;
				Log.i("numberFormat excep ", String.valueOf(score));
			}

			Result result = new Result();
			result.setQuestionID(labelQuestionID.getText().toString());
			result.setQuestionName(labelQuestion.getText().toString());
			result.setScore(score);
			// Only the first row carries the photo fields; the other rows leave them at their
			// Result defaults.
			if (i == 0) {
				result.setImagePath(imagePath1);
				result.setImageToString(imageToString1);
			} 
			
			// Keys are question IDs in row order. A repeated ID keeps the later row's Result at
			// the earlier row's position, because LinkedHashMap keeps the first insertion order.
			resultMap.put(result.getQuestionID(), result);
		}

		form.setFormName(labelFormName.getText().toString());
		form.setResultMap(resultMap);
		// A new Form is built on every call, so each publish reflects the current screen.
		Utility.setFormMap(form);

	}

	/***************************** Image capturing process ***************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnImage:
			captureImage(IMAGE_REQUEST_CODE);
			break;

		default:
			break;
		}

	}

	/**
	 * Each capture creates a new output file and replaces fileUri. With EXTRA_OUTPUT the camera
	 * writes the full image to that file, so onActivityResult reads the file and not the returned
	 * intent.
	 */
	private void captureImage(int requestCode) {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		/******* To create the file for saving image before image capturing ********/
		fileUri = Utility.getOutputMediaFileUri();
		Log.i("fileUri : ", String.valueOf(fileUri));
		/**************************************************************************/

		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

		startActivityForResult(intent, requestCode);

	}

	public void previewCapturedImage(int whichImageView, Bitmap bitmap) {
		try {
			Log.i("whichImageView ", String.valueOf(whichImageView));
			// A null bitmap from a file that failed to decode leaves the view without an image but
			// still gets the border.
			imageViewList.get(whichImageView).setImageBitmap(bitmap);
			imageViewList.get(whichImageView).setBackgroundResource(
					R.drawable.image_border);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the AsyncTask worker thread. When the decode fails it returns null before imagePath1
	 * is set, so validation still reports a missing photo.
	 */
	private Bitmap convertImageToString(int whichImageView) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// down sizing image as it throws OutOfMemory Exception for larger
		options.inSampleSize = 8;
		// images
		Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(),
				options);
		// A file that does not decode leaves the slot without a photo.
		if (bitmap == null) {
			return null;
		}

		// Rotating before the save means the pixels written back are already upright, which the
		// plain decode in onCreateView depends on.
		bitmap = rotateBitmap(fileUri.getPath(), bitmap);

		// Only slot 0 records a path. imageToString1 holds a fixed label and not encoded image
		// data.
		if (whichImageView == 0) {
			imagePath1 = fileUri.getPath();
			imageToString1 = "distributorBoard";
		}
		// Overwrites the camera's full-size file with the reduced image, so every later read of
		// imagePath1 gets the small version.
		saveReducedSizeBitmap(bitmap);
		return bitmap;
	}

	/***************************************************************************************
	 * writing the down-sampled bitmap back to the captured image file as JPEG
	 * 
	 **************************************************************************************/
	private void saveReducedSizeBitmap(Bitmap bitmap) {
		try {
			int newHeight, newWidth;
			newHeight = bitmap.getHeight();
			newWidth = bitmap.getWidth();
					
			// Scaling to the bitmap's own width and height produces a same-size copy. The JPEG at
			// quality 100 is buffered in memory and then written in one call.
			Bitmap convertedImage = Bitmap.createScaledBitmap(bitmap, newWidth,
					newHeight, false);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			convertedImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			FileOutputStream fo = new FileOutputStream(new File(fileUri.getPath()));
			try {
				fo.write(bytes.toByteArray());
			} finally {
				// The stream is closed even when the write throws; the outer catch only prints,
				// and the caller returns the bitmap either way.
				fo.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/************************************************************************************************
	 * rotating the bitmap according to the orientation stored in the image's EXIF data
	 * 
	 * ***********************************************************************************************/

	private Bitmap rotateBitmap(String photoPath, Bitmap bitmap) {
		int rotateImage = 0;
		try {
			ExifInterface ei = new ExifInterface(photoPath);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			// Only the three rotation values map to degrees; normal, flipped or unreadable
			// orientation leaves 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotateImage = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotateImage = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotateImage = 270;
				break;
			}

			Log.v("Exif orientation: ", "" + orientation);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Matrix matrix = new Matrix();
		matrix.postRotate(rotateImage);
		// With a 90 or 270 degree matrix the sides swap, so a 500x375 bitmap becomes 375x500.
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return rotatedBitmap;
	}

	/********************************** Image capturing process end ******************************/

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The activity may be recreated while the camera is open; the result still needs its file.
		outState.putParcelable("fileUri", fileUri);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// if the result is capturing Image
		if (requestCode == IMAGE_REQUEST_CODE) {
			if (resultCode == getActivity().RESULT_OK) {

				// Passes slot index 0, which doInBackground keeps for the preview.
				new ProcessCapturedImageTask().execute(0);

			} else if (resultCode == getActivity().RESULT_CANCELED) {
				// user cancelled Image capture
				Toast.makeText(getActivity().getApplicationContext(),
						"User cancelled image capture", Toast.LENGTH_SHORT)
						.show();
			} else {
				// failed to capture image
				Toast.makeText(getActivity().getApplicationContext(),
						"Sorry! Failed to capture image", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * onPreExecute shows the shared progressDialog on the UI thread, doInBackground converts the
	 * file off it, and onPostExecute dismisses the dialog and previews the result.
	 */
	private class ProcessCapturedImageTask extends
			AsyncTask<Integer, Void, Bitmap> {

		int whichImageView;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {

			// Kept in a field because onPostExecute receives only the bitmap and needs the slot
			// index.
			whichImageView = params[0];

			/** Image conversion ***/
			final Bitmap convertedBitmap = convertImageToString(whichImageView);

			return convertedBitmap;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
			// A fragment that left its activity meanwhile has no screen to show the photo on.
			if (getActivity() == null) {
				return;
			}
			progressDialog.dismiss();
			// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable at
			// once.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// preview the captured image with scaled down bitmap
					previewCapturedImage(whichImageView, result);
				}
			});

		}

	}

	// an image is required while the capture button is visible
	public boolean isValidateAllFields() {

		// A hidden (GONE) button means no photo is required. INVISIBLE matches neither branch, so
		// the previous validateFlag is returned.
		if (btnCaptureList.get(0).getVisibility() == View.GONE) {
			validateFlag = true;
		} else if (btnCaptureList.get(0).getVisibility() == View.VISIBLE) {
			if (imagePath1 != null) {
				validateFlag = true;
			} else {
				validateFlag = false;
			}
		}
		return validateFlag;
	}

}
