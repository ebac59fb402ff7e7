package com.obrovex.longgrass.exceptions;

/**
 * 
 * title: WBDatabaseException
 * 
 * description: Exception that can be extended to be thrown by a database
 * method.
 * 
 */
public class WBDatabaseException extends Exception
{

	/**
	 * Serializable ID for Database exceptions.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
	public WBDatabaseException()
	{
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param detailMessage
	 *            The message detailing the exception.
	 */
	public WBDatabaseException(final String detailMessage)
	{
		super(detailMessage);
	}

	/**
	 * Constructor.
	 * 
	 * @param throwable
	 *            Delegated exception.
	 */
	public WBDatabaseException(final Throwable throwable)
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
	public WBDatabaseException(final String detailMessage, final Throwable throwable)
	{
		super(detailMessage, throwable);
	}
}
