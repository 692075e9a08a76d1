/*
 * Runs the dairy step of an audit: a yes/no question whose "yes" reveals a follow-up, scored and
 * submitted together with every other form the app has collected. On submit, isValidateAllFields
 * must pass before refreshResultData reads the answers into a Form and hands it to
 * Utility.setFormMap. generateJsonObject then reads every form back from Utility.getFormMap,
 * builds the JSON payload and sums the scores shown in the confirmation dialog. Confirming stores
 * the JSON through VizibeeDBService and uploads the newest stored row, plus any collected images,
 * with PostDataTask. A reply of "valid" deletes that row and the images; any other reply offers a
 * retry.
 */
package com.quavilia.vizibeeaudit.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilia.vizibeeaudit.R;
import com.quavilia.vizibeeaudit.db.VizibeeDBService;
import com.quavilia.vizibeeaudit.model.AuditData;
import com.quavilia.vizibeeaudit.model.Form;
import com.quavilia.vizibeeaudit.model.Result;
import com.quavilia.vizibeeaudit.util.AndroidMultiPartEntity;
import com.quavilia.vizibeeaudit.util.NetworkUtil;
import com.quavilia.vizibeeaudit.util.Utility;
import com.quavilia.vizibeeaudit.util.ViziBeeAudit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DairyProductsFragment extends Fragment {
	
	private TextView labelFormName;
	private LinearLayout questionLayout;
	private LinearLayout childQuestion;
	/**
	 * radioConfirm is the main yes/no question and radioConfirm2 the follow-up inside
	 * childQuestion, which is shown only after the main question is answered "yes".
	 */
	private RadioGroup radioConfirm,radioConfirm2;
	
	private boolean validateFlag = false;
	
	private Form form;
	private ViewGroup root;
	
	private VizibeeDBService vizibeeService; 
	private AuditData auditData ;
	
	//http
	long totalSize = 0;
	/**
	 * Maps each result's image key to its file path. generateJsonObject fills it, uploadFile sends
	 * each file as a part under its key, and Utility.deleteSpecificOutputMediaFiles receives it
	 * after a successful upload.
	 */
	private Map<String,String> imagePathMap = new HashMap<String,String>();
	private ProgressBar progressBar;
	private TextView txtPercentage;
	
	/**
	 * totalScore and totalUserScore cover every form in the shared form map, while dairyScore and
	 * dairyUserScore cover only this page's question, so the dialog can show the remaining
	 * checklist by subtraction.
	 */
	private int totalScore;
	private int totalUserScore;
	private int dairyScore;
	private int dairyUserScore;
	ViziBeeAudit vizibee;
	/**
	 * Set to true when the user confirms submission and to false when they decline.
	 */
	public boolean isAuditDataAvailable=false;
	
	/**
	 * The context argument is not used; a plain new instance is returned.
	 */
	public static Fragment newInstance(Context context) {
		DairyProductsFragment fragment = new DairyProductsFragment();
		return fragment;
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, 	ViewGroup container, Bundle savedInstanceState) {
		
		root = (ViewGroup)inflater.inflate(R.layout.dairy_products, null);
		labelFormName = (TextView)root.findViewById(R.id.labelTitle);
		questionLayout = (LinearLayout)root.findViewById(R.id.questionLayout);
		childQuestion = (LinearLayout)root.findViewById(R.id.childQuestion);
		
		progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
		txtPercentage = (TextView) root.findViewById(R.id.txtPercentage);
		
		final Button btnSubmit = (Button)root.findViewById(R.id.btn_submit);
		
		vizibeeService = new VizibeeDBService();
		
		radioConfirm = (RadioGroup)root.findViewById(R.id.radioConfirm);
		radioConfirm2 = (RadioGroup)root.findViewById(R.id.radioConfirm2);
		radioConfirm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Uses the checked button's position in the group rather than its id: position 0
				// shows the follow-up and position 1 hides it. Any other position, such as -1 when
				// the group is cleared, leaves the visibility unchanged.
				int pos = radioConfirm.indexOfChild(root.findViewById(radioConfirm.getCheckedRadioButtonId()));
				switch (pos) {
				case 0:
					childQuestion.setVisibility(View.VISIBLE);
					break;
				case 1:
					childQuestion.setVisibility(View.GONE);
					break;
				}
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Validation has to come first because refreshResultData dereferences the checked
				// buttons, which do not exist when nothing is selected.
				if(isValidateAllFields()){
					refreshResultData();
					String jsonString = generateJsonObject();
					// The button stays disabled while the confirmation dialog is open, which
					// blocks a second submit; only the dialog's "No" button enables it again.
					btnSubmit.setEnabled(false);
					showConfirmDialog(jsonString,btnSubmit);
				}else{
					Toast.makeText(getActivity(), "Please Complete the form", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The application object supplies the user name, distributor code and town that
		// generateJsonObject writes into the payload.
		vizibee= (ViziBeeAudit)getActivity().getApplicationContext();
		return root;
	}
	

/**
 * Builds a fresh Form from the rows in questionLayout and hands it to Utility.setFormMap; it also
 * sets dairyScore and dairyUserScore for the dialog. If questionLayout has no children, no form is
 * handed over.
 */
public void refreshResultData() {
		
		form = new Form();
		Map<String,Result> resultMap = new LinkedHashMap<String,Result>();
		int questionCount =  questionLayout.getChildCount() ;
		
		for(int i=0 ; i < questionCount ; i++){
			// Only the first row is read. The form name, result map and setFormMap call run once
			// per row, always with the same single result.
			if(i == 0){
				LinearLayout layout = (LinearLayout)questionLayout.getChildAt(i);
				// Expects this row layout: child 0 is a layout whose child 1 is the question id
				// and child 5 the score; child 1 is the question text; child 2 holds the radio
				// group at index 0.
				LinearLayout scoreAndQuesIdLayout = (LinearLayout)layout.getChildAt(0);
				TextView labelQuestionID = (TextView) scoreAndQuesIdLayout.getChildAt(1);
				TextView labelScore = (TextView) scoreAndQuesIdLayout.getChildAt(5);
				
				TextView labelQuestion = (TextView)layout.getChildAt(1);
				LinearLayout radioLayout = (LinearLayout)layout.getChildAt(2);
				RadioGroup radioConfirmGroup = (RadioGroup)radioLayout.getChildAt(0);
				int selectedID = radioConfirmGroup.getCheckedRadioButtonId();
				RadioButton  radioButton = (RadioButton)root.findViewById(selectedID);
				
				int score = 0;
				try{
					// Score text that is not an integer leaves the score at 0.
					score = Integer.parseInt(labelScore.getText().toString().trim());
				}catch(NumberFormatException ex){
				}
				
				Result result = new Result();
				result.setQuestionID(labelQuestionID.getText().toString());
				result.setQuestionName(labelQuestion.getText().toString());
				result.setUserAnswer(radioButton.getText().toString().trim());
				result.setScore(score);
				dairyScore=score;
				// Points are awarded only when both answers are "yes". For example, with score
				// "10": yes/yes gives a user score of 10, and yes/no gives 0 with extraData set to
				// the follow-up text, then "~", then "No".
				if(result.getUserAnswer().equalsIgnoreCase("yes")){
					TextView txtView = (TextView)childQuestion.getChildAt(0); 
					RadioButton radioBtn  = (RadioButton)root.findViewById(radioConfirm2.getCheckedRadioButtonId());
					if(radioBtn.getText().toString().trim().equalsIgnoreCase("yes")){
						result.setUserScore(score);
						dairyUserScore=score;
					}else{
						result.setUserScore(0);
						dairyUserScore=0;	
					}
					result.setExtraData(txtView.getText().toString()+"~"+	radioBtn.getText().toString());
				}else{
					result.setUserScore(0); //else part value is 0
					dairyUserScore=0;
				}
				resultMap.put(result.getQuestionID(), result);
			}
			
			form.setFormName(labelFormName.getText().toString());
			form.setResultMap(resultMap);
			Utility.setFormMap(form);
		}
	}
	
	
	/**
	 * Serializes every form in the shared map into a "global" array, adds user, distributor, town
	 * and date, and recomputes totalScore and totalUserScore from scratch. Any exception is
	 * swallowed, so whatever was built up to that point is returned.
	 */
	private String generateJsonObject() {
		
		List<JSONObject> items=new ArrayList<JSONObject>();
		JSONObject globalObj = new JSONObject();
		Map<String, Form> formMap = Utility.getFormMap();

		Log.i("Form_Map_Count : ",String.valueOf(formMap.size()));
		
		totalUserScore = 0;
		totalScore = 0;
		
		try {
			Iterator<Map.Entry<String, Form>> entries = formMap.entrySet().iterator();
			while (entries.hasNext()) {
			    Form form = entries.next().getValue();
			    JSONObject formObj = new JSONObject();
			    JSONArray resultArray = new JSONArray();
			    
			    formObj.put("formName", form.getFormName());
			    Log.i("Form Name : ",String.valueOf(form.getFormName()));
			    
			    Iterator<Map.Entry<String, Result>> resultEntries = form.getResultMap().entrySet().iterator();
			    while (resultEntries.hasNext()) {
				    Result result = resultEntries.next().getValue();
				    
				    JSONObject resultObj = new JSONObject();
				    resultObj.put("questionID", String.valueOf(result.getQuestionID()));
				    resultObj.put("questionName", String.valueOf(result.getQuestionName()));
				    resultObj.put("userAnswer", String.valueOf(result.getUserAnswer()));
				    // The "score" field carries the points the user earned, not the maximum; the
				    // maximum only feeds totalScore.
				    resultObj.put("score", String.valueOf(result.getUserScore()));
				    totalUserScore += result.getUserScore();
				    totalScore += result.getScore();
				    resultObj.put("imageToString", String.valueOf(result.getImageToString()));
				    resultObj.put("imagePath", String.valueOf(result.getImagePath()));
				    resultObj.put("extraData", String.valueOf(result.getExtraData()));
			    
				    // Only results with an image key are queued for upload, so results without
				    // images add no file parts.
				    if(result.getImageToString() !=null){
				    	imagePathMap.put(result.getImageToString(),result.getImagePath());
				    }
				    
			    	resultArray.put(resultObj);
			    	
					Log.i("question ID : ",String.valueOf(result.getQuestionID()));
					Log.i("question Name : ",String.valueOf(result.getQuestionName()));
					Log.i("User answer : ",String.valueOf(result.getUserAnswer()));
					Log.i("Score : ",String.valueOf(result.getUserScore()));
					Log.i("imageToString : ",String.valueOf(result.getImageToString()));
					Log.i("imagePath : ",String.valueOf(result.getImagePath()));	
					Log.i("extraData : ",String.valueOf(result.getExtraData()));
				}
			    
		    formObj.put("result", resultArray);
		    items.add(formObj);
			}
			globalObj.put("global", new JSONArray(items));
			globalObj.put("user", vizibee.getUserName());
			globalObj.put("distributor", vizibee.getDistributorCode());
			globalObj.put("town", vizibee.getTown());
			globalObj.put("date", Utility.getCurrentDate());
		}catch(Exception ex){
			
		}
		
		return globalObj.toString();
	}

	/**
	 * Finishes the hosting activity so that back navigation does not return to this form.
	 */
	private void moveToAuditCompletion() {
		Intent intent =new Intent(getActivity(),AuditCompletionActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		getActivity().finish();
	}
	
	
	private void showConfirmDialog(final String jsonString, final Button btnSubmit) {

		new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false)
				.setTitle("Audit Score")
				.setMessage("9 Point CheckList - " + (totalUserScore-dairyUserScore) +"/"+(totalScore-dairyScore)+"\n" +
						"Dairy Audit - " + dairyUserScore +"/"+ dairyScore+"\n" +
						"Are you sure want to submit?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The JSON is stored locally before the upload, because
								// postDataToServer sends the newest stored row rather than this
								// string; if the upload fails, the data stays on the device.
								vizibeeService.add(getActivity(), jsonString);
								postDataToServer();
								isAuditDataAvailable=true;
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								btnSubmit.setEnabled(true);
								isAuditDataAvailable=false;
							}
						}).show();

	}
	
	
	private void showRetryDialog() {

		new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false)
				.setTitle("Error Occurred")
				.setMessage("Failed to upload ?")
				.setPositiveButton("Retry",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Retry sends the newest stored row again. "Try Later" leaves that
								// row in the database and moves on to the completion screen.
								postDataToServer();
							}
				}).setNegativeButton("Try Later",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								moveToAuditCompletion();
							}
				}).show();

	}
	
	
	private void postDataToServer() {
		int status = NetworkUtil.getConnectivityStatus(getActivity());
		// A positive status from NetworkUtil starts the upload. Any other status skips it and goes
		// straight to completion, with the data kept locally.
		if (status > 0) {
			new PostDataTask().execute(getLastAuditDataFromDB());
		} else {
			Toast.makeText(getActivity(),"Internet connection Not Available, But saved in local device",Toast.LENGTH_LONG).show();
			moveToAuditCompletion();
		}
	}
	
	/**
	 * Walks the whole list so that auditData ends up holding its last element; onPostExecute later
	 * deletes the database row by that object's id. At least one stored row is needed, and the
	 * confirmation path adds one first.
	 */
	private String getLastAuditDataFromDB(){
		List<AuditData> objList = vizibeeService.getAll(getActivity());
		for(int i =0 ; i < objList.size() ; i++){
			auditData = objList.get(i);
		}
		return auditData.getAuditData();
	}
	
	public boolean isValidateAllFields() {
		int selectedID = radioConfirm.getCheckedRadioButtonId();
		int selectedID2 = radioConfirm2.getCheckedRadioButtonId();
		
		// The lookup runs even when nothing is checked, but the button is used only after
		// selectedID has been checked against -1.
		RadioButton radioButton = (RadioButton)root.findViewById(radioConfirm.getCheckedRadioButtonId());
				
		// No main answer means invalid. "Yes" requires a follow-up answer. Any other main answer
		// is valid on its own.
		if(selectedID ==-1){
			validateFlag = false;
		
		}else if(radioButton.getText().toString().trim().equalsIgnoreCase("yes")){
			if(selectedID2 !=-1){
				validateFlag = true;	
			}else{
				validateFlag = false;
			}
		}else{
			validateFlag = true;
		}
		
		return validateFlag;
	}

	
	private class PostDataTask extends AsyncTask<String, Integer, String> {

		String title = "";

		@Override
		protected void onPreExecute() {
			progressBar.setProgress(0);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress[0]);
			txtPercentage.setText(progress[0] + "%");
		}

		@Override
		protected String doInBackground(String... params) {
			Log.e("PostDataTask : ", "doInBackground");

			String jsonStr =  uploadFile(params[0]);

			if (jsonStr != null) {
				Log.e("PostDataTask Status: ", jsonStr);
			} else {
				Log.e("PostDataTask Status: ", "Not Yet Received");
			}
			return jsonStr;
		}

		/**
		 * Sends one multipart POST: one file part for each queued image with a non-empty path,
		 * plus the JSON under "forms". It returns the response body on HTTP 200; otherwise it
		 * returns an error description, which onPostExecute treats as a failure.
		 */
		@SuppressWarnings("deprecation")
		private String uploadFile(String jsonString) {
			String responseString = null;
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://audit-upload.example/post_answers.php");
		 
			try {
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
						new AndroidMultiPartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Converts bytes sent into a percentage of totalSize; for example,
								// 500 of 2000 bytes publishes 25.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				Iterator<Map.Entry<String, String>> entries = imagePathMap.entrySet().iterator();
				while (entries.hasNext()) {
					Map.Entry<String, String> thisEntry = entries.next();
					String filePath = thisEntry.getValue();
					String imageKey = thisEntry.getKey();
					
					if (filePath != null && !filePath.isEmpty()) {
						File sourceFile = new File(filePath);
						// Adding file data to http body
						entity.addPart(imageKey, new FileBody(sourceFile) );
					}
				}
				
				entity.addPart("forms",new StringBody(jsonString, Charset.forName("UTF-8")));
				// totalSize must be set before execute, because the progress listener divides by
				// it while the body is written.
				totalSize = entity.getContentLength();
				httppost.setEntity(entity);

				// Making server call
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity r_entity = response.getEntity();

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					// Server response
					responseString = EntityUtils.toString(r_entity);
				} else {
					responseString = "Error occurred! Http Status Code: "
							+ statusCode;
				}

			} catch (ClientProtocolException e) {
				responseString = e.toString();
			} catch (IOException e) {
				responseString = e.toString();
			}
			// Shutting down the connection manager releases this client's connections; each upload
			// creates a new client.
			httpclient.getConnectionManager().shutdown();

			return responseString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			
			Log.e("PostDataTask PostExecute : ", result);
			// A page that left its activity meanwhile, e.g. on rotation, has no screen to answer on.
			if (getActivity() == null) {
				return;
			}
				getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Only the trimmed reply "valid", in any letter case, counts as success.
					if (result.trim().equalsIgnoreCase("valid")) {

						// After success, the uploaded row is removed by the id stored in
						// getLastAuditDataFromDB, so it is not uploaded again.
						vizibeeService.delete(getActivity(),auditData.getId());
						Utility.deleteSpecificOutputMediaFiles(imagePathMap);
						moveToAuditCompletion();

					} else {
						// The progress display is reset so that a retry starts from zero.
						progressBar.setProgress(0);
						txtPercentage.setText("");
						showRetryDialog();
						Toast.makeText(getActivity(), "Failed to upload",Toast.LENGTH_LONG).show();
					}
				}
			  });
		   }
		}
	}
