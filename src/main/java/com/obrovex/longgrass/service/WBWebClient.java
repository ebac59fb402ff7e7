/*
 * Base for the GET and POST clients. The constructor stores the target URL and builds a
 * DefaultHttpClient with a 3-second connect timeout and a 5-second read timeout. setCredentials
 * stores a user name and password. getCredentials turns them into the Base64 "user:pass" token
 * that subclasses append to "Basic " in the Authorization header. Subclasses implement send, which
 * takes a parameter map and returns the response body.
 */
package com.obrovex.longgrass.service;

import com.obrovex.longgrass.utilities.Base64;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class WBWebClient
{
  /**
   * Both timeouts are in milliseconds, as HttpConnectionParams expects.
   */
  public static final int CONNECTION_TIMEOUT = 3000;
  public static final int SOCKET_TIMEOUT = 5000;
  
  protected DefaultHttpClient client;
  /**
   * Both stay null until setCredentials is called.
   */
  protected String         mUserName, mPassword;
  protected HttpURLConnection  connection;
  
  protected ResponseHandler<String> responseHandler;
  protected static String  BASIC_AUTH_HEADER = "Authorization";
  protected static String  BASIC_AUTH_HEADER_VALUE = "Basic ";
  protected String		   responseBody;
  protected String mUrl;
  
  public WBWebClient(String pUrl)
  {
	mUrl = pUrl;
	responseHandler = new BasicResponseHandler();
	HttpParams httpParameters = new BasicHttpParams();
	HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
	HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
	client = new DefaultHttpClient(httpParameters);
  }
	
  protected String getCredentials()
  {
	// Example: user "a" and password "b" give "a:b", whose bytes are then Base64-encoded; the
	// bytes use the platform default charset.
	String credString = mUserName + ":" + mPassword;
	byte[] credBytes = credString.getBytes();
	
	return Base64.encodeBytes(credBytes);
  }
	
  public void setCredentials(String sUser, String sPass)
  {
	mPassword = sPass;
	mUserName = sUser;
  }
	
  public abstract String send(Map<String, String> dataToPost) throws ClientProtocolException, IOException;
}
