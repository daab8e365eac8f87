/*
 * Checks the FAQ screen: clicking a question opens a dialog with its title and answer, the list
 * has 16 rows, and the last row and the screen's own button each start feedback.
 */
package com.pellaro.aoao.activity;

import static com.pellaro.aoao.activity.MainActivityTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.pellaro.aoao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {
	@Test
	public void aQuestionShowsItsAnswerAndTheLastRowGivesFeedback() {
		FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
		ListView list = faq.findViewById(R.id.faqListView);
		shadowOf(list).performItemClick(1);
		assertEquals("如何让更多人喜欢我？", ((TextView) dialog().findViewById(R.id.faqTextTitle)).getText());
		assertTrue(((TextView) dialog().findViewById(R.id.faqTextCnt)).getText().toString().startsWith("卡片是别人对你的第一印象"));
		dialog().findViewById(R.id.customDialogPositive).performClick();
		// Row 15, the last of the 16, holds a feedback button.
		assertEquals(16, list.getAdapter().getCount());
		list.getAdapter().getView(15, null, list).findViewById(R.id.myInfoFeedBack2).performClick();
		faq.findViewById(R.id.myInfoFeedBack).performClick();
		// Feedback is counted through the log lines that the FeedbackAgent tag writes. There must
		// be two, one for each button clicked.
		assertEquals(2, ShadowLog.getLogsForTag("FeedbackAgent").stream().filter(log -> log.msg.startsWith("startFeedbackActivity")).count());
		faq.findViewById(R.id.faqBackView).performClick();
		assertTrue(faq.isFinishing());
	}
}
