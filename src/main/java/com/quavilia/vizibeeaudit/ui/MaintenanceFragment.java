/*
 * Builds the maintenance page of the audit, takes one camera photo per question and turns the
 * checked answers into a Form stored in Utility. captureImage points the camera at a new file kept
 * in fileUri. onActivityResult turns the request code into slot 0 or 1 and starts
 * ProcessCapturedImageTask, which shrinks, rotates and rewrites that file off the main thread and
 * then shows it. The radio listeners and that task share imagePath1/2 and imageToString1/2, which
 * isValidateAllFields and refreshResultData read later. refreshResultData expects every radio
 * group to have a checked button, which isValidateAllFields checks.
 */
package com.quavilia.vizibeeaudit.ui;

import android.app.Activity;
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
import android.widget.RadioButton;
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

/**
 * Maintenance form: roof leakage (Q2) and pest control (Q3). A "yes" asks for that question's
 * photo, a "no" drops it; Q3's "yes" also shows its parts in childLayout.
 */
public class MaintenanceFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request codes for the two camera intents; onActivityResult maps them back to image slots 0
	 * and 1.
	 */
	public static final int ROOF_LEAK_IMAGE_REQUEST_CODE = 100;
	public static final int PEST_IMAGE_REQUEST_CODE = 200;

	private ViewGroup root;
	private TextView labelFormName;
	/**
	 * questionLayout holds one row per question, which refreshResultData reads by position.
	 * childLayout shows the pest-control parts and is visible only while the pest question is
	 * answered "yes".
	 */
	private LinearLayout questionLayout, childLayout;
	private RadioGroup radioConfirm, radioConfirm2;

	/**
	 * In both lists index 0 is the roof-leak slot and index 1 the pest slot, fixed by the order of
	 * the add calls below. isValidateAllFields reads the buttons' visibility, and
	 * previewCapturedImage uses the index to pick the image view.
	 */
	private List<Button> btnCaptureList;
	private List<ImageView> imageViewList;

	private Form form;

	/**
	 * Suffix 1 is the roof-leak slot and suffix 2 the pest slot; null means that slot has no
	 * photo.
	 */
	private String imagePath1, imagePath2;
	private String imageToString1, imageToString2;
	/**
	 * The file the camera was last told to write to; it is set before each capture and restored
	 * from the saved state.
	 */
	private Uri fileUri;

	private boolean validateFlag = false;
	private ProgressDialog progressDialog;

	/**
	 * The context is not used; each call returns a new fragment with no arguments.
	 */
	public static Fragment newInstance(Context context) {
		MaintenanceFragment f = new MaintenanceFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.maintenance, null);
		if (savedInstanceState != null) {
			// Restores the target file of a capture that was running when the activity was
			// recreated, so the camera result can still find its photo.
			fileUri = savedInstanceState.getParcelable("fileUri");
		}

		labelFormName = (TextView) root.findViewById(R.id.labelTitle);
		questionLayout = (LinearLayout) root.findViewById(R.id.questionLayout);
		childLayout = (LinearLayout) root.findViewById(R.id.childLayout);

		imageViewList = new ArrayList<ImageView>();
		imageViewList.add((ImageView) root.findViewById(R.id.imageRoofLeak));
		imageViewList.add((ImageView) root.findViewById(R.id.imagePest));

		final Button btnRoofLeak = (Button) root.findViewById(R.id.btnRoofLeak);
		final Button btnPest = (Button) root.findViewById(R.id.btnPest);
		btnRoofLeak.setOnClickListener(this);
		btnPest.setOnClickListener(this);
		btnCaptureList = new ArrayList<Button>();
		btnCaptureList.add(btnRoofLeak);
		btnCaptureList.add(btnPest);

		// The paths outlive the view, so a rebuilt view shows the photos already taken.
		if (imagePath1 != null) {
			// Decodes the saved file again without sampling. If the file no longer decodes, the
			// bitmap is null and the view shows no picture.
			previewCapturedImage(0, BitmapFactory.decodeFile(imagePath1));
		}
		if (imagePath2 != null) {
			previewCapturedImage(1, BitmapFactory.decodeFile(imagePath2));
		}

		radioConfirm = (RadioGroup) root.findViewById(R.id.radioConfirm);
		radioConfirm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 0 is "no", 1 is "yes"
				int pos = radioConfirm.indexOfChild(root.findViewById(radioConfirm.getCheckedRadioButtonId()));
				switch (pos) {
				case 0:
					// Answering "no" drops the roof photo's path and tag and hides its button, so
					// isValidateAllFields stops asking for that photo and refreshResultData sends
					// none. The file itself stays on disk.
					imagePath1 = null;
					imageToString1 = null;
					imageViewList.get(0).setImageDrawable(null);
					imageViewList.get(0).setBackgroundResource(android.R.color.transparent);
					btnRoofLeak.setVisibility(View.GONE);
					break;
				case 1:
					// "Yes" only shows the button; from then on isValidateAllFields requires the
					// photo.
					btnRoofLeak.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});

		radioConfirm2 = (RadioGroup) root.findViewById(R.id.radioConfirm2);
		radioConfirm2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int pos = radioConfirm2.indexOfChild(root.findViewById(radioConfirm2.getCheckedRadioButtonId()));
				switch (pos) {
				case 0:
					// Same as the roof case, and the pest parts in childLayout are hidden as well.
					imagePath2 = null;
					imageToString2 = null;
					imageViewList.get(1).setImageDrawable(null);
					imageViewList.get(1).setBackgroundResource(android.R.color.transparent);
					btnPest.setVisibility(View.GONE);
					childLayout.setVisibility(View.GONE);
					break;
				case 1:
					btnPest.setVisibility(View.VISIBLE);
					childLayout.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});

		return root;
	}

	/**
	 * Rebuilds the Form from the current views on every call and stores it in Utility under the
	 * page title. For example, a row scored 5 and answered "Yes" gets userScore 5, and the same
	 * row answered "No" gets 0.
	 */
	public void refreshResultData() {

		form = new Form();

		Map<String, Result> resultMap = new LinkedHashMap<String, Result>();

		// Rows have the shape the other forms read: ID at 1 and score at 5 of child 0, the
		// question at child 1, the radio group first in child 2.
		int questionCount = questionLayout.getChildCount();
		for (int i = 0; i < questionCount; i++) {
			LinearLayout layout = (LinearLayout) questionLayout.getChildAt(i);

			LinearLayout scoreAndQuesIdLayout = (LinearLayout) layout.getChildAt(0);
			TextView labelQuestionID = (TextView) scoreAndQuesIdLayout.getChildAt(1);
			TextView labelScore = (TextView) scoreAndQuesIdLayout.getChildAt(5);

			TextView labelQuestion = (TextView) layout.getChildAt(1);

			LinearLayout radioLayout = (LinearLayout) layout.getChildAt(2);
			RadioGroup radioConfirmGroup = (RadioGroup) radioLayout.getChildAt(0);
			// This needs a checked button in the row's group; with none, the lookup by id -1 finds
			// no view.
			RadioButton radioButton = (RadioButton) root.findViewById(radioConfirmGroup.getCheckedRadioButtonId());

			int score = 0;
			try {
				// A blank or non-numeric label leaves score at 0, so that row gets 0 for both
				// score and userScore.
				score = Integer.parseInt(labelScore.getText().toString().trim());
			} catch (NumberFormatException excep) {
				Log.i("numberFormat excep ", String.valueOf(score));
			}

			Result result = new Result();
			result.setQuestionID(labelQuestionID.getText().toString());
			result.setQuestionName(labelQuestion.getText().toString());
			result.setUserAnswer(radioButton.getText().toString().trim());
			result.setScore(score);

			// Trimmed and compared without case, so "Yes" and "YES" both earn the full score; any
			// other text earns 0.
			if (result.getUserAnswer().equalsIgnoreCase("yes"))
				result.setUserScore(score);
			else
				result.setUserScore(0);

			// Each row carries its own photo.
			if (i == 0) {
				// Row 0 is matched to the roof slot and row 1 to the pest slot; any further rows
				// get no image fields.
				result.setImagePath(imagePath1);
				result.setImageToString(imageToString1);
			} else if (i == 1) {
				result.setImagePath(imagePath2);
				result.setImageToString(imageToString2);
			}

			// Keyed by the text of the ID label. Rows that share an ID overwrite each other, and
			// the LinkedHashMap keeps the rows in layout order.
			resultMap.put(result.getQuestionID(), result);
		}

		form.setFormName(labelFormName.getText().toString());
		form.setResultMap(resultMap);

		// A form with the same name replaces the earlier entry, so calling this again after edits
		// still leaves one Form per page.
		Utility.setFormMap(form);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRoofLeak:
			captureImage(ROOF_LEAK_IMAGE_REQUEST_CODE);
			break;
		case R.id.btnPest:
			captureImage(PEST_IMAGE_REQUEST_CODE);
			break;
		}
	}

	private void captureImage(int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to this file; the background task reads it back after the result.
		fileUri = Utility.getOutputMediaFileUri();
		Log.i("fileUri : ", String.valueOf(fileUri));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		// Started from the fragment, so the result comes back to this fragment's onActivityResult
		// with the same request code.
		startActivityForResult(intent, requestCode);
	}

	public void previewCapturedImage(int whichImageView, Bitmap bitmap) {
		try {
			Log.i("whichImageView ", String.valueOf(whichImageView));
			// A null bitmap clears the picture, but the border is still set.
			imageViewList.get(whichImageView).setImageBitmap(bitmap);
			imageViewList.get(whichImageView).setBackgroundResource(R.drawable.image_border);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes at 1/8 per side, turns the photo upright, saves it over the camera's file and
	 * records its path for the given slot.
	 */
	private Bitmap convertImageToString(int whichImageView) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// For example, a 4000x3000 photo decodes to 500x375, and that smaller image is what gets
		// saved back.
		options.inSampleSize = 8;
		Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
		// A file that does not decode leaves the slot without a photo.
		if (bitmap == null) {
			return null;
		}
		// Rotation reads the EXIF tag of the camera's file, so it has to run before
		// saveReducedSizeBitmap writes new bytes over that file.
		bitmap = rotateBitmap(fileUri.getPath(), bitmap);

		if (whichImageView == 0) {
			// The path and tag are recorded only when the file decoded; the tag is a fixed name
			// for each slot.
			imagePath1 = fileUri.getPath();
			imageToString1 = "maintenance1";
		} else if (whichImageView == 1) {
			imagePath2 = fileUri.getPath();
			imageToString2 = "maintenance2";
		}
		saveReducedSizeBitmap(bitmap);
		return bitmap;
	}

	private void saveReducedSizeBitmap(Bitmap bitmap) {
		try {
			// Scaling to the bitmap's own width and height makes a same-size copy; the size
			// reduction comes from the 1/8 decode.
			Bitmap smallImageBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The JPEG bytes replace the camera's file at the same path, which imagePath1/2 point
			// to.
			smallImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			FileOutputStream fo = new FileOutputStream(new File(fileUri.getPath()));
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}
		} catch (Exception e) {
			// A failure here is only logged; the decoded bitmap is still returned and shown.
			e.printStackTrace();
		}
	}

	/**
	 * Reads the file's EXIF orientation and returns a copy turned by 90, 180 or 270 degrees. Any
	 * other value, including mirrored orientations or a file that can't be read, leaves the degree
	 * at 0 and applies no turn. For example, ROTATE_90 turns a 500x375 bitmap into 375x500.
	 */
	private Bitmap rotateBitmap(String imagePath, Bitmap bitmap) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
			Log.v("Exif orientation: ", orientation + "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The activity may be recreated while the camera is open; the result still needs its file.
		outState.putParcelable("fileUri", fileUri);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code selects the slot: 0 for the roof, 1 for pests.
		int whichImageView;
		if (requestCode == ROOF_LEAK_IMAGE_REQUEST_CODE) {
			whichImageView = 0;
		} else if (requestCode == PEST_IMAGE_REQUEST_CODE) {
			whichImageView = 1;
		} else {
			// Other request codes are not this fragment's captures and are ignored.
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			// Decoding and rewriting run off the main thread; the task keeps the slot number until
			// onPostExecute.
			new ProcessCapturedImageTask().execute(whichImageView);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(getActivity().getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(getActivity().getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Shows a progress dialog, processes the photo in the background, then closes the dialog and
	 * previews the result in the slot it was given.
	 */
	private class ProcessCapturedImageTask extends AsyncTask<Integer, Void, Bitmap> {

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
			return convertImageToString(whichImageView);
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// The result is null when the file did not decode; previewCapturedImage then shows no
			// picture.
			previewCapturedImage(whichImageView, result);
		}
	}

	/**
	 * Both questions answered, and a photo for each camera button that shows.
	 */
	public boolean isValidateAllFields() {
		// -1 means nothing is checked in that group.
		if (radioConfirm.getCheckedRadioButtonId() == -1 || radioConfirm2.getCheckedRadioButtonId() == -1) {
			validateFlag = false;
		} else {
			// A hidden button means that answer is "no", so no photo is needed. For example, a
			// roof answer of "yes" with no photo yet makes the first term false and the page
			// invalid.
			validateFlag = (btnCaptureList.get(0).getVisibility() != View.VISIBLE || imagePath1 != null)
					&& (btnCaptureList.get(1).getVisibility() != View.VISIBLE || imagePath2 != null);
		}
		return validateFlag;
	}
}
