/*
 * Shared sync constants: a service index, an app ID, and the status keys that report GET and POST
 * results.
 */
package com.obrovex.longgrass.service.constants;

/*
 * This class holds all services constants
 * */

public class SyncConstants
{
  //Naming service ID's
  public static final int    SN_FACEBOOK                         = 0;
  
  public static final String FACEBOOK_APP_ID                     = "FACEBOOK_APP_ID_PLACEHOLDER";  
  
  /**
   * Each key is a distinct string, so callers can compare with equals; GET and POST each have
   * their own keys for good, empty, format error and HTTP error, and POST also has a failure key.
   */
  public static final String GET_DATA_FORMAT_ERROR               = "get_data_error";
  public static final String POST_DATA_GOOD                      = "post_data_good";
  public static final String POST_DATA_GOOD_EMPTY                = "no_post_data";
  public static final String POST_DATA_FAILURE                   = "post_data_fail";
  public static final String GET_DATA_GOOD                       = "get_data_good";
  public static final String GET_DATA_GOOD_EMPTY                 = "no_data";
  public static final String NO_NETWORK                          = "no_network";
  public static final String NO_LOCAL_SIGHTINGS                  = "no_local";
  public static final String POST_DATA_FORMAT_ERROR              = "post_data_format_error";
  public static final String GET_HTTP_ERROR                      = "get_http_error";
  public static final String POST_HTTP_ERROR                     = "post_http_error";
}
