/*
 * Checks the report figures and the PDF built from them for one class of two pupils. Their answers
 * are set so that group counting shows in the results. The database is built once for the whole
 * test class. One test reads the figures from PdfDataModule, one reads the text back out of the
 * written PDF, and one needs a display for the report dialogs and is skipped without one.
 */
package de.prirotec.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.prirotec.TestSupport;
import de.prirotec.model.PdfDataModule;
import de.prirotec.model.eo.ClassEO;
import de.prirotec.model.eo.PupilEO;
import de.prirotec.model.eo.ToolInfoMapper;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

public class PdfControllerTest {

	private static ClassEO iClass;
	private static PupilEO iAdler;
	private static PupilEO iBerg;

	/**
	 * Categories and their scoring units: AR 4 questions; GE 2 questions and group 1 (7, 8); GR 3
	 * questions; SR group 2 (12, 13) and question 14. 12 units in all.
	 */
	@BeforeClass
	public static void setUpDatabase() throws Exception {
		TestSupport.setUpDatabase();
		// StartController.TOOL_GRADE is filled from the tool info by hand, since this test does
		// not start the program.
		StartController.TOOL_GRADE = new ToolInfoMapper().getToolInfo().getGrade();
		iClass = TestSupport.createClass("5a", null);
		iAdler = TestSupport.createPupil(iClass, "Adler", "Anna");
		iBerg = TestSupport.createPupil(iClass, "Berg", "Tim");
		// AR 3/4, GE 2/3 (group 1 half wrong), GR 3/3, SR 2/2: 10 of 12 units
		TestSupport.saveAnswers(iAdler.getPupilNo(), 1, 7);
		// AR 1/4, GE 2/3, GR 0/3, SR 1/2 (group 2 half wrong): 4 of 12 units
		TestSupport.saveAnswers(iBerg.getPupilNo(), 1, 2, 3, 5, 9, 10, 11, 13);
	}

	@Test
	public void resultsCountGroupsAsOneUnit() {
		PdfDataModule.clearPupilReportTable();
		PdfDataModule.preparePupilReport(iAdler.getPupilNo());
		PdfDataModule.preparePupilReport(iBerg.getPupilNo());
		PdfDataModule.prepareSchoolOverallResult();

		assertEquals(75, PdfDataModule.getPupilCategoryResult(iAdler.getPupilNo(), "Arithmetik (AR)"));
		// Two of three GE units gives 66, not 67, so results are cut to whole numbers. Adler's
		// group 1 counts as one wrong unit, though only question 7 in it is wrong.
		assertEquals(66, PdfDataModule.getPupilCategoryResult(iAdler.getPupilNo(), "Geometrie (GE)"));
		assertEquals(50, PdfDataModule.getPupilCategoryResult(iBerg.getPupilNo(), "Sachrechnen (SR)"));
		// 10 of 12 units is 83.33, cut to 83; Berg's 4 of 12 is 33.33, cut to 33.
		assertEquals(83, PdfDataModule.getPupilOverallResult(iAdler.getPupilNo()));
		assertEquals(33, PdfDataModule.getPupilOverallResult(iBerg.getPupilNo()));
		// category means AR 50, GE 66.67, GR 50, SR 75, weighted by units 4, 3, 3, 2
		assertEquals(58, PdfDataModule.getClassOverallResult(iClass.getClassNo()));
		// The class AR figure is the mean of the pupils, (75 + 25) / 2 = 50. The class overall 58
		// above is (200 + 200 + 150 + 150) / 12 = 58.33, cut down.
		assertEquals(50, PdfDataModule.getClassCategoryResult(iClass.getClassNo(), "Arithmetik (AR)"));
	}

	@Test
	public void reportNamesThePupilsWithTheirResults() throws Exception {
		// createPdf is looked up by name and made accessible because it cannot be called from
		// outside PdfController. It writes bericht.pdf into the working folder.
		Method lCreatePdf = PdfController.class.getDeclaredMethod("createPdf", String.class, ClassEO.class);
		lCreatePdf.setAccessible(true);
		lCreatePdf.invoke(new PdfController(null), "bericht.pdf", iClass);

		PdfReader lReader = new PdfReader("bericht.pdf");
		StringBuilder lText = new StringBuilder();
		for (int i = 1; i <= lReader.getNumberOfPages(); i++) {
			lText.append(PdfTextExtractor.getTextFromPage(lReader, i)).append('\n');
		}
		assertTrue(PdfTextExtractor.getTextFromPage(lReader, 1).contains("Auswertung des"));
		// A row holds the name, the results for AR, GE, GR and SR, then the overall result. The
		// whole text is the failure message.
		assertTrue(lText.toString(), lText.indexOf("Adler, Anna 75% 66% 100% 100% 83%") >= 0);
		assertTrue(lText.toString(), lText.indexOf("Berg, Tim 25% 66% 0% 50% 33%") >= 0);
		assertTrue(lText.toString(), lText.indexOf("5a 50% 66% 50% 75% 58%") >= 0);
	}

	@Test
	public void reportNeedsPupilsWithAnswers() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ClassEO lEmpty = TestSupport.createClass("5e", null);
		assertTrue(startReport(lEmpty).contains("existieren derzeit noch keine Schüler"));

		TestSupport.createPupil(lEmpty, "Cramer", "Ole");
		// One pupil with no saved answers still is not enough, and the message changes to say so.
		assertTrue(startReport(lEmpty).contains("wurden bisher bei keinem Schüler / keiner Schülerin Antworten erfasst"));
	}

	/** Presses the report button with pClass selected in the list beside it. */
	private static String startReport(ClassEO pClass) throws Exception {
		// pClass is selected in a list named li_class_list, which sits in a panel beside, not
		// inside, the panel holding the button. The report command is fired with that button as
		// source, the dialog is answered with OK, and its title and message are returned.
		DefaultListModel lModel = new DefaultListModel();
		lModel.addElement(pClass);
		JList lList = new JList(lModel);
		lList.setName("li_class_list");
		lList.setSelectedIndex(0);
		final JButton lStart = new JButton();
		JPanel lContent = new JPanel();
		JPanel lButtons = new JPanel();
		lButtons.add(lStart);
		lContent.add(lList);
		lContent.add(lButtons);
		return TestSupport.answerDialog(JOptionPane.OK_OPTION, () -> new PdfController(null)
				.actionPerformed(new ActionEvent(lStart, ActionEvent.ACTION_PERFORMED, "report_preselect_start")));
	}
}
