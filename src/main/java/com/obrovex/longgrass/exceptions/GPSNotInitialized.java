package com.obrovex.longgrass.exceptions;

/**
 * <b>class</b> - GPSNotInitialized.java<br>
 * 
 * 
 * 
 * <b>description</b> - This is exception is meant to be used when calls are
 * made to the Location Manager when the GPS manager was not yet constructed.
 * This can be used as a RunTimeException.
 *
 */
public class GPSNotInitialized extends RuntimeException
{
	/**
	 * Unchecked, so callers of the location code need not declare it; it signals that the GPS
	 * manager was used before it was built.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
	public GPSNotInitialized()
	{
		super();
	}

	/**
	 * Constructor.
	 */
	public GPSNotInitialized(final String detailMessage)
	{
		super(detailMessage);
	}

	/**
	 * Constructor.
	 */
	public GPSNotInitialized(final Throwable throwable)
	{
		super(throwable);
	}

	/**
	 * Constructor.
	 */
	public GPSNotInitialized(final String detailMessage, final Throwable throwable)
	{
		super(detailMessage, throwable);
	}
}
