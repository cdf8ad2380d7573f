/*
 * Saves, edits, lists and deletes classes on a fresh database. It checks that deleting a class
 * also removes its pupils and their answers.
 */
package de.prirotec.model.eo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import de.prirotec.TestSupport;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClassMapperTest {

	@BeforeClass
	public static void setUpDatabase() throws Exception {
		TestSupport.setUpDatabase();
	}

	@Test
	public void classesAreSavedEditedListedByNameAndDeletedWithPupilsAndAnswers() throws Exception {
		ClassEO lClass = TestSupport.createClass("5c", "Frau Berg");
		TestSupport.createClass("5a", "");

		lClass.setName("5b");
		lClass.setDescription("Herr Kuhn");
		new ClassMapper().save(lClass);
		// a row the database refuses is reported to the caller
		ClassEO lTooLong = new ClassEO();
		lTooLong.setName("a".repeat(51));
		// A 51-character name is refused by the database, and save returns false.
		assertFalse(new ClassMapper().save(lTooLong));

		ArrayList<ClassEO> lAll = new ClassMapper().getAllClasses();
		// There are two classes because the refused one was not added and the edit changed the
		// row, keeping its class number.
		assertEquals(2, lAll.size());
		// Classes are sorted by name, and an empty description leaves only the name.
		assertEquals("5a", lAll.get(0).toString());
		assertEquals("5b - Herr Kuhn", lAll.get(1).toString());
		assertEquals(lClass.getClassNo(), lAll.get(1).getClassNo());

		PupilEO lPupil = TestSupport.createPupil(lClass, "Adler", "Anna");
		// With no wrong questions, every answer is saved as right, giving rows for the delete to
		// remove.
		TestSupport.saveAnswers(lPupil.getPupilNo());
		new ClassMapper().delete(lClass.getClassNo());

		assertNull(TestSupport.findClass("5b"));
		assertEquals(0, TestSupport.count("SELECT count(*) FROM PUPIL WHERE class_no = ?", lClass.getClassNo()));
		assertEquals(0, TestSupport.count("SELECT count(*) FROM ANSWERS_MAP"));
		assertEquals(1, new ClassMapper().getAllClasses().size());
	}
}
