/*
 * Starts the program once in debug mode on a fresh database. The tests check the main window and
 * the question asked before leaving an edit screen. Both tests share that one window, so the name
 * order is fixed to run the start check before the test that changes screens.
 */
package de.prirotec.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.prirotec.TestSupport;
import de.prirotec.view.MainWindow;

import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Needs a display; without one these tests are skipped. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartControllerTest {

	@BeforeClass
	public static void setUpDatabase() throws Exception {
		// Skipping here skips the whole class, before any database or window is made.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		TestSupport.setUpDatabase();
		StartController.main(new String[] { "debug" });
	}

	@Test
	public void startOpensTheWindowWithMenuAndStartPage() {
		MainWindow lWindow = StartController.iWindowInstance;
		assertTrue(StartController.DEBUG_MODE);
		assertTrue(lWindow.isVisible());
		assertEquals(810, lWindow.getWidth());
		assertEquals(600, lWindow.getHeight());
		// The spaces keep a 5 inside a longer number from passing.
		assertTrue(lWindow.getTitle().contains(" 5 "));
		for (String lCommand : new String[] { "BaseBtn", "ClassBtn", "PupilBtn", "AnswersBtn", "ReportBtn" }) {
			assertTrue(lCommand, button(lCommand).isEnabled());
		}
		// String.valueOf turns a label without text into "null", so startsWith never meets null.
		assertNotNull(TestSupport.find(JLabel.class, lWindow.getContentPane(),
				l -> String.valueOf(l.getText()).startsWith("Herzlich Willkommen!")));
	}

	@Test
	public void switchingAwayFromAnEditScreenAsksFirst() throws Exception {
		MainWindow lWindow = StartController.iWindowInstance;
		button("ClassBtn").doClick();
		button("class_preselect_new").doClick();
		assertTrue(lWindow.isShowChangeDialog());

		// Answering NO keeps the class edit screen, as its name field is still found. The returned
		// text is the dialog's title followed by its message.
		String lAsked = TestSupport.answerDialog(JOptionPane.NO_OPTION, () -> button("PupilBtn").doClick());
		assertTrue(lAsked, lAsked.startsWith("Bearbeitung abbrechen"));
		assertNotNull(TestSupport.find(JTextField.class, lWindow.getContentPane(), f -> "f_class_name".equals(f.getName())));

		// YES switches to the pupil screen and clears the flag that asks before leaving.
		assertNotNull(TestSupport.answerDialog(JOptionPane.YES_OPTION, () -> button("PupilBtn").doClick()));
		assertNotNull(TestSupport.find(JList.class, lWindow.getContentPane(), l -> "li_pupil_class_list".equals(l.getName())));
		assertFalse(lWindow.isShowChangeDialog());
	}

	private static JButton button(String pCommand) {
		return TestSupport.find(JButton.class, StartController.iWindowInstance.getContentPane(),
				b -> pCommand.equals(b.getActionCommand()));
	}
}
