/*
 * Checks the introduction pager: the start button shows only on the last page and hides again when
 * the user swipes back. Pressing it ends the screen with RESULT_OK and an intent that names
 * MainActivity.
 */
package com.pellaro.aoao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.pellaro.aoao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroduceActivityTest {
	@Test
	public void theLastPageShowsTheStartButtonWhichReturnsToTheHome() {
		IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
		ViewPager pager = intro.findViewById(R.id.contentPager);
		View start = intro.findViewById(R.id.introduceOpen);
		ViewGroup dots = intro.findViewById(R.id.dot_contain);
		// the cursor moves by its own width a page: a dot's place
		assertEquals(dots.getChildAt(1).getLeft() - dots.getChildAt(0).getLeft(), intro.findViewById(R.id.cur_dot).getWidth());
		pager.setCurrentItem(4);
		// The looper is run 600 ms ahead so the page change and what the screen posts for it have
		// run before the button's visibility is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(View.VISIBLE, start.getVisibility());
		pager.setCurrentItem(3);
		// Going back one page needs only 200 ms of looper time for the button to hide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.INVISIBLE, start.getVisibility());
		// The button is clicked only once it shows again on the last page.
		pager.setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		start.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
		assertEquals(MainActivity.class.getName(), shadowOf(intro).getResultIntent().getComponent().getClassName());
	}
}
