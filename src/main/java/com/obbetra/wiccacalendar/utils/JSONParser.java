/*
 * Fetches a URL with HttpURLConnection, reads the whole response body, logs it and parses it as
 * one JSON object. A bad URL, an I/O failure or invalid JSON is printed and yields null, and the
 * connection and reader are released in the finally block either way.
 */
package com.obbetra.wiccacalendar.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class JSONParser {

	private static final String LOG_TAG = JSONParser.class.getSimpleName();

	public JSONParser() {
	}

	public JSONObject getJSONFromUrl(String urlString) {

		HttpURLConnection urlConnection = null;
		BufferedReader reader = null;
		JSONObject jObject = null;

		try {
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();

			InputStream inputStream = urlConnection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(inputStream));

			StringBuffer buffer = new StringBuffer();
			String line;
			// readLine drops line terminators, so the lines are joined with nothing between them;
			// JSON allows raw newlines only as whitespace, so the parsed result is unchanged.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}

			String jsonString = buffer.toString();

			Log.d(LOG_TAG, jsonString);

			jObject = new JSONObject(jsonString);


		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (JSONException ex) {
			ex.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

		return jObject;

	}

}
