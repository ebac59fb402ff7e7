/*
 * Runs a trend-data load off the UI thread while a progress dialog covers the map activity. The
 * constructor builds the dialog and onPreExecute shows it. doInBackground asks the shared
 * WBAppModel to load cached trend data for the activity and returns a one-entry map under
 * TREND_DATA. onPostExecute runs back on the UI thread: it dismisses the dialog, then calls
 * updateLocation on the activity, so that call comes after the cached load has finished.
 */
package com.obrovex.longgrass.service;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Message;

import com.obrovex.longgrass.MainMapActivity;
import com.obrovex.longgrass.R;
import com.obrovex.longgrass.WBAppModel;

import java.util.HashMap;
import java.util.Map;

public class TrendsGrabber extends AsyncTask<Void, Message, Map<String, String>>
{
  private final ProgressDialog dialog;
  private static final String TRENDS_GET_URL  = "http://trends-data.example/wtb/trends";
  private static final String TRENDS_USER     = "sample_account";
  private static final String TRENDS_PASS     = "TRENDS_PASSWORD_PLACEHOLDER";
  private static final String TRENDS_PARAM    = "tdr";
  public static final String TREND_DATA       = "trend_data";
  
  MainMapActivity mGenericMapView;
  WBAppModel  mAppModel = WBAppModel.getInstance();
  private boolean  mNetMode = false;
  
  public TrendsGrabber(MainMapActivity pGenericMapView)
  {
    mGenericMapView = pGenericMapView;
    dialog = new ProgressDialog(mGenericMapView);
  }
  
  @Override
  protected void onPreExecute()
  {
    dialog.setMessage(mGenericMapView.getText(R.string.trends_in_progress));
    dialog.show();
  }

  @Override
  protected Map<String, String> doInBackground(Void... params)
  {
    // Capacity of one, since only the TREND_DATA entry is ever stored.
    Map<String, String>  wbDataMap = new HashMap<String, String>(1);
    
    String     dataResult = "VALID";
    
    WBAppModel.getInstance().loadCachedTrendData(mGenericMapView);
    
    wbDataMap.put(TREND_DATA, dataResult);
    return wbDataMap;
  }

  @Override
  protected void onPostExecute(Map<String, String> result)
  {
    super.onPostExecute(result);
  
    // Dismisses only when the dialog is still visible, so the dialog's own state is checked
    // instead of assuming it is up.
    if (dialog.isShowing())
    {
      dialog.dismiss();
    }
    
    if(result != null)
    {
      mGenericMapView.updateLocation();
    }
  }
}
