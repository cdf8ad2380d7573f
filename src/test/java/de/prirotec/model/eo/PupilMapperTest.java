/*
 * Saves, lists, renames and deletes pupils of one class beside a pupil of another class. It checks
 * the sort order, the no-answers mark, and that a delete also removes the pupil's answers.
 */
package de.prirotec.model.eo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import de.prirotec.TestSupport;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class PupilMapperTest {

	@BeforeClass
	public static void setUpDatabase() throws Exception {
		TestSupport.setUpDatabase();
	}

	@Test
	public void pupilsAreSavedListedMarkedEditedAndDeletedWithAnswers() throws Exception {
		ClassEO lClass = TestSupport.createClass("5a", null);
		ClassEO lOther = TestSupport.createClass("5b", null);
		PupilEO lZiegler = TestSupport.createPupil(lClass, "Ziegler", "Anna");
		PupilEO lBerg = TestSupport.createPupil(lClass, "Berg", "Tim");
		TestSupport.createPupil(lClass, "Berg", "Lea");
		TestSupport.createPupil(lOther, "Adler", "Max");
		TestSupport.saveAnswers(lBerg.getPupilNo(), 3);

		ArrayList<PupilEO> lPupils = new PupilMapper().getPupilsByClass(lClass, true);
		assertEquals(3, lPupils.size());
		// Only pupils of the given class are listed, sorted by last name and then first name. With
		// true, pupils without saved answers get (*), so Tim, the only one with answers, is
		// unmarked.
		assertEquals("Berg, Lea (*)", lPupils.get(0).toString());
		assertEquals("Berg, Tim", lPupils.get(1).toString());
		assertEquals("Ziegler, Anna (*)", lPupils.get(2).toString());
		// With false, no mark is added.
		assertEquals("Berg, Lea", new PupilMapper().getPupilsByClass(lClass, false).get(0).toString());

		lZiegler.setLastname("Zander");
		lZiegler.setFirstname("Ina");
		new PupilMapper().save(lZiegler);
		// Zander still sorts after Berg, so the renamed pupil stays third.
		assertEquals("Zander, Ina", new PupilMapper().getPupilsByClass(lClass, false).get(2).toString());
		// a row the database refuses is reported to the caller
		lZiegler.setFirstname("a".repeat(151));
		// A 151-character first name is refused, and save returns false.
		assertFalse(new PupilMapper().save(lZiegler));

		new PupilMapper().delete(lBerg.getPupilNo());
		assertEquals(2, new PupilMapper().getPupilsByClass(lClass, false).size());
		assertEquals(0, TestSupport.count("SELECT count(*) FROM ANSWERS_MAP WHERE pupil_no = ?", lBerg.getPupilNo()));
		// findByParam finds nothing once the pupil is deleted.
		assertNull(new PupilMapper().findByParam(lBerg, false));
	}
}
