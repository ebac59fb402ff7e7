/*
 * Builds, for the context passed in, an alert with two buttons. Location Settings starts the
 * system location-settings screen, and Cancel only cancels the dialog.
 */
package com.obrovex.longgrass.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Builds the alert shown when no location could be found; it offers the location settings.
 */
public class GPSDialog
{
  private Context mContext;

  public GPSDialog(Context pContext)
  {
    mContext = pContext;
  }

  public AlertDialog getGPSDisabledAlert()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setMessage("No location was found. Turn on your location services?");
    builder.setPositiveButton("Location Settings", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        // The intent is started through the constructor's context, not the dialog, so that context
        // must be able to start activities.
        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
      }
    });
    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        dialog.cancel();
      }
    });
    // Each call builds a new dialog and does not show it; the caller shows it.
    return builder.create();
  }
}
