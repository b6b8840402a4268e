/*
 * Checks how AnswerBank keys, formats and serialises answers. Each answer is a saveReply address
 * keyed by date, time, question and respondent, and the bank survives a round trip through its
 * answer string.
 */
package com.dalrinex.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrinex.util.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AnswerBankTest {

	private final AnswerBank bank = new AnswerBank(RuntimeEnvironment.getApplication());

	@Test
	public void answerIsTheSaveReplyAddressKeyedByTimeQuestionAndRespondent() {
		// The first two calls share time, question and respondent, so the second replaces the
		// first under one key, which leaves two answers.
		bank.addAnswer("1001", "101", "1", "1001261217120000", "2026-12-1712:00:00", Language.STD);
		bank.addAnswer("1001", "101", "2", "1001261217120000", "2026-12-1712:00:00", Language.STD);
		bank.addAnswer("1001", "102", "3", "1001261217120000", "2026-12-1712:00:00", Language.ENG);
		assertEquals(2, bank.getAnswers().size());
		String key = "Date:2026-12-17_Time:12:00:00_QuestionID:101_RespondentID:1001261217120000_Answer:";
		// Language.STD adds no language parameter, while ENG is appended as &language=ENG after
		// the timestamp.
		assertEquals("http://portal.survey-host.example/ws/saveReply?unitID=1001&questID=101&replyID=2"
				+ "&respID=1001261217120000&timestamp=2026-12-1712:00:00", bank.getAnswers().get(key));
		assertTrue(bank.getAnswers().values().stream().anyMatch(a -> a.endsWith("&replyID=3&respID=1001261217120000"
				+ "&timestamp=2026-12-1712:00:00&language=ENG")));
	}

	@Test
	public void answerStringRoundTripsAndDeletedAnswersAreGone() {
		bank.addAnswer("1001", "101", "1", "1001261217120000", "2026-12-1712:00:00", Language.STD);
		bank.addAnswer("1001", "102", "@@@hej", "1001261217120000", "2026-12-1712:00:01", Language.SVE);
		AnswerBank restored = new AnswerBank(RuntimeEnvironment.getApplication());
		// Restoring from getAnswerString gives an equal map with keys in the same order.
		restored.addAnswerString(bank.getAnswerString());
		assertEquals(bank.getAnswers(), restored.getAnswers());
		assertEquals(new ArrayList<String>(bank.getAnswers().keySet()), new ArrayList<String>(restored.getAnswers().keySet()));

		// deleteAnswers removes by key, here the first one.
		restored.deleteAnswers(new ArrayList<String>(Collections.singletonList(restored.getAnswers().keySet().iterator().next())));
		assertEquals(1, restored.getAnswers().size());
		// Empty and null strings add nothing to the bank.
		restored.addAnswerString("");
		restored.addAnswerString(null);
		assertEquals(1, restored.getAnswers().size());
	}
}
