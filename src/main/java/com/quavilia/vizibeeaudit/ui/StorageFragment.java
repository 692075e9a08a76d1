/*
 * Shows a storage audit page with three yes/no questions, a capture button and preview per
 * question, an audit-by choice with a TSI text field, an expiry choice and a picker-filled date.
 * Each capture button launches the camera into a file whose URI is kept in fileUri;
 * onActivityResult maps the request code to slot 0, 1 or 2 and starts ProcessCapturedImageTask,
 * which shrinks, rotates and rewrites that file, records its path for the slot and previews it.
 * The radio listeners, the task, isValidateAllFields and refreshResultData all share the per-slot
 * imagePath and imageToString fields. The caller is expected to run isValidateAllFields before
 * refreshResultData, which builds a Form from the question rows and passes it to
 * Utility.setFormMap.
 */
package com.quavilia.vizibeeaudit.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StorageFragment extends Fragment implements View.OnClickListener {
    private ViewGroup root;
    private RadioGroup radioConfirm, radioConfirm2, radioConfirm3, radioAudit, radioExpired;
    private ImageView imageFourth, imageFifth, imageSixth;
    private List<ImageView> imageViewList;
    private Button btnFourth, btnFifth, btnSixth, btnDate;
    private List<Button> btnCaptureList;
    private EditText editDate, editTSI;
    private TextView labelFormName;
    private LinearLayout questionLayout, dateLayout;
    private Form form;
    /**
     * Slot 0, 1 and 2 paths of the processed photo files; null means the slot has no photo. They
     * are set by convertImageToString, cleared when a question's answer hides its capture button,
     * and read by validation and refreshResultData.
     */
    private String imagePath1, imagePath2, imagePath3;
    /**
     * Per-slot fixed tags ("storage1" to "storage3") set with the path; they are labels, not image
     * data, and are copied into each Result.
     */
    private String imageToString1, imageToString2, imageToString3;
    /**
     * One URI is shared by all three slots, so only the most recent capture's file can be
     * processed; it is saved and restored across recreation.
     */
    private Uri fileUri; // file url to store the captured image
    private boolean validateFlag = false;
    private ProgressDialog progressDialog;
    /**
     * Text of the chosen audit-by button; stays null until radioAudit fires, and is then
     * concatenated into the third question's extra data.
     */
    private String auditBy;

    // Activity request codes (used for onActivityResult)
    public final static int FOURTH_IMAGE_REQUEST_CODE = 300;
    public final static int FIFTH_IMAGE_REQUEST_CODE = 400;
    public final static int SIXTH_IMAGE_REQUEST_CODE = 500;

    /**
     * Passed as the request code when the date dialog targets this fragment.
     */
    static final int DATE_PICKER_ID = 1111;


    /**
     * The context argument is not used; the fragment carries no arguments.
     */
    public static Fragment newInstance(Context context) {
        StorageFragment f = new StorageFragment();
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.storage, null);
        // Restores the pending capture URI so a camera result that arrives after recreation still
        // finds its file.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
        }

        labelFormName = (TextView) root.findViewById(R.id.labelTitle);
        questionLayout = (LinearLayout) root.findViewById(R.id.questionLayout);
        dateLayout = (LinearLayout) root.findViewById(R.id.dateLayout);

        imageViewList = new ArrayList<ImageView>();
        imageFourth = (ImageView) root.findViewById(R.id.imageFourth);
        imageFifth = (ImageView) root.findViewById(R.id.imageFifth);
        imageSixth = (ImageView) root.findViewById(R.id.imageSixth);

        imageViewList.add(imageFourth);
        imageViewList.add(imageFifth);
        imageViewList.add(imageSixth);

        editDate = (EditText) root.findViewById(R.id.editDate);

        // With no key listener the field can't be typed into, so the date only comes from the
        // picker.
        editDate.setKeyListener(null); // To off keyboard

        editTSI = (EditText) root.findViewById(R.id.editTSI);

        btnFourth = (Button) root.findViewById(R.id.btnFourth);
        btnFifth = (Button) root.findViewById(R.id.btnFifth);
        btnSixth = (Button) root.findViewById(R.id.btnSixth);

        btnDate = (Button) root.findViewById(R.id.btnDate);

        btnFourth.setOnClickListener(this);
        btnFifth.setOnClickListener(this);
        btnSixth.setOnClickListener(this);
        btnDate.setOnClickListener(this);

        btnCaptureList = new ArrayList<Button>();

        btnCaptureList.add(btnFourth);
        btnCaptureList.add(btnFifth);
        btnCaptureList.add(btnSixth);

        // The path fields outlive the view when the fragment instance is kept, so a rebuilt view
        // re-decodes and re-shows the photos already taken.
        if (imagePath1 != null)
            previewCapturedImage(0, BitmapFactory.decodeFile(imagePath1));

        if (imagePath2 != null)
            previewCapturedImage(1, BitmapFactory.decodeFile(imagePath2));

        if (imagePath3 != null)
            previewCapturedImage(2, BitmapFactory.decodeFile(imagePath3));


        radioConfirm = (RadioGroup) root.findViewById(R.id.radioConfirm);
        radioConfirm2 = (RadioGroup) root.findViewById(R.id.radioConfirm2);
        radioConfirm3 = (RadioGroup) root.findViewById(R.id.radioConfirm3);

        radioAudit = (RadioGroup) root.findViewById(R.id.radioAudit);
        radioExpired = (RadioGroup) root.findViewById(R.id.radioExpired);

        // Position 0 shows the TSI field, position 1 hides it and clears its text; validation
        // later requires TSI text only when the selected button reads "tsi".
        radioAudit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) root.findViewById(radioAudit.getCheckedRadioButtonId());

                int pos = radioAudit.indexOfChild(radioButton);

                auditBy = radioButton.getText().toString();

                switch (pos) {
                    case 0: {
                        editTSI.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 1: {
                        editTSI.setVisibility(View.GONE);
                        editTSI.setText("");
                        break;
                    }
                }
            }
        });

        // First question: option 0 drops any slot 0 photo and hides its capture button, option 1
        // shows the button, so a photo is required only for option 1.
        radioConfirm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) root.findViewById(radioConfirm.getCheckedRadioButtonId());

                int pos = radioConfirm.indexOfChild(radioButton);

                switch (pos) {
                    case 0: {
                        imagePath1 = null;
                        imageToString1 = null;
                        imageViewList.get(0).setImageDrawable(null);
                        imageViewList.get(0).setBackgroundResource(
                                android.R.color.transparent);

                        btnFourth.setVisibility(View.GONE);
                        break;
                    }
                    case 1: {
                        btnFourth.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        });

        radioConfirm2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) root.findViewById(radioConfirm2.getCheckedRadioButtonId());

                int pos = radioConfirm2.indexOfChild(radioButton);

                switch (pos) {
                    case 0: {
                        imagePath2 = null;
                        imageToString2 = null;
                        imageViewList.get(1).setImageDrawable(null);
                        imageViewList.get(1).setBackgroundResource(
                                android.R.color.transparent);

                        btnFifth.setVisibility(View.GONE);
                        break;
                    }
                    case 1: {
                        btnFifth.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        });

        // Third question is the reverse of the first two: option 0 shows the capture button,
        // option 1 clears slot 2 and hides it; the date row is made visible either way.
        radioConfirm3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = (RadioButton) root.findViewById(radioConfirm3.getCheckedRadioButtonId());

                int pos = radioConfirm3.indexOfChild(radioButton);

                switch (pos) {
                    case 0: {
                        btnSixth.setVisibility(View.VISIBLE);
                        dateLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 1: {
                        imagePath3 = null;
                        imageToString3 = null;
                        imageViewList.get(2).setImageDrawable(null);
                        imageViewList.get(2).setBackgroundResource(
                                android.R.color.transparent);

                        btnSixth.setVisibility(View.GONE);
                        dateLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        });

        return root;
    }


    /**
     * Function to Read user input values
     */
    public void refreshResultData() {
        // Reads every row of questionLayout by child position, so the layout must keep this shape:
        // row child 0 holds the ID at index 1 and score at index 5, child 1 is the question text,
        // and child 2 starts with the answer RadioGroup.
        form = new Form();
        Map<String, Result> resultMap = new LinkedHashMap<String, Result>();

        int questionCount = questionLayout.getChildCount();

        for (int i = 0; i < questionCount; i++) {
            LinearLayout layout = (LinearLayout) questionLayout.getChildAt(i);
            LinearLayout scoreAndQuesIdLayout = (LinearLayout) layout.getChildAt(0);

            TextView labelQuestionID = (TextView) scoreAndQuesIdLayout.getChildAt(1);
            TextView labelScore = (TextView) scoreAndQuesIdLayout.getChildAt(5);

            TextView labelQuestion = (TextView) layout.getChildAt(1);

            LinearLayout radioLayout = (LinearLayout) layout.getChildAt(2);

            RadioGroup radioConfirmGroup = (RadioGroup) radioLayout.getChildAt(0);
            int selectedID = radioConfirmGroup.getCheckedRadioButtonId();
            // Looked up from root by the checked ID, so each row must have an answer selected,
            // which isValidateAllFields checks first.
            RadioButton radioButton = (RadioButton) root.findViewById(selectedID);

            // A score label that isn't a whole number leaves the score at 0.
            int score = 0;
            try {
                score = Integer.parseInt(labelScore.getText().toString().trim());
            } catch (NumberFormatException e) {

            }

            Result result = new Result();
            result.setQuestionID(labelQuestionID.getText().toString());
            result.setQuestionName(labelQuestion.getText().toString());
            result.setUserAnswer(radioButton.getText().toString().trim());
            result.setScore(score);

            // The user earns the score only for a case-insensitive "yes": score 5 with "Yes" gives
            // 5, with "No" gives 0.
            if (result.getUserAnswer().equalsIgnoreCase("yes")) {
                result.setUserScore(score);
            } else {
                result.setUserScore(0);
            }

            // Rows 0, 1 and 2 take the photo of slots 0, 1 and 2; rows beyond the third get no
            // photo.
            if (i == 0) {
                result.setImagePath(imagePath1);
                result.setImageToString(imageToString1);
            } else if (i == 1) {
                result.setImagePath(imagePath2);
                result.setImageToString(imageToString2);
            } else if (i == 2) {
                result.setImagePath(imagePath3);
                result.setImageToString(imageToString3);

                RadioButton radioExpButton = (RadioButton) root.findViewById(radioExpired.getCheckedRadioButtonId());

                // Extra data is date~auditBy~TSI~expired answer; the date already ends in a space
                // from populateSetDate, and the TSI part is empty when the other audit option was
                // picked.
                result.setExtraData(editDate.getText().toString() + "~" + auditBy + "~" + editTSI.getText().toString() + "~" + radioExpButton.getText().toString());
            }

            // Keyed by question ID, so a repeated ID replaces the earlier row's result while
            // keeping the first insertion's position.
            resultMap.put(result.getQuestionID(), result);
        }

        form.setFormName(labelFormName.getText().toString());
        form.setResultMap(resultMap);

        // save form globally
        Utility.setFormMap(form);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDate: {
                DialogFragment newFragment = new SelectDateFragment();
                // Setting this fragment as target lets the dialog write the chosen date back into
                // editDate.
                newFragment.setTargetFragment(this, DATE_PICKER_ID);
                newFragment.show(getFragmentManager(), "DatePicker");
                break;
            }
            case R.id.btnFourth: {
                captureImage(FOURTH_IMAGE_REQUEST_CODE);
                break;
            }
            case R.id.btnFifth: {
                captureImage(FIFTH_IMAGE_REQUEST_CODE);
                break;
            }
            case R.id.btnSixth: {
                captureImage(SIXTH_IMAGE_REQUEST_CODE);
                break;
            }
        }
    }


    /**
     * Capturing Camera Image will launch camera app request image capture
     */
    private void captureImage(int request_code) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Each capture gets a fresh output URI and overwrites fileUri, so starting another capture
        // before the first returns redirects processing to the newer file.
        fileUri = Utility.getOutputMediaFileUri();
        Log.i("fileUri : ", String.valueOf(fileUri));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // start the image capture Intent
        startActivityForResult(intent, request_code);
    }


    /**
     * Display image from a path to ImageView
     */
    public void previewCapturedImage(int whichImageView, Bitmap bitmap) {
        // The NullPointerException catch only logs, so a call before the views exist leaves
        // nothing shown; a null bitmap clears the image but still draws the border.
        try {
            Log.i("whichImageView ", String.valueOf(whichImageView));
            imageViewList.get(whichImageView).setImageBitmap(bitmap);
            imageViewList.get(whichImageView).setBackgroundResource(R.drawable.image_border);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /*
     * Decode, rotate and save the captured image, remembering its path
     */
    private Bitmap convertImageToString(int whichImageView) {
        // bitmap factory
        BitmapFactory.Options options = new BitmapFactory.Options();

        // down sizing image as it throws OutOfMemory Exception for large
        // images
        options.inSampleSize = 8;

        // Returning null here leaves the slot's path and tag unchanged, so the slot keeps any
        // earlier photo or stays empty.
        Bitmap bitmap = BitmapFactory.decodeFile(fileUri.getPath(), options);
        // A file that does not decode leaves the slot without a photo.
        if (bitmap == null) {
            return null;
        }

        // rotate image, if required. some phones gives -90 degrees rotated
        bitmap = rotateBitmap(fileUri.getPath(), bitmap);

        // The path is recorded only after a successful decode, which is what validation treats as
        // a taken photo.
        if (whichImageView == 0) {
            imagePath1 = fileUri.getPath();
            imageToString1 = "storage1";
        } else if (whichImageView == 1) {
            imagePath2 = fileUri.getPath();
            imageToString2 = "storage2";
        } else if (whichImageView == 2) {
            imagePath3 = fileUri.getPath();
            imageToString3 = "storage3";
        }

        // Overwrites the camera's full-size file with the rotated, downsampled JPEG, so later
        // decodes of the stored path read the small version.
        saveReducedSizeBitmap(bitmap);

        return bitmap;
    }


    /**
     * Save reduced size of bitmap image
     */
    private void saveReducedSizeBitmap(Bitmap bitmap) {
        try {
            // Scaling to the bitmap's own width and height keeps its size; the reduction comes
            // from the sampling during decode, and JPEG quality is 100.
            Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap,
                    (bitmap.getWidth()),
                    (bitmap.getHeight()), false);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            FileOutputStream fo;
            fo = new FileOutputStream(new File(fileUri.getPath()));
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (Exception e) {
            // Failures are only printed; the caller still gets the in-memory bitmap and the path
            // stays recorded.
            e.printStackTrace();
        }
    }


    /**
     * Rotating bitmap according to its Exif orientation
     */
    private Bitmap rotateBitmap(String photoPath, Bitmap bitmap) {
        // Orientations other than the three rotations, including mirrored ones or an unreadable
        // EXIF block, leave the angle at 0.
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(photoPath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
            Log.v("Exif orientation: ", "" + orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // The matrix rotates the whole bitmap, so width and height swap for 90 and 270: a 500x375
        // image tagged ROTATE_90 comes back 375x500.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The superclass saves its state first, then the pending URI is added under "fileUri", the
        // key onCreateView reads back.
        super.onSaveInstanceState(outState);
        // The activity may be recreated while the camera is open; the result still needs its file.
        outState.putParcelable("fileUri", fileUri);
    }

    /**
     * Receiving activity result method will be called after closing the camera
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // if the result is capturing Image
        if (requestCode == FOURTH_IMAGE_REQUEST_CODE) {
            // Only RESULT_OK starts processing; result code 0 is Activity.RESULT_CANCELED and gets
            // a cancel message, any other code a failure message.
            if (resultCode == Activity.RESULT_OK) {
                new ProcessCapturedImageTask().execute(0);
            } else if (resultCode == 0) {
                // user cancelled Image capture
                Toast.makeText(getActivity().getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();
            } else {
                // failed to capture image
                Toast.makeText(getActivity().getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == FIFTH_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                new ProcessCapturedImageTask().execute(1);
            } else if (resultCode == 0) {
                // user cancelled Image capture
                Toast.makeText(getActivity().getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();
            } else {
                // failed to capture image
                Toast.makeText(getActivity().getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == SIXTH_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                new ProcessCapturedImageTask().execute(2);
            } else if (resultCode == 0) {
                // user cancelled Image capture
                Toast.makeText(getActivity().getApplicationContext(), "User cancelled image capture", Toast.LENGTH_SHORT).show();
            } else {
                // failed to capture image
                Toast.makeText(getActivity().getApplicationContext(), "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Background Async Task to process the captured image
     */
    private class ProcessCapturedImageTask extends AsyncTask<Integer, Void, Bitmap> {

        /**
         * Set in doInBackground and read in onPostExecute so the preview goes to the same slot
         * that was processed.
         */
        int whichImageView;

        @Override
        protected void onPreExecute() {
            // The dialog lives in a fragment field, so a second task started before the first ends
            // replaces the reference the first one dismisses.
            progressDialog = new ProgressDialog(getActivity());

            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(final Integer... params) {
            whichImageView = params[0];
            // Decoding, rotating and rewriting run off the UI thread, and convertImageToString
            // sets the slot's path and tag from there.
            final Bitmap bitmap = convertImageToString(whichImageView);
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

            // onPostExecute already runs on the UI thread, so runOnUiThread runs the preview
            // immediately.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    previewCapturedImage(whichImageView, result);
                }
            });

        }
    }


    /**
     * Function to Validate user input values
     */
    public boolean isValidateAllFields() {
        // getCheckedRadioButtonId returns -1 when nothing in the group is selected.
        int selectedID = radioConfirm.getCheckedRadioButtonId();
        int selectedID2 = radioConfirm2.getCheckedRadioButtonId();
        int selectedID3 = radioConfirm3.getCheckedRadioButtonId();

        int selectedID4 = radioAudit.getCheckedRadioButtonId();

        int selectedID5 = radioExpired.getCheckedRadioButtonId();

        // Looked up before the selection check, but read only once validateFlag is true, which
        // requires an audit choice.
        RadioButton radioButton = (RadioButton) root.findViewById(radioAudit.getCheckedRadioButtonId());

        if (selectedID != -1 && selectedID2 != -1 && selectedID3 != -1 && selectedID4 != -1 && selectedID5 != -1) {
            // With every capture button hidden no photo is needed and only the date and TSI checks
            // below remain.
            if (btnCaptureList.get(0).getVisibility() == View.GONE && btnCaptureList.get(1).getVisibility() == View.GONE && btnCaptureList.get(2).getVisibility() == View.GONE) {
                validateFlag = true;
            } else {
                // Each visible slot needs its photo; one missing photo fails the form.
                validateFlag = true;
                if (btnCaptureList.get(0).getVisibility() == View.VISIBLE) {
                    if (imagePath1 == null) {
                        validateFlag = false;
                    }
                }
                if (btnCaptureList.get(1).getVisibility() == View.VISIBLE) {
                    if (imagePath2 == null) {
                        validateFlag = false;
                    }
                }
                if (btnCaptureList.get(2).getVisibility() == View.VISIBLE) {
                    if (imagePath3 == null) {
                        validateFlag = false;
                    }
                }

                // When all three buttons are visible the result equals all three paths being
                // non-null, the same outcome the three checks above give.
                if (btnCaptureList.get(0).getVisibility() == View.VISIBLE && btnCaptureList.get(1).getVisibility() == View.VISIBLE && btnCaptureList.get(2).getVisibility() == View.VISIBLE) {
                    if (imagePath1 != null && imagePath2 != null && imagePath3 != null) {
                        validateFlag = true;
                    } else {
                        validateFlag = false;
                    }
                }
            }
        } else {
            validateFlag = false;
        }

        if (validateFlag) {
            // A missing date fails the form; then, if the audit choice reads "tsi" ignoring case
            // and spaces, an empty TSI field fails it too.
            if (editDate.getText().toString().isEmpty()) {
                validateFlag = false;

            } else {
                if (radioButton.getText().toString().trim().equalsIgnoreCase("tsi")) {
                    if (editTSI.getText().toString().trim().isEmpty()) {
                        validateFlag = false;
                    } else {
                        validateFlag = true;
                    }
                }
            }
        }

        return validateFlag;
    }


    /**
     * DataPicker dialog for select date
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The current date seeds the picker and is the upper bound enforced in onDateChanged.
            int yy = c.get(Calendar.YEAR);
            int mm = c.get(Calendar.MONTH);
            int dd = c.get(Calendar.DAY_OF_MONTH);

            final int yy2 = yy;
            final int mm2 = mm;
            final int dd2 = dd;

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), this, yy, mm, dd) {

                // Any date after today is reset to today: with today at month index 5, day 10,
                // choosing month 6 of the same year, or month 5 day 11, snaps back, while a later
                // year always does.
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    // Disable Future Dates
                    if (year > yy2) {
                        view.updateDate(yy2, mm2, dd2);
                    }
                    if (monthOfYear > mm2 && year == yy2) {
                        view.updateDate(yy2, mm2, dd2);
                    }
                    if (dayOfMonth > dd2 && year == yy2 && monthOfYear == mm2) {
                        view.updateDate(yy2, mm2, dd2);
                    }
                }
            };

            // block focus on the picker's child views
            dateDialog.getDatePicker().setDescendantFocusability(
                    DatePicker.FOCUS_BLOCK_DESCENDANTS);

            return dateDialog;
        }


        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            // The picker's month is zero-based, so 1 is added before formatting.
            populateSetDate(yy, mm + 1, dd);
        }

        /**
         * Produces day-month-year without zero padding and with a trailing space, e.g. day 7 and
         * month index 2 give "7-3-<year> ".
         */
        public void populateSetDate(int year, int month, int day) {
            // Produces day-month-year without zero padding and with a trailing space, e.g. day 7
            // and month index 2 give "7-3-<year> ".
            // The storage page is the picker's target, so the date reaches it after a recreation too.
            ((StorageFragment) getTargetFragment()).editDate.setText(day + "-" + month + "-" + year + " ");
        }
    }
}
