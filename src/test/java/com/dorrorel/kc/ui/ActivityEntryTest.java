package com.dorrorel.kc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dorrorel.kc.AppTestBase;
import com.dorrorel.kc.R;

import org.junit.Test;

public class ActivityEntryTest extends AppTestBase {

	@Test
	public void firstStartShowsTheIntroductionAndTheNextOneTheMainScreen() {
		app.start(ActivityEntry.class, null);
		assertTrue(app.settle(3000) instanceof ActivityIntroduce);

		app.top().finish();
		app.settle(500);
		app.start(ActivityEntry.class, null);
		ActivityMain main = (ActivityMain) app.settle(4000);
		ListView drawer = (ListView) main.findViewById(R.id.left_list);
		assertEquals(4, drawer.getCount());
	}
}
