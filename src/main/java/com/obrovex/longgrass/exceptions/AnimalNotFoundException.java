package com.obrovex.longgrass.exceptions;

/**
 * <b>class</b> - AnimalNotFoundException.java<br>
 * 
 * 
 * 
 * <b>description</b> - If the user looks for an animal sighting and there are
 * no results, then an Exception is thrown.
 * 
 */
public class AnimalNotFoundException extends Exception
{

	/**
	 * Checked exception; callers must catch it or declare it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Raised when a search for animal sightings returns no results.
	 */
	public AnimalNotFoundException()
	{
		super();
	}

	public AnimalNotFoundException(String detailMessage)
	{
		super(detailMessage);
	}

	public AnimalNotFoundException(Throwable throwable)
	{
		super(throwable);
	}

	public AnimalNotFoundException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
}
