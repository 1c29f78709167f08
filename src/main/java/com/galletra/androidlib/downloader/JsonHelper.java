package com.galletra.androidlib.downloader;

import android.util.Log;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a JSON object with an HTTP GET.
 */
public class JsonHelper {

	private static final String TAG = "JsonHelper";

	/**
	 * @return the parsed answer, or null when the server cannot be reached, answers with an error or
	 * sends no JSON object.
	 */
	public JSONObject getJSONFromUrl(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "HTTP " + connection.getResponseCode() + " from " + url);
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				return new JSONObject(IOUtils.toString(in, "UTF-8"));
			}
		} catch (IOException | JSONException e) {
			Log.e(TAG, "No JSON from " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
