/*
 * A checked exception that carries only a message and takes no cause.
 */
package com.obrovex.longgrass.exceptions;

public class LogWriterException extends Exception
{

	private static final long serialVersionUID = 1L;

	public LogWriterException(final String msg)
	{
		super(msg);
	}
}
