/*
 * Runs the setup on the shipped questions.xml and compares the database with that file. It then
 * runs the setup in a folder with no usable file and checks the error text and that no database is
 * left. The error runs happen in a child JVM.
 */
package de.prirotec.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.prirotec.TestSupport;
import de.prirotec.model.eo.ToolInfoEO;
import de.prirotec.model.eo.ToolInfoMapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class SetupToolTest {

	@Test
	public void setupCreatesTheTablesWithToolInfoAndEveryQuestion() throws Exception {
		TestSupport.setUpDatabase();

		Document lFile = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("questions.xml"));
		ToolInfoEO lInfo = new ToolInfoMapper().getToolInfo();
		// The grade, info text and question count are read from the same questions.xml the setup
		// used, so they follow that file.
		assertEquals(lFile.getElementsByTagName("grade").item(0).getTextContent(), lInfo.getGrade());
		assertEquals("Unbenannte Schule", lInfo.getSchoolName());
		assertEquals(lFile.getElementsByTagName("pdfinfotext").item(0).getTextContent(), lInfo.getPdfInfoText());
		assertEquals(lFile.getElementsByTagName("question").getLength(),
				TestSupport.count("SELECT count(*) FROM QUESTIONS"));
		// Question 7 is in group 1 of Geometrie (GE), as the report test expects.
		assertEquals(1, TestSupport.count("SELECT count(*) FROM QUESTIONS WHERE question_no = 7 AND grouping = '1'"
				+ " AND category = 'Geometrie (GE)'"));
		// The setup leaves the result, class, pupil and answer tables empty.
		for (String lTable : new String[] { "TMP_CLASS_RESULTS", "TMP_SCHOOL_RESULTS", "CLASS", "PUPIL", "ANSWERS_MAP" }) {
			assertEquals(0, TestSupport.count("SELECT count(*) FROM " + lTable));
		}
	}

	@Test
	public void setupReportsAMissingFileAndAFileWithoutQuestions() throws Exception {
		// A folder of its own, emptied first, gives the child run no questions.xml.
		File lDir = new File("setup-errors");
		TestSupport.deleteTree(lDir);
		lDir.mkdirs();

		String lOutput = runSetup(lDir);
		assertTrue(lOutput.contains("FEHLER: Beim Lesen der Eingabedatei"));
		assertFalse(lOutput.contains("erfolgreich installiert"));
		assertFalse(new File(lDir, "tooldb").exists());

		TestSupport.deleteTree(new File(lDir, "tooldb"));
		// This file has a grade and an info text but no question element.
		Files.write(Paths.get(lDir.getPath(), "questions.xml"),
				"<questions><grade>5</grade><pdfinfotext>Text</pdfinfotext></questions>".getBytes(StandardCharsets.UTF_8));
		assertTrue(runSetup(lDir).contains("FEHLER: <question> - Elemente"));
		assertFalse(new File(lDir, "tooldb").exists());
	}

	/** SetupTool ends its JVM on some errors, so these runs get a JVM of their own. */
	private static String runSetup(File pDir) throws Exception {
		// Runs the same java with this JVM's class path in pDir, so the setup's relative paths
		// resolve there. Its error output is merged into the output read back.
		Process lProcess = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), SetupTool.class.getName())
				.directory(pDir).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so the child is not left blocked on a full
		// pipe.
		String lOutput = new String(lProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		lProcess.waitFor();
		return lOutput;
	}
}
