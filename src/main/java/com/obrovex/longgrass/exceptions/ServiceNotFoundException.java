package com.obrovex.longgrass.exceptions;

/**
 * <b>class</b> - ServiceNotFoundException.java<br>
 * 
 * 
 * 
 * <b>description</b> - This exception is thrown when the available services are
 * queried and none are found.
 */
public class ServiceNotFoundException extends Exception
{

	/**
	 * Only a message constructor exists; callers must give a description and cannot attach a
	 * cause.
	 */
	private static final long serialVersionUID = 1L;

	public ServiceNotFoundException(String string)
	{
		super(string);
	}

}
