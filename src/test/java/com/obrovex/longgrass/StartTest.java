package com.obrovex.longgrass;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startPageShowsRows() {
		StartPage p = Robolectric.buildActivity(StartPage.class).setup().get();
		ListView lv = p.getListView();
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Park Wildlife Lite", ((TextView) p.findViewById(R.id.title_bar_text_view)).getText().toString());
	}
}
