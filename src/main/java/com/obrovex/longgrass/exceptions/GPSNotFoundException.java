package com.obrovex.longgrass.exceptions;

/**
 * <b>class</b> - GPSNotFoundException.java<br>
 * 
 * 
 * 
 * <b>description</b> - This exception is meant to be thrown for when a GPS
 * Fix cannot be found from the a GPS activity.
 *
 */
public class GPSNotFoundException extends Exception
{

	/**
	 * Checked exception; callers must catch it or declare it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Raised when no GPS fix can be obtained.
	 */
	public GPSNotFoundException()
	{
		super();
	}

	public GPSNotFoundException(String detailMessage)
	{
		super(detailMessage);
	}

	public GPSNotFoundException(Throwable throwable)
	{
		super(throwable);
	}

	public GPSNotFoundException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
}
