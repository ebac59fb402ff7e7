/*
 * Sends a GET request whose parameters go in the query string, with a Basic Authorization header
 * from WBWebClient.getCredentials, and returns the response body as text. Unlike the POST client,
 * it refuses to send until setCredentials has supplied both a user name and a password.
 */
package com.obrovex.longgrass.service;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;

public class WBHttpGet extends WBWebClient
{
  public WBHttpGet(String pUrl)
  {
    super(pUrl);
  }

  @Override
  public String send(Map<String, String> dataToPost) throws ClientProtocolException, IOException
  {
    // Missing credentials are reported as an IOException, so callers handle them on the same path
    // as network failures.
    if(mUserName == null || mPassword == null)
    {
      throw new IOException("User/Password not provided...");
    }
    
    // The query string is built on a copy, so mUrl stays as given for the next send. Example:
    // "u" with {a=b} becomes "u?a=b&".
    String url = mUrl + "?";
    for(Map.Entry<String, String> entry : dataToPost.entrySet())
    {
    	// Only values are percent-encoded as UTF-8; keys go into the URL as given, and an empty
    	// map leaves just "u?".
    	url += entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8") + "&";
    }
    
    // BasicResponseHandler returns the body for 2xx statuses and throws HttpResponseException for
    // others.
    ResponseHandler<String> responseHandler = new BasicResponseHandler();
    
    HttpGet get = new HttpGet(url);
    get.addHeader(BASIC_AUTH_HEADER, BASIC_AUTH_HEADER_VALUE + getCredentials());
    String responseBody = client.execute(get, responseHandler);
    
    return responseBody;
  }
}
