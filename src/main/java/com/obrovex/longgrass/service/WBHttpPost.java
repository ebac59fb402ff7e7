/*
 * Sends a POST to mUrl with a Basic Authorization header from WBWebClient.getCredentials, and
 * returns the response body as text. When the map has entries, they go in a UTF-8 URL-encoded form
 * body. The handler and body are kept in the inherited fields.
 */
package com.obrovex.longgrass.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class WBHttpPost extends WBWebClient
{
  public WBHttpPost(String pUrl)
  {
    super(pUrl);
  }

  @Override
  public String send(Map<String, String> dataToPost) throws ClientProtocolException, IOException
  {
    HttpPost post = new HttpPost(mUrl);
    
    post.addHeader(BASIC_AUTH_HEADER, BASIC_AUTH_HEADER_VALUE + getCredentials());
    
    // An empty map sends the POST with no entity at all, rather than an empty form.
    if(dataToPost.size() > 0)
    {
      List<NameValuePair> httpPostVals = new ArrayList<NameValuePair>();
      for(Map.Entry<String, String> entry : dataToPost.entrySet())
      {
        httpPostVals.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
      }
      
      // Each map entry becomes one name=value pair; the entity encodes both names and values.
      post.setEntity(new UrlEncodedFormEntity(httpPostVals, HTTP.UTF_8));
    }
    
    // The handler replaces the one made in the constructor, and responseBody keeps the last reply
    // on the instance after send returns.
    responseHandler = new BasicResponseHandler();
    responseBody = client.execute(post, responseHandler);
    
    return responseBody;
  }
}
