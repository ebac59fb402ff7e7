package com.obrovex.oldfaithcountdown;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches the next predicted eruption time, text such as "2010-07-14 04:30:00 MDT", and hands the
 * parsed result to the SyncUpdateInterface. A failed fetch hands over an empty result.
 */
public class SyncThread extends AsyncTask<Void, Integer, Map<String, String>> {
	private static final String ERUPTION_URL = "http://eruptions.geyser-times.example/next_eruption";
	protected SyncUpdateInterface m_syncUpdateObj;
	protected ProgressDialog m_progressDialog;

	public SyncThread(SyncUpdateInterface syncUpdateObj, ProgressDialog progressDialog) {
		m_syncUpdateObj = syncUpdateObj;
		m_progressDialog = progressDialog;
	}

	@Override
	protected Map<String, String> doInBackground(Void... params) {
		Map<String, String> result = new HashMap<String, String>();
		// The key is there even when the fetch or the parse fails, and in that case the result is
		// "".
		result.put("result_map_key", "");
		try {
			// BasicResponseHandler throws an IOException for a status of 300 or above, so error
			// pages never reach the parser.
			String eruption = new DefaultHttpClient().execute(new HttpGet(ERUPTION_URL), new BasicResponseHandler());
			// The body is trimmed so a trailing newline or other whitespace does not reach the
			// parser.
			SyncResult.formatDate(eruption.trim(), result);
		} catch (IOException e) {
			// server unreachable: the empty result stands
		} catch (ParseException e) {
		}
		return result;
	}

	@Override
	protected void onPostExecute(Map<String, String> result) {
		// The dialog is null in the background and may already be closed.
		if (m_progressDialog != null && m_progressDialog.isShowing()) {
			m_progressDialog.dismiss();
		}
		// onPostExecute runs on the main thread, so the receiver may update views.
		m_syncUpdateObj.updateSyncInfo(result);
	}
}
