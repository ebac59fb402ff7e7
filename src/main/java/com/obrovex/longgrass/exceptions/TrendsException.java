package com.obrovex.longgrass.exceptions;

/**
 * 
 * title: TrendsException
 * 
 * description: Exception that can be extended to be thrown by a Trends method.
 * 
 */
public class TrendsException extends Exception
{
	/**
	 * Serializable ID for Trends exceptions.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
	public TrendsException()
	{
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param detailMessage
	 *            The message detailing the exception.
	 */
	public TrendsException(final String detailMessage)
	{
		super(detailMessage);
	}

	/**
	 * Constructor.
	 * 
	 * @param throwable
	 *            Delegated exception.
	 */
	public TrendsException(final Throwable throwable)
	{
		super(throwable);
	}

	/**
	 * Constructor.
	 * 
	 * @param detailMessage
	 *            Exception message.
	 * @param throwable
	 *            Delegated exception.
	 */
	public TrendsException(final String detailMessage, final Throwable throwable)
	{
		super(detailMessage, throwable);
	}
}
