package com.obrovex.longgrass;

public class AppConfig {
	
	//Logging setting for development.  Set to false for production
	final static public boolean TEST_MODE = false;
	/**
	 * Static final flags are compile-time constants, so branches on them are dropped when false.
	 */
	final static public boolean LOGGING = false;
	final static public boolean IS_LITE = true;
}
