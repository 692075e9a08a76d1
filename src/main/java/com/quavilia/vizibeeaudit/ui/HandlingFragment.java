/*
 * Shows a yes/no question with a follow-up. Choosing the first option of radioConfirm shows the
 * follow-up container firstQuestion, while the second option hides it and clears the follow-up
 * answer. The listener on radioConfirm2 stores the chosen follow-up text in childQuesAnswer.
 * refreshResultData turns each question row into a Result, scores it from both answers, records
 * which follow-up was shown, and publishes the Form through Utility.setFormMap.
 * isValidateAllFields requires the main answer and, while the follow-up is shown, the follow-up
 * answer as well. The camera helpers decode a captured file at one eighth size, rotate it by EXIF
 * orientation and write it back as JPEG, and the preview step only logs.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavilia.vizibeeaudit.R;
import com.quavilia.vizibeeaudit.model.Form;
import com.quavilia.vizibeeaudit.model.Result;
import com.quavilia.vizibeeaudit.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class HandlingFragment extends Fragment implements View.OnClickListener {

	private TextView labelFormName;
	private Form form;
	/**
	 * firstQuestion's visibility tells whether the follow-up applies; scoring, extra data and
	 * validation all read it.
	 */
	private LinearLayout questionLayout, firstQuestion;
	private RadioGroup radioConfirm, radioConfirm2;
	private ViewGroup root;

	/********************************* Camera Stuffs **************************/
	private ProgressDialog progressDialog;

	private Uri fileUri;
	/**
	 * Holds the trimmed text of the chosen follow-up, or null when it is cleared, hidden or reset
	 * by scoring.
	 */
	private String childQuesAnswer;

	private boolean validateFlag = false;

	public static Fragment newInstance(Context context) {
		HandlingFragment f = new HandlingFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.handling, null);

		labelFormName = (TextView) root.findViewById(R.id.labelTitle);
		questionLayout = (LinearLayout) root.findViewById(R.id.questionLayout);
		firstQuestion = (LinearLayout) root.findViewById(R.id.firstQuestion);

		radioConfirm = (RadioGroup) root.findViewById(R.id.radioConfirm);
		radioConfirm2 = (RadioGroup) root.findViewById(R.id.radioConfirm2);

		radioConfirm
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// The position is the checked button's index among the group's children,
						// so the first and second buttons must be direct children in that order. A
						// cleared group gives id -1, findViewById returns null, indexOfChild gives
						// -1, and the default case changes nothing.
						int pos = radioConfirm.indexOfChild(root
								.findViewById(radioConfirm
										.getCheckedRadioButtonId()));

						switch (pos) {
						case 0:
							firstQuestion.setVisibility(View.VISIBLE);
							break;

						case 1:
							firstQuestion.setVisibility(View.GONE);
							// A hidden follow-up must contribute no answer, and is asked again
							// when it shows again.
							radioConfirm2.clearCheck();
							childQuesAnswer = null;
							break;

						default:
							break;
						}

					}
				});

		radioConfirm2
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						RadioButton radioButton = (RadioButton) root
								.findViewById(radioConfirm2
										.getCheckedRadioButtonId());
						// Stored trimmed, and compared case-insensitively with "yes" when scoring.
						// A cleared group leaves no answer.
						childQuesAnswer = radioButton == null ? null : radioButton.getText().toString()
								.trim();

					}
				});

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

		int questionCount = questionLayout.getChildCount();
		int score = 0;

		for (int i = 0; i < questionCount; i++) {
			LinearLayout layout = (LinearLayout) questionLayout.getChildAt(i);

			/***** for displaying of questionID and its score ******/
			LinearLayout scoreAndQuesIdLayout = (LinearLayout) layout
					.getChildAt(0);
			TextView labelQuestionID = (TextView) scoreAndQuesIdLayout
					.getChildAt(1);
			TextView labelScore = (TextView) scoreAndQuesIdLayout.getChildAt(5);
			/**********************************************************/

			TextView labelQuestion = (TextView) layout.getChildAt(1);

			// Get user response as a string
			LinearLayout radioLayout = (LinearLayout) layout.getChildAt(2);
			RadioGroup radioConfirmGroup = (RadioGroup) radioLayout
					.getChildAt(0);

			// The row's group must have a checked button, because radioButton is dereferenced when
			// the answer is read. The button is looked up from root, so its id must be unique in
			// the layout.
			int selectedID = radioConfirmGroup.getCheckedRadioButtonId();
			RadioButton radioButton = (RadioButton) root
					.findViewById(selectedID);

			// Get user response score
			try {
				score = Integer.parseInt(labelScore.getText().toString()
						.trim());
			} catch (NumberFormatException e) {
				score = 0;
			}

			Result result = new Result();
			result.setQuestionID(labelQuestionID.getText().toString());
			result.setQuestionName(labelQuestion.getText().toString());
			result.setUserAnswer(radioButton.getText().toString().trim());
			result.setScore(score);
			
			// Answering yes earns the score only if the follow-up is also yes. Any other main
			// answer earns the full score. For a score of 5: yes/yes gives 5, yes/no gives 0, no
			// gives 5. A yes without a follow-up answer scores 0.
			if (result.getUserAnswer().equalsIgnoreCase("yes")) {
				if ("yes".equalsIgnoreCase(childQuesAnswer)) {
					result.setUserScore(score);
				} else {
					result.setUserScore(0);
				}
			} else {
				result.setUserScore(score);
				// Resetting here also affects later rows in this loop and later calls, which read
				// null until radioConfirm2 changes again.
				childQuesAnswer = null;
			}

			// Gives "throwing~Yes" when the follow-up is shown and answered "Yes"; a hidden
			// follow-up gives "physically~null", because string concatenation writes a null
			// reference as "null".
			String text = firstQuestion.getVisibility() == View.VISIBLE ? "throwing"
					: "physically";
			// Storing & saving Extra data in Result Pojo class
			result.setExtraData(text + "~" + childQuesAnswer);

			resultMap.put(result.getQuestionID(), result);

		}

		form.setFormName(labelFormName.getText().toString());
		form.setResultMap(resultMap);
		Utility.setFormMap(form);

	}

	/***************************** Image capturing process ***************************/
	@Override
	public void onClick(View v) {
		// No view ids are handled, so every click falls through to default and does nothing.
		switch (v.getId()) {

		default:
			break;
		}

	}

	/**
	 * Creates a new output file, replaces fileUri, and asks the camera to write the full image
	 * there.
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

	/**
	 * Only logs the slot index, because this screen has no image views.
	 */
	public void previewCapturedImage(int whichImageView, Bitmap bitmap) {
		try {
			Log.i("whichImageView ", String.valueOf(whichImageView));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the task's worker thread and uses fileUri as captureImage left it. It decodes one
	 * pixel in eight per side, rotates the result, and then overwrites the file.
	 */
	private Bitmap convertImageToString(int whichImageView) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// down sizing image as it throws OutOfMemory Exception for larger
		options.inSampleSize = 8;
		// images
		Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(),
				options);

		bitmap = rotateBitmap(fileUri.getPath(), bitmap);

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
					

			Bitmap convertedImage = Bitmap.createScaledBitmap(bitmap, newWidth,
					newHeight, false);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			convertedImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			FileOutputStream fo = new FileOutputStream(new File(fileUri
					.getPath()));
			fo.write(bytes.toByteArray());
			fo.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/************************************************************************************************
	 * rotating the bitmap according to the orientation stored in the image's
	 * EXIF data
	 * 
	 * ***********************************************************************************************/

	private Bitmap rotateBitmap(String photoPath, Bitmap bitmap) {
		int rotateImage = 0;
		try {
			ExifInterface ei = new ExifInterface(photoPath);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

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
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return rotatedBitmap;
	}

	/********************************** Image capturing process end ******************************/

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

			whichImageView = params[0];

			/** Image conversion ***/
			final Bitmap convertedBitmap = convertImageToString(whichImageView);

			return convertedBitmap;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Already on the UI thread here, so the Runnable runs immediately.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// preview the captured image with scaled down bitmap
					previewCapturedImage(whichImageView, result);
				}
			});

		}

	}

	// validating that the required radio groups are answered
	public boolean isValidateAllFields() {

		// getCheckedRadioButtonId returns -1 when no button in the group is checked.
		int selectedID = radioConfirm.getCheckedRadioButtonId();
		int selectedID2 = radioConfirm2.getCheckedRadioButtonId();

		if (selectedID == -1) {
			validateFlag = false;
		} else {
			// The follow-up is required only while it is shown: a main answer of no hides it,
			// which makes the form valid whatever radioConfirm2 holds.
			if (firstQuestion.getVisibility() == View.VISIBLE) {
				if (selectedID2 == -1) {
					validateFlag = false;
				} else {
					validateFlag = true;
				}
			} else {
				validateFlag = true;
			}
		}

		return validateFlag;
	}
}
