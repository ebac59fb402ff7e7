/*
 * An activity that only runs the base onCreate and sets no layout.
 */
package com.obrovex.longgrass.lite;

import android.app.Activity;
import android.os.Bundle;

public class WABLite extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

}
