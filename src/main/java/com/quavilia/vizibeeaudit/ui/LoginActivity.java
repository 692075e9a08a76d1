/*
 * Logs a user into the audit app: online through a POST to the login service, or offline against
 * the credentials saved at the last successful online login. On submit, empty fields are rejected
 * first. With connectivity, LoginValidateTask posts the username and password and parses the JSON
 * reply into a town-to-distributor map and a town-to-area-type map. It then saves the username, a
 * fresh salt, the salted PBKDF2 hash and both maps in default shared preferences. Offline, the
 * typed password is hashed with the stored salt and compared with the stored hash, and the saved
 * maps are read back with Gson. Both paths end in moveToNextScreen.
 */
package com.quavilia.vizibeeaudit.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavilia.vizibeeaudit.R;
import com.quavilia.vizibeeaudit.json.JsonParser;
import com.quavilia.vizibeeaudit.util.NetworkUtil;
import com.quavilia.vizibeeaudit.util.Utility;
import com.quavilia.vizibeeaudit.util.ViziBeeAudit;

import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Purpose : To get access of Audit Form
 * 
 */
public class LoginActivity extends Activity {

	private EditText editPassword, editUsername;
	/**
	 * Default shared preferences hold the keys username, salt, password (the hash), dataMap and
	 * areaTypeMap; LoginValidateTask writes them and the offline branch reads them.
	 */
	private SharedPreferences sPrefs;
	private SharedPreferences.Editor sEdit;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of the login task.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_audit);
		sPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
		sEdit = sPrefs.edit();
		editUsername = (EditText) findViewById(R.id.editUserName);
		editPassword = (EditText) findViewById(R.id.editPassword);
		Button buttonSubmit = (Button) findViewById(R.id.btn_submit);
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (editUsername.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "Please Enter Your UserName", Toast.LENGTH_SHORT).show();
				} else if (editPassword.getText().toString().length() == 0) {
					Toast.makeText(getApplicationContext(), "Please Enter Your Password", Toast.LENGTH_SHORT).show();
				} else {
					// Any positive connectivity status counts as online; zero or less takes the
					// offline branch.
					if (NetworkUtil.getConnectivityStatus(LoginActivity.this) > 0) {
						new LoginValidateTask().execute();
					} else {
						// Offline: check against the credentials saved at the last online login
						String userName = sPrefs.getString("username", null);
						String password = sPrefs.getString("password", null);
						// Both being null means no online login has saved credentials on this
						// device yet.
						if (userName == null && password == null) {
							Toast.makeText(LoginActivity.this,
									"Invalid Username & Password, Please connect to working Internet connection",
									Toast.LENGTH_LONG).show();
						} else {
							// The stored salt text is reused so the hash can match the one written
							// at the online login; with no stored salt the empty string is hashed
							// against.
							if (userName.equals(editUsername.getText().toString())
									&& password.equals(hashPassword(editPassword.getText().toString(), sPrefs.getString("salt", "")))) {
								Gson gson = new Gson();
								// The maps come back from the Gson JSON written in onPostExecute;
								// the TypeTokens carry the nested generic types that erasure would
								// otherwise lose.
								String json = sPrefs.getString("dataMap", "");
								Type gestType = new TypeToken<HashMap<String, Map<String, String>>>() {
								}.getType();
								HashMap<String, Map<String, String>> selectDistributorMap = gson
										.fromJson(json, gestType);
								String jsonAreaType = sPrefs.getString("areaTypeMap", "");
								Type areaType = new TypeToken<HashMap<String, String>>() {
								}.getType();
								HashMap<String, String> areaTypeMap = gson.fromJson(jsonAreaType, areaType);
								// Area types go into the Utility holder before the next screen
								// opens, as on the online path.
								Utility.setAreaTypeMap(areaTypeMap);
								moveToNextScreen(selectDistributorMap);
							} else {
								Toast.makeText(LoginActivity.this, "Invalid Username & Password", Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		});
	}

	private class LoginValidateTask extends AsyncTask<String, Void, String> {
		String title = "";
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(LoginActivity.this);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Log.e("Login : ", "doInBackground");
			JsonParser parse = new JsonParser();
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("username", editUsername.getText().toString()));
			parameters.add(new BasicNameValuePair("password", editPassword.getText().toString()));
			// Making a request to url and getting response
			String jsonStr = parse.makeServiceCall("https://audit-portal.example/login_get.php", JsonParser.POST, parameters);
			if (jsonStr != null) {
				Log.e("Login Status: ", jsonStr);
			} else {
				Log.e("Login Status: ", "Not Yet Received");
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.e("Login PostExecute : ", String.valueOf(result));
			progressDialog.dismiss();
			// Any answer without the towns' data, such as "invalid" or an error text, fails the login.
			HashMap<String, Map<String, String>> dataMap = result == null ? null : generateTownAndDistributorData(result);
			// Example: a reply with no "data" array makes generateTownAndDistributorData return
			// null, so only the failure toast is shown and nothing is saved.
			if (dataMap == null || result.trim().equalsIgnoreCase("invalid")) {
				LoginActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "Login Failed.", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				// Parsed from the same reply; a row missing Town or Area_Type stops the loop
				// there, and the entries read so far are kept.
				HashMap<String, String> areaTypeMap = generateAreaTypeData(result);
				sEdit.putString("username", editUsername.getText().toString());
				// Only a salted hash of the password is kept for the offline check.
				byte[] salt = new byte[16];
				// A new 16-byte salt is drawn on every online login, so the stored hash changes
				// each time even for the same password.
				new SecureRandom().nextBytes(salt);
				String saltText = Base64.encodeToString(salt, Base64.NO_WRAP);
				sEdit.putString("salt", saltText);
				// The same salt text stored just above is used here, which the offline comparison
				// relies on.
				sEdit.putString("password", hashPassword(editPassword.getText().toString(), saltText));
				Gson gson = new Gson();
				String json = gson.toJson(dataMap);
				String jsonAreaType = gson.toJson(areaTypeMap);
				sEdit.putString("dataMap", json);
				sEdit.putString("areaTypeMap", jsonAreaType);
				// commit writes synchronously, so the values are stored before the next screen
				// starts.
				sEdit.commit();
				Utility.setAreaTypeMap(areaTypeMap);
				moveToNextScreen(dataMap);
			}
		}
	}

	/**
	 * Stores the typed username on the application object and passes the distributor map as an
	 * extra to SelectDistributor. It then finishes this screen so Back does not return here.
	 */
	private void moveToNextScreen(HashMap<String, Map<String, String>> dataMap) {
		ViziBeeAudit globalObj = (ViziBeeAudit) getApplicationContext();
		globalObj.setUserName(editUsername.getText().toString());
		Intent intent = new Intent(LoginActivity.this, SelectDistributor.class);
		intent.putExtra("dataMap", dataMap);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		finish();
	}

	/**
	 * Builds a town to Area_Type map from the reply's data array; a repeated town keeps the last
	 * area type seen. On a JSON error it returns the entries read so far, possibly none, and never
	 * null.
	 */
	private HashMap<String, String> generateAreaTypeData(String data) {
		HashMap<String, String> areaTypeMap = new HashMap<String, String>();
		try {
			JSONObject mainObject = new JSONObject(data);
			JSONArray jsonArray = mainObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject dataJson = (JSONObject) jsonArray.get(i);
				String town = dataJson.getString("Town");
				String areaType = dataJson.getString("Area_Type");
				areaTypeMap.put(town, areaType);
			}
			return areaTypeMap;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return areaTypeMap;
	}

	/**
	 * Groups distributors by town, each town mapping to distributor name and code. Example: rows
	 * {A, X, 1} and {A, Y, 2} give A -> {X:1, Y:2}. A repeated name within a town keeps its last
	 * code. Any JSON error returns null, which onPostExecute reads as a failed login.
	 */
	private HashMap<String, Map<String, String>> generateTownAndDistributorData(String data) {
		HashMap<String, Map<String, String>> selectDistributorMap = new HashMap<String, Map<String, String>>();
		try {
			JSONObject mainObject = new JSONObject(data);
			JSONArray jsonArray = mainObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject dataJson = (JSONObject) jsonArray.get(i);
				String town = dataJson.getString("Town");
				String name = dataJson.getString("Distributor_Name");
				String code = dataJson.getString("Distributor_Code");
				if (selectDistributorMap.get(town) != null) {
					Map<String, String> innerMap = selectDistributorMap.get(town);
					innerMap.put(name, code);
				} else {
					Map<String, String> innerMap = new HashMap<String, String>();
					innerMap.put(name, code);
					selectDistributorMap.put(town, innerMap);
				}
			}
			return selectDistributorMap;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** PBKDF2 of the password with the given salt, as kept for the offline check. */
	private static String hashPassword(String password, String salt) {
		try {
			// The salt bytes are those of the Base64 text, not the decoded salt, so both callers
			// must pass the same stored text. With 10000 iterations and a 256-bit key, the 32
			// output bytes become a 44-character Base64 string without line wrapping.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(), 10000, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// A missing algorithm becomes an unchecked exception, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly instead of using the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
