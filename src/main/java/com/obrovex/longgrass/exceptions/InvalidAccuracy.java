/*
 * A checked exception, so callers must catch or declare it. Each of its four constructors passes
 * the message and cause unchanged to Exception's matching constructor.
 */
package com.obrovex.longgrass.exceptions;

public class InvalidAccuracy extends Exception
{
	/**
	 * Constructor.
	 */
	
	public InvalidAccuracy()
	{
		super();
	}
	
	/**
	 * Constructor.
	 */
	
	public InvalidAccuracy(String detailMessage)
	{
		super(detailMessage);
	}
	
	/**
	 * Constructor.
	 */
	
	public InvalidAccuracy(Throwable throwable)
	{
		super(throwable);
	}
	
	/**
	 * Constructor.
	 */
	
	public InvalidAccuracy(String detailMessage, Throwable throwable)
	{
		super(detailMessage,throwable);
	}
}
