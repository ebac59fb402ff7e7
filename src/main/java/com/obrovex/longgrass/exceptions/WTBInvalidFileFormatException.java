/*
 * A checked exception with a no-argument form and a message form; neither takes a cause.
 */
package com.obrovex.longgrass.exceptions;

public class WTBInvalidFileFormatException extends Exception
{

	private static final long serialVersionUID = 1L;

	public WTBInvalidFileFormatException()
	{
		super();
	}
	
	public WTBInvalidFileFormatException(final String msg)
	{
		super(msg);
	}
}
