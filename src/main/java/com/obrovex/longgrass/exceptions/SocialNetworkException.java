package com.obrovex.longgrass.exceptions;

/**
 * <b>class</b> - SocialNetworkException.java<br>
 * 
 * 
 * 
 * <b>description</b> - Exception to be thrown when communications with Social
 * Networks fail.
 *
 */
public class SocialNetworkException extends Exception
{

	/**
	 * Only the no-argument constructor exists, so no message or cause can be given.
	 */
	private static final long serialVersionUID = 1L;
}
