package com.obrovex.longgrass.exceptions;

import android.content.Context;

import com.obrovex.longgrass.WBAppModel;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Saves each crash report through the app model, then passes the crash on to the handler that was
 * in place before.
 */
public class WTBDefaultExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private Context mContext;

	private Thread.UncaughtExceptionHandler mDefaultExHandler;

	private String mStaticDevInfo;

	public WTBDefaultExceptionHandler(Context c)
	{
		mContext = c;

		// Captures the handler present at construction time, so build this before installing it as
		// the default, or it will call itself.
		mDefaultExHandler = Thread.getDefaultUncaughtExceptionHandler();

		// Empty until device details are set, so reports carry no device section.
		mStaticDevInfo = "";
	}

	public void setStaticDeviceProperties(String devInfo)
	{
		mStaticDevInfo = devInfo;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// Get the general stacktrace of the exception.
		String errReport = "\nStack Trace: \n";
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		errReport += writer.toString();

		// If there is a cause to the exception, then print the stacktrace as
		// well.
		Throwable cause = ex.getCause();
		if (cause != null)
		{
			errReport += "\n\nBackground Exceptions: \n";
		}

		// The writer is cleared before each pass, so each pass appends only its own trace.
		while (cause != null) // Walk the cause chain, appending each trace.
		{
			writer.getBuffer().setLength(0);
			cause.printStackTrace(printWriter);
			errReport += writer.toString();
			cause = cause.getCause();
		}

		errReport += mStaticDevInfo;

		// Queued before delegating, because the default handler usually ends the process.
		WBAppModel.getInstance().queueCrashLog(errReport);

		mDefaultExHandler.uncaughtException(thread, ex);
	}
}
