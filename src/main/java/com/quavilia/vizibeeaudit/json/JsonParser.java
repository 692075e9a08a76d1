package com.quavilia.vizibeeaudit.json;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Calls the audit portal and hands back its answer as text.
 */
public class JsonParser {

	public static final int GET = 1;
	public static final int POST = 2;

	/**
	 * Sends params form-encoded (POST) or in the query (GET). Returns the response body, or null
	 * when the request fails or the server does not answer 200.
	 */
	@SuppressWarnings("deprecation")
	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		try {
			HttpUriRequest request;
			if (method == POST) {
				HttpPost httpPost = new HttpPost(url);
				if (params != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				}
				request = httpPost;
			} else {
				request = new HttpGet(params == null ? url : url + "?" + URLEncodedUtils.format(params, "UTF-8"));
			}
			HttpResponse response = new DefaultHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			return EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
