/*
 * Shows an infrastructure audit page with a yes/no question and one camera photo slot, and packs
 * the answers into a Form handed to Utility.setFormMap. Checking the 'yes' button reveals the
 * capture button, while 'no' clears the photo state and hides it. A capture sends the camera an
 * output file URI kept in fileUri. On success an AsyncTask decodes that file at one eighth size,
 * rotates it by its EXIF orientation, writes it back as JPEG and previews it in the first image
 * view. refreshResultData reads each question row by child position and attaches the photo fields
 * to the first row only.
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

public class InfraStructureFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Passed to startActivityForResult and matched again in onActivityResult to recognise the
	 * camera's answer.
	 */
	public static final int IMAGE_REQUEST_CODE = 50;
	
	private ViewGroup root;
	private TextView labelFormName;
	private LinearLayout questionLayout;
	private RadioGroup radioConfirmGroup;
	
	private List<Button> btnCaptureList;
	private List<ImageView> imageViewList;
	
	private Form form;
	
	/**
	 * Set to a fixed marker once a photo has been processed, and cleared with imagePath1 when 'no'
	 * is chosen.
	 */
	private String imageToString1;
	/**
	 * Path of the processed photo; refreshResultData and isValidateAllFields treat null as "no
	 * photo".
	 */
	private String imagePath1;
	/**
	 * Where the camera writes; set in captureImage, read later by the background task, and carried
	 * through saved state.
	 */
	private Uri fileUri;
	
	/**
	 * Holds the last answer of isValidateAllFields, which some visibility cases leave unchanged.
	 */
	private boolean validateFlag = false;
	private ProgressDialog progressDialog;
	
	public static Fragment newInstance(Context context) {
		InfraStructureFragment f = new InfraStructureFragment();
		return f;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.infra_strucure, null);
		if (savedInstanceState != null) {
			// Restoring the URI lets a camera result that arrives after recreation still find its
			// file.
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
		
		labelFormName = (TextView)root.findViewById(R.id.labelTitle);
		questionLayout = (LinearLayout)root.findViewById(R.id.questionLayout);
		
		// Image 1 related stuff
		imageViewList = new ArrayList<ImageView>();
		final ImageView imageInfra = (ImageView)root.findViewById(R.id.imageInfra);
		imageViewList.add(imageInfra);
		final Button btnImage = (Button)root.findViewById(R.id.btnImage);
		btnImage.setOnClickListener(this);
		btnCaptureList  = new ArrayList<Button>();
		btnCaptureList.add(btnImage);
		
		// Fields outlive the view, so a photo processed earlier is shown again when the view is
		// rebuilt on the same instance.
		if (imagePath1 != null) {
			Bitmap bm = BitmapFactory.decodeFile(imagePath1);
			previewCapturedImage(0, bm);
		}
	
		radioConfirmGroup = (RadioGroup)root.findViewById(R.id.radioConfirm);
		radioConfirmGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Position of the checked button in its group: 0 is 'no' and 1 is 'yes'; with
				// nothing checked the id is -1, no view is found, and the index -1 falls to
				// default.
				int pos = radioConfirmGroup.indexOfChild(root.findViewById(radioConfirmGroup.getCheckedRadioButtonId()));
				switch (pos) {
				case 0://for 'no' position
					// Clearing both fields makes validation and result building see no photo.
					imagePath1 = null;
					imageToString1 = null;
					
					imageViewList.get(0).setImageDrawable(null);
					imageViewList.get(0).setBackgroundResource(android.R.color.transparent);
					
					// A GONE button lets isValidateAllFields pass without a photo.
					btnImage.setVisibility(View.GONE);
					
					break;
				case 1://for 'yes' position
					btnImage.setVisibility(View.VISIBLE);
					break;
	
				default:
					break;
				}
			}
		});
		
		return root;
	}
	
	public void refreshResultData() {
		
		form = new Form();
		
		Map<String,Result> resultMap = new LinkedHashMap<String, Result>();
		
		// Each child is one question row laid out by position: child 0 holds the id at index 1 and
		// the score at index 5, child 1 the question text, and child 2 the radio group at index 0.
		int questionCount = questionLayout.getChildCount();
		for(int i=0; i< questionCount; i++) {
			LinearLayout layout = (LinearLayout) questionLayout.getChildAt(i);
			
			LinearLayout scoreAndQuesIdLayout = (LinearLayout) layout.getChildAt(0);
			TextView labelQuestionID = (TextView) scoreAndQuesIdLayout.getChildAt(1);
			TextView labelScore = (TextView) scoreAndQuesIdLayout.getChildAt(5);
			
			TextView labelQuestion = (TextView) layout.getChildAt(1);
			
			LinearLayout radioLayout = (LinearLayout) layout.getChildAt(2);
			RadioGroup radioConfirmGroup = (RadioGroup) radioLayout.getChildAt(0);
			int selectedID = radioConfirmGroup.getCheckedRadioButtonId();
			// The checked button is looked up from root by its id, and its text becomes the
			// answer.
			RadioButton radioButton = (RadioButton) root.findViewById(selectedID);
			
			int score = 0;
			try {
				// Text such as " 5 " parses to 5; text that is not a number leaves the score at 0.
				score = Integer.parseInt(labelScore.getText().toString().trim());
			} catch (NumberFormatException excep) {
				Log.i("numberFormat excep ", String.valueOf(score));
			}
			
			Result result = new Result();
			result.setQuestionID(labelQuestionID.getText().toString());
			result.setQuestionName(labelQuestion.getText().toString());
			result.setUserAnswer(radioButton.getText().toString().trim());
			result.setScore(score);
			
			// Only a "yes" answer, in any case, earns the row's score: "Yes" with score 5 gives 5,
			// and "No" gives 0.
			if(result.getUserAnswer().equalsIgnoreCase("yes"))
				result.setUserScore(score);
			else
				result.setUserScore(0);
			
				// The single photo belongs to the first row.
				if (i == 0) {
					result.setImagePath(imagePath1);
					result.setImageToString(imageToString1);
				}
			
			// Keyed by question id in row order; a repeated id replaces the earlier row.
			resultMap.put(result.getQuestionID(), result);
		}
		
		form.setFormName(labelFormName.getText().toString());
		form.setResultMap(resultMap);
		
		Utility.setFormMap(form);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnImage:
			captureImage(IMAGE_REQUEST_CODE);
			break;
		}
		
	}
	
	/*
	 * Capturing Camera Image will lauch camera app requrest image capture
	 */
	private void captureImage(int cod) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A new file URI is made for each capture and kept in the field so the result handler
		// knows where the image went.
		fileUri = Utility.getOutputMediaFileUri();
		Log.i("fileUri : ", String.valueOf(fileUri));

		// create a file to save the image
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file
															// name
		// start the image capture Intent
		startActivityForResult(intent, cod);
	}
	
	/**
	 * Preview Image View calling from UI Thread
	 * @param whichImageView imageview number in List
	 * @param bitmap Bitmap of Scaled Image
	 */
	public void previewCapturedImage(int whichImageView, Bitmap bitmap) {
		try {
			Log.i("whichImageView ", String.valueOf(whichImageView));
			// Only index 0 exists in imageViewList; the border marks a filled slot.
			imageViewList.get(whichImageView).setImageBitmap(bitmap);
			imageViewList.get(whichImageView).setBackgroundResource(R.drawable.image_border);

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decodes, rotates and saves the captured image in a background thread
	 * and records its path for the given image view
	 * @param whichImageView imageview number in List
	 * @return the processed bitmap
	 */
	private Bitmap convertImageToString(int whichImageView) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at one eighth of each side, e.g. 4000x3000 becomes 500x375, keeping memory low
		// on the background thread.
		options.inSampleSize = 8;
		Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
		// A file that does not decode leaves the slot without a photo.
		if (bitmap == null) {
			return null;
		}
		bitmap = rotateBitmap(fileUri.getPath(), bitmap);

		// Only slot 0 records its path and marker; other indexes just return the bitmap.
		if(whichImageView == 0) {
			imagePath1 = fileUri.getPath();
			imageToString1 = "infrastructure";
		}
		// Overwrites the camera file with the smaller, upright bitmap, so later decodes of
		// imagePath1 read that version.
		saveReducedSizeBitmap(bitmap);
		return bitmap;
	}
	
	private void saveReducedSizeBitmap(Bitmap bitmap) {
		try {
			// Scaled to its own width and height, then compressed as JPEG at quality 100.
			Bitmap smallImageBitmap = Bitmap.createScaledBitmap(bitmap,
					bitmap.getWidth(), bitmap.getHeight(), false);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			smallImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			// Replaces the original file's contents at the same path.
			FileOutputStream fo = new FileOutputStream(new File(
					fileUri.getPath()));
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}
		} catch (Exception e) {
			// A write failure is only logged; the caller still gets the bitmap for preview.
			e.printStackTrace();
		}
	}

	/**
	 * Method for rotating bitmap after capturing camera image
	 * @param imagePath String Path
	 * @param bitmap Bitmap image
	 * @return Rotated bitmap 
	 */
	private Bitmap rotateBitmap(String imagePath, Bitmap bitmap) {
		int orientation;
		// Stays 0 when EXIF cannot be read or the orientation is not one of the four handled
		// rotations.
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				degree = 0;
				break;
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
		// Filtered rotation about the origin; a 90 or 270 turn swaps the sides, e.g. 500x375
		// becomes 375x500.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The activity may be recreated while the camera is open; the result still needs its file.
		outState.putParcelable("fileUri", fileUri);
	}

	/**
	 * Handling the Action of Capture Image
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == IMAGE_REQUEST_CODE) {
			// Success always processes slot 0 off the main thread.
			if (resultCode == getActivity().RESULT_OK) {
				new ProcessCapturedImageTask().execute(new Integer[]{0});
			} else if (resultCode == getActivity().RESULT_CANCELED) {
				Toast.makeText(getActivity().getApplicationContext(),
						"User cancelled image capture", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						"Sorry! Failed to capture image", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	/**
	 * Shows a progress dialog, processes the captured file in the background, then dismisses the
	 * dialog and previews the bitmap.
	 */
	private class ProcessCapturedImageTask extends AsyncTask<Integer, Void, Bitmap> {
		
		/**
		 * Kept from doInBackground so onPostExecute previews the same slot.
		 */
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
			Bitmap bitmap = convertImageToString(whichImageView);
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
			// A fragment that left its activity meanwhile has no screen to show the photo on.
			if (getActivity() == null) {
				return;
			}
			progressDialog.dismiss();
			// onPostExecute already runs on the main thread, so runOnUiThread runs the preview at
			// once.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// A null result, from a file that did not decode, clears the slot's bitmap.
					previewCapturedImage(whichImageView, result);
				}
			});
		}
		
	}
	
	/**
	 * Validates the form: an answer must be selected, and when the image
	 * capture button is visible an image must have been captured
	 */
	public boolean isValidateAllFields() {

		// -1 means no answer has been checked.
		if (radioConfirmGroup.getCheckedRadioButtonId() == -1) {
			validateFlag = false;

		} else if (btnCaptureList.get(0).getVisibility() == 8) {
			validateFlag = true;
		} else if (btnCaptureList.get(0).getVisibility() == 0) {
			if (imagePath1 != null) {
				validateFlag = true;
			} else {
				validateFlag = false;
			}
		}
		return validateFlag;
	}

}
