package com.obrovex.longgrass.utilities;

import org.json.JSONException;
import org.json.JSONObject;

/**this class parses the incoming JSON message from the server:
 * the result flag, the message code and the message body.
 */
public class WBServerResponse {
	private boolean result;
	private int messageCode;
	private String messageBody;
	private JSONObject mJSONObj;

	private static final String RESULT = "result";
	private static final String MESSAGE_CODE = "messagecode";
	private static final String MESSAGE_BODY = "messagebody";
	
	
	public WBServerResponse(String responseBody) {
		try {
			mJSONObj = new JSONObject(responseBody);
			// Any value other than "true", in any case, gives false.
			result = mJSONObj.getString(RESULT).equalsIgnoreCase("TRUE");
			messageCode = mJSONObj.getInt(MESSAGE_CODE);
			messageBody = mJSONObj.getString(MESSAGE_BODY);
		} catch (JSONException e) {
			result = false;
		}
	}

	
	public boolean isResult() {
		return result;
	}
	
	public int getMessageCode() {
		return messageCode;
	}
	
	public String getMessageBody() {
		return messageBody;
	}
	
	/**
	 * Gives "null" if the body could not be parsed, because mJSONObj is then null.
	 */
	public String toString () {
		return String.valueOf(mJSONObj);
	}
	
	
}
