/*
 * Exports a class to a file and imports it again, and checks that a file written under another
 * grade is refused. Both tests share one fresh database. Each test deletes the class it exported,
 * so the class count of 1 holds in either order.
 */
package de.prirotec.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.prirotec.TestSupport;
import de.prirotec.exception.InvalidVersionException;
import de.prirotec.model.eo.ClassEO;
import de.prirotec.model.eo.ClassMapper;
import de.prirotec.model.eo.PupilEO;
import de.prirotec.model.eo.PupilMapper;
import de.prirotec.model.eo.QuestionAnswerEO;
import de.prirotec.model.eo.QuestionAnswerMapper;
import de.prirotec.utils.Connector;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImportExportModuleTest {

	@BeforeClass
	public static void setUpDatabase() throws Exception {
		TestSupport.setUpDatabase();
	}

	@Test
	public void exportedClassComesBackUnderTheNewName() throws Exception {
		ClassEO lClass = TestSupport.createClass("5a", "Frau Berg");
		PupilEO lPupil = TestSupport.createPupil(lClass, "Adler", "Anna");
		TestSupport.createPupil(lClass, "Berg", "Tim");
		TestSupport.saveAnswers(lPupil.getPupilNo(), 4, 9);

		assertTrue(ImportExportModule.exportClass(lClass.getClassNo(), "klasse.exp"));
		ArrayList<String> lEntries = new ArrayList<String>();
		ZipInputStream lZip = new ZipInputStream(new FileInputStream("klasse.exp"));
		for (ZipEntry lEntry = lZip.getNextEntry(); lEntry != null; lEntry = lZip.getNextEntry()) {
			lEntries.add(lEntry.getName());
		}
		lZip.close();
		// The export is a zip archive with four entries, one of them the tool info.
		assertEquals(4, lEntries.size());
		assertTrue(lEntries.contains("toolinfo.ser"));

		// Deleting the class also removes its pupils and answers, so what follows comes from the
		// file alone.
		new ClassMapper().delete(lClass.getClassNo());
		assertTrue(ImportExportModule.importClass("5z", "klasse.exp"));

		ClassEO lImported = TestSupport.findClass("5z");
		// The imported class takes the new name and a fixed description, not the exported one.
		assertEquals("[Importierte Klasse]", lImported.getDescription());
		ArrayList<PupilEO> lPupils = new PupilMapper().getPupilsByClass(lImported, true);
		assertEquals("Adler, Anna", lPupils.get(0).toString());
		// Pupils come back sorted, and (*) marks Berg, who had no saved answers. Adler's answers
		// return with questions 4 and 9 wrong.
		assertEquals("Berg, Tim (*)", lPupils.get(1).toString());
		for (QuestionAnswerEO lAnswer : new QuestionAnswerMapper().getAllByPupil(lPupils.get(0).getPupilNo())) {
			assertEquals(lAnswer.getQuestionNo() == 4 || lAnswer.getQuestionNo() == 9 ? 0 : 1, lAnswer.getPupilAnswer());
		}

		// the class is present now
		assertFalse(ImportExportModule.importClass("5y", "klasse.exp"));
		// The second import of the same file is refused, though under a fresh name, and adds no
		// class.
		assertEquals(1, new ClassMapper().getAllClasses().size());
	}

	@Test
	public void fileOfAnotherGradeIsRefused() throws Exception {
		ClassEO lClass = TestSupport.createClass("6a", null);
		// The grade is changed directly in TOOL_INFO, so the file is written under grade 6. It is
		// set back to 5 before the import.
		Connector.getInstance().getConnection().createStatement().execute("UPDATE TOOL_INFO SET grade = '6'");
		assertTrue(ImportExportModule.exportClass(lClass.getClassNo(), "stufe6.exp"));
		Connector.getInstance().getConnection().createStatement().execute("UPDATE TOOL_INFO SET grade = '5'");
		new ClassMapper().delete(lClass.getClassNo());

		try {
			ImportExportModule.importClass("6b", "stufe6.exp");
			fail("a file of grade 6 was imported into grade 5");
		} catch (InvalidVersionException e) {
			// The refused import leaves no class behind.
			assertEquals(null, TestSupport.findClass("6b"));
		}
	}
}
