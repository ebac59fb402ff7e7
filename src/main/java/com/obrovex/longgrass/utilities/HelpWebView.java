/*
 * Activity that shows the bundled help page in a WebView with JavaScript enabled.
 */
package com.obrovex.longgrass.utilities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.obrovex.longgrass.R;

public class HelpWebView extends Activity
{
  WebView mWebView;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.help_web_view);
    
    mWebView = (WebView) findViewById(R.id.help_webview);
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.loadUrl("file:///android_asset/wb_help.html");
  }
}
