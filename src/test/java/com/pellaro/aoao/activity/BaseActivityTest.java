/*
 * Checks the day-scoped attributes of BaseActivity: a value stored with setAttrToday reads back
 * whole, and a value stamped with an earlier day reads as empty.
 */
package com.pellaro.aoao.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void aValueKeptForTodayReadsBackWholeAndGoesTheNextDay() {
		BaseActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
		activity.setAttrToday("yrqlIdsA", ",12,34,");
		assertEquals(",12,34,", activity.getAttrToday("yrqlIdsA"));
		activity.setAttr("yrqlIdsA", "2000-01-01,12,34,");
		// Reading the stale value through getAttrToday also empties what is stored, as the getAttr
		// that follows shows.
		assertEquals("", activity.getAttrToday("yrqlIdsA"));
		assertEquals("", activity.getAttr("yrqlIdsA"));
	}
}
