/*
 * Lets the user pick a town and then one of that town's distributors, stores both on the
 * application object and opens the main screen, while first sending any audit records queued in
 * the local database to the server. The town-to-distributor map arrives as an intent extra or,
 * when the activity starts without extras, is read back from Utility where an earlier launch saved
 * it. Uploads run one record at a time: setNextAuditData takes the first stored record,
 * getImagePathMap collects its image files, and PostDataTask posts them. A "valid" reply deletes
 * the record and loops back to setNextAuditData. The isAuditDataAvailable flag, shared by these
 * steps, blocks the submit and back buttons while a record is being uploaded or a retry choice is
 * pending.
 */
package com.quavilia.vizibeeaudit.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilia.vizibeeaudit.R;
import com.quavilia.vizibeeaudit.db.VizibeeDBService;
import com.quavilia.vizibeeaudit.json.JsonParser;
import com.quavilia.vizibeeaudit.model.AuditData;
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
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDistributor extends Activity {

	private Spinner spinnerTown, spinnerDistributor;
	private Button btnSubmit;
	private List<String> townList;
	/**
	 * Maps each town name to a map from distributor name to distributor code; its key set fills
	 * the town spinner.
	 */
	private HashMap<String, Map<String, String>> dataMap;
	private ViziBeeAudit globalObj;
	private VizibeeDBService vizibeeService;
	private AuditData auditData;
	private List<AuditData> objList;
	private int auditDataCount;
	private ProgressBar progressBar;
	private TextView txtPercentage, txtHowMany;
	/**
	 * Maps multipart part names to local image paths for the record being uploaded;
	 * getImagePathMap rebuilds it before each PostDataTask runs.
	 */
	private Map<String, String> imagePathMap;
	private ProgressDialog progressDialog;
	/**
	 * Byte length of the multipart body, set just before the request is sent so the progress
	 * callback can turn transferred bytes into a percentage.
	 */
	long totalSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_distributor);

		vizibeeService = new VizibeeDBService();
		// When records exist, this also fills objList from the database as a side effect.
		auditDataCount = getAuditDataCount();

		Intent intent = getIntent();

		// Extras mean the map came with the launch, so it is saved to Utility for a later launch
		// without extras. Town order follows the HashMap key set, which is not sorted.
		if (intent.getExtras() != null) {
			dataMap = (HashMap<String, Map<String, String>>) intent.getSerializableExtra("dataMap");
			townList = new ArrayList<String>(dataMap.keySet());

			Utility.setDataMap(dataMap);
			Utility.setTownList(townList);
		} else {
			dataMap = Utility.getDataMap();
			townList = Utility.getTownList();
		}

		globalObj = ((ViziBeeAudit) getApplicationContext());

		spinnerTown = (Spinner) findViewById(R.id.spinnerTown);
		spinnerDistributor = (Spinner) findViewById(R.id.spinnerDistributor);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		txtPercentage = (TextView) findViewById(R.id.txtPercentage);
		txtHowMany = (TextView) findViewById(R.id.txtHowMany);

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, townList);

		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinnerTown.setAdapter(dataAdapter);

		spinnerTown.setOnItemSelectedListener(new CustomOnItemSelectedListener());

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While a record is being uploaded or the retry dialog is open, the user stays on
				// this screen.
				if (isAuditDataAvailable) {
					Toast.makeText(SelectDistributor.this, "Please wait while uploading data...", Toast.LENGTH_LONG)
							.show();
				} else {
					globalObj.setTown(spinnerTown.getSelectedItem().toString());
					// The code is found by town and then by distributor name: with town T and
					// distributor D it is dataMap.get(T).get(D).
					Map<String, String> m = dataMap.get(spinnerTown.getSelectedItem().toString());
					String distId = m.get(spinnerDistributor.getSelectedItem().toString());
					globalObj.setDistributorCode(distId);

					Intent intent = new Intent(SelectDistributor.this, MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
					finish();
				}
			}
		});

		// A positive connectivity status counts as online; offline, queued records stay in the
		// database until a later start of this screen.
		if (NetworkUtil.getConnectivityStatus(SelectDistributor.this) > 0) {
			// Upload any pending audit data.
			setNextAuditData();
		}
	}

	public void onInfoClick(View view) {
		new InfoScreen(SelectDistributor.this);
	}

	/**
	 * True from the moment a record is picked for upload until the queue is empty or the user
	 * chooses Try Later.
	 */
	private boolean isAuditDataAvailable = false;

	/**
	 * Handles one record per call: if the table has rows it uploads the first, otherwise it ends
	 * the upload cycle. It runs from onCreate, from Retry and after each successful delete, so
	 * records go out one request at a time.
	 */
	private void setNextAuditData() {
		boolean isObjExist = vizibeeService.isExists(SelectDistributor.this);
		if (isObjExist) {
			isAuditDataAvailable = true;
			objList = vizibeeService.getAll(SelectDistributor.this);
			// Always the first row; after a successful upload that row is deleted, so the next
			// call gets the following record.
			auditData = objList.get(0);

			txtHowMany.setText("Uploading data...");
			getImagePathMap(auditData.getAuditData());
			new PostDataTask().execute(auditData.getAuditData());
		} else {
			// The label shows whether an upload ran in this cycle: success is reported only then,
			// and a start with nothing queued just clears the label.
			if (txtHowMany.getText().toString().equalsIgnoreCase("Uploading data...")) {
				txtHowMany.setText("Uploaded Successfully");
				txtPercentage.setText("");
				progressBar.setProgress(0);
			} else {
				txtHowMany.setText("");
			}

			isAuditDataAvailable = false;
			// Runs only once no records remain, after every queued record has been accepted.
			Utility.deleteOutputMediaFiles();
		}
	}

	/**
	 * Returns the number of rows getAll yields, or 0 when isExists reports an empty table.
	 */
	private int getAuditDataCount() {
		int objCount = 0;
		boolean isObjExist = vizibeeService.isExists(SelectDistributor.this);
		if (isObjExist) {
			objList = vizibeeService.getAll(SelectDistributor.this);
			objCount = objList.size();
		}

		return objCount;
	}

	/**
	 * Walks global[i].result[j] in the record's JSON and keeps each entry whose imageToString is
	 * not the text "null", keyed by that name with imagePath as the value. A repeated name keeps
	 * the last path seen. A missing key throws JSONException, which is only printed, so the map
	 * keeps whatever entries were collected before it.
	 */
	private void getImagePathMap(String objStr) {
		imagePathMap = new HashMap<String, String>();
		try {
			JSONObject objJSON = new JSONObject(objStr);
			JSONArray globalArray = (JSONArray) objJSON.get("global");
			for (int i = 0; i < globalArray.length(); i++) {
				JSONObject obj = (JSONObject) globalArray.get(i);
				JSONArray resultArray = (JSONArray) obj.get("result");
				for (int j = 0; j < resultArray.length(); j++) {
					JSONObject objRslt = (JSONObject) resultArray.get(j);
					String imageToString = (String) objRslt.get("imageToString");
					String imagePathStr = (String) objRslt.get("imagePath");

					if (!imageToString.equalsIgnoreCase("null")) {
						imagePathMap.put(imageToString, imagePathStr);
						Log.i("getImagePathMap ", imagePathMap.get(imageToString));
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shown after a failed upload and not cancelable, so the user must pick a button. Retry checks
	 * the network again and restarts from the first stored record. Try Later, like Retry without a
	 * network, only clears the flag and leaves the record in the database.
	 */
	private void showRetryDialog() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
				.setTitle("Error Occurred").setMessage("Failed to upload ?")
				.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (NetworkUtil.getConnectivityStatus(SelectDistributor.this) > 0) {
							setNextAuditData();
						} else {
							// Without a network the record stays queued, as with Try Later.
							isAuditDataAvailable = false;
						}
					}
				}).setNegativeButton("Try Later", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isAuditDataAvailable = false;
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onBackPressed() {
		// Do not allow back button to kill activity while file uploading is in
		// progress.
		if (isAuditDataAvailable) {
			Toast.makeText(SelectDistributor.this, "Please wait while uploading data...", Toast.LENGTH_LONG).show();
		} else {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Exit...")
					.setMessage("Do you want to exit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							// Finishing and then starting the home intent puts the app in the
							// background instead of returning to an earlier activity.
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}).setNegativeButton("No", null).show();
		}
	}

	private class PostDistributorTask extends AsyncTask<String, Void, String> {

		String title = "";

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(SelectDistributor.this);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {

			Log.e("SelectDistributor : ", "doInBackground");

			JsonParser parse = new JsonParser();
			List<NameValuePair> param = new ArrayList<>();
			param.add(new BasicNameValuePair("username", globalObj.getUserName()));
			param.add(new BasicNameValuePair("town", spinnerTown.getSelectedItem().toString()));
			Map<String, String> m = dataMap.get(spinnerTown.getSelectedItem().toString());
			String distId = m.get(spinnerDistributor.getSelectedItem().toString());
			param.add(new BasicNameValuePair("distributor", distId));

			// Making a request to URL and passing parameters
			String jsonStr = parse.makeServiceCall("https://audit-server.example/post_data.php", JsonParser.POST, param);
			if (jsonStr != null) {
				Log.e("SelectDistributor Status: ", jsonStr);
			} else {
				Log.e("SelectDistributor Status: ", "Not Yet Received");
			}

			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("SelectDistributor PostExecute : ", result);
			progressDialog.dismiss();

			Intent intent = new Intent(SelectDistributor.this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			finish();
		}
	}

	/**
	 * Rebuilds the distributor spinner from the selected town's distributor names whenever a town
	 * is selected.
	 */
	public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			Map<String, String> dataMapObj = dataMap.get(parent.getItemAtPosition(pos).toString());

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(SelectDistributor.this,
					R.layout.simple_spinner_item, new ArrayList<String>(dataMapObj.keySet()));

			// Drop down layout style - list view with radio button
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// attaching data adapter to spinner
			spinnerDistributor.setAdapter(dataAdapter);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Posts one audit record as a multipart request holding its image files plus the record's JSON
	 * under "forms", and reports the upload percentage to the progress bar.
	 */
	private class PostDataTask extends AsyncTask<String, Integer, String> {

		String title = "";

		@Override
		protected void onPreExecute() {
			progressBar.setProgress(0);
			txtPercentage.setText("");
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// The bar is made visible on the first progress report.
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress[0]);
			txtPercentage.setText(String.valueOf(progress[0]) + "%");
		}

		@Override
		protected String doInBackground(String... args) {

			Log.e("PostDataTask : ", "doInBackground");

			String jsonStr = uploadFile(args[0]);
			if (jsonStr != null) {
				Log.e("PostDataTask Status: ", jsonStr);
			} else {
				Log.e("PostDataTask Status: ", "Not Yet Received");
			}

			return jsonStr;
		}

		@SuppressWarnings("deprecation")
		private String uploadFile(String audit_data) {
			String responseString = null;

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://audit-server.example/post_answers.php");

			try {
				AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
						new AndroidMultiPartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
								// For example 512 of 2048 bytes gives 0.25 * 100 = 25 percent.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				@SuppressWarnings("rawtypes")
				Iterator it = imagePathMap.entrySet().iterator();
				while (it.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry pairs = (Map.Entry) it.next();
					String imageToString = (String) pairs.getKey();
					String imagePathStr = (String) pairs.getValue();
					// Entries with a null or empty path add no file part; the JSON is still sent.
					if ((imagePathStr != null) && !imagePathStr.isEmpty()) {
						File sourceFile = new File(imagePathStr);

						// Adding file data to http body
						entity.addPart(imageToString, new FileBody(sourceFile));
					}
				}

				entity.addPart("forms", new StringBody(audit_data, Charset.forName("UTF-8")));

				// Measured after every part is added, so the total covers both the images and the
				// form.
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
					responseString = "Error occurred! Http Status Code: " + statusCode;
				}

			} catch (ClientProtocolException e) {
				responseString = e.toString();
			} catch (IOException e) {
				responseString = e.toString();
			}
			// Runs after the try block, so the connection manager is shut down even when an
			// exception was caught.
			httpclient.getConnectionManager().shutdown();
			return responseString;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			Log.e("PostDataTask PostExecute : ", result);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result.trim().equalsIgnoreCase("valid")) {
						// remove record from database after successful
						// upload.
						vizibeeService.delete(SelectDistributor.this, auditData.getId());
						setNextAuditData();
					} else {
						progressBar.setProgress(0);
						txtPercentage.setText("");

						showRetryDialog();
						Toast.makeText(SelectDistributor.this, "Failed to upload", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

}
