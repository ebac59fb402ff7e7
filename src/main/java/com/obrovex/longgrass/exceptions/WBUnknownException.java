/*
 * A checked exception whose four constructors forward an optional message and cause unchanged to
 * Exception, so getCause returns the wrapped failure.
 */
package com.obrovex.longgrass.exceptions;

public class WBUnknownException extends Exception
{

	private static final long serialVersionUID = 1L;

	public WBUnknownException()
	{
		super();
	}

	public WBUnknownException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public WBUnknownException(String detailMessage)
	{
		super(detailMessage);
	}

	public WBUnknownException(Throwable throwable)
	{
		super(throwable);
	}

}
