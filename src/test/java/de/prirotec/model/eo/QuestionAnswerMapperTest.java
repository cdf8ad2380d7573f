/*
 * Checks that a pupil's answer list holds one row for each question, marked right until saved, and
 * that saving again updates the rows instead of adding new ones. Two pupils share the database so
 * the test can show that one pupil's saved answers never appear in the other's list.
 */
package de.prirotec.model.eo;

import static org.junit.Assert.assertEquals;

import de.prirotec.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class QuestionAnswerMapperTest {

	@BeforeClass
	public static void setUpDatabase() throws Exception {
		TestSupport.setUpDatabase();
	}

	@Test
	public void answersStartRightAndReloadAsSaved() throws Exception {
		ClassEO lClass = TestSupport.createClass("5a", null);
		PupilEO lAnswered = TestSupport.createPupil(lClass, "Adler", "Anna");
		PupilEO lNew = TestSupport.createPupil(lClass, "Berg", "Tim");
		int lQuestions = TestSupport.count("SELECT count(*) FROM QUESTIONS");

		// Before any save, the list already has a row for each question, marked right and carrying
		// this pupil's number.
		ArrayList<QuestionAnswerEO> lFirst = new QuestionAnswerMapper().getAllByPupil(lAnswered.getPupilNo());
		assertEquals(lQuestions, lFirst.size());
		for (QuestionAnswerEO lAnswer : lFirst) {
			assertEquals(1, lAnswer.getPupilAnswer());
			assertEquals(lAnswered.getPupilNo(), lAnswer.getPupilNo());
		}
		assertEquals("AR", lFirst.get(0).getQuestionCategoryAbbreviation());

		TestSupport.saveAnswers(lAnswered.getPupilNo(), 2, 7, 14);
		// saving again updates the rows instead of adding new ones
		TestSupport.saveAnswers(lAnswered.getPupilNo(), 2, 7);
		// Only Adler has saved rows, so the table holds exactly one row per question after two
		// saves.
		assertEquals(lQuestions, TestSupport.count("SELECT count(*) FROM ANSWERS_MAP"));

		ArrayList<QuestionAnswerEO> lReloaded = new QuestionAnswerMapper().getAllByPupil(lAnswered.getPupilNo());
		assertEquals(lQuestions, lReloaded.size());
		for (QuestionAnswerEO lAnswer : lReloaded) {
			// Question 14 is right again, so the second save replaced the first.
			assertEquals(Arrays.asList(2, 7).contains(lAnswer.getQuestionNo()) ? 0 : 1, lAnswer.getPupilAnswer());
		}

		// another pupil's answers do not show for a pupil without answers
		for (QuestionAnswerEO lAnswer : new QuestionAnswerMapper().getAllByPupil(lNew.getPupilNo())) {
			assertEquals(1, lAnswer.getPupilAnswer());
			assertEquals(lNew.getPupilNo(), lAnswer.getPupilNo());
		}

		// a pupil with some answers still gets every question, also those only others answered
		QuestionAnswerEO lFirstOfNew = new QuestionAnswerMapper().getAllByPupil(lNew.getPupilNo()).get(0);
		lFirstOfNew.setPupilAnswer(0);
		new QuestionAnswerMapper().save(lFirstOfNew);
		ArrayList<QuestionAnswerEO> lPartly = new QuestionAnswerMapper().getAllByPupil(lNew.getPupilNo());
		assertEquals(lQuestions, lPartly.size());
		// The first question keeps its saved answer, and the other rows carry this pupil's number
		// rather than being taken from Adler's rows.
		assertEquals(0, lPartly.get(0).getPupilAnswer());
		assertEquals(lNew.getPupilNo(), lPartly.get(1).getPupilNo());

		// The categories come back in this order.
		assertEquals(Arrays.asList("Arithmetik (AR)", "Geometrie (GE)", "Größen (GR)", "Sachrechnen (SR)"),
				QuestionMapper.getCategoryList());
	}
}
