/*
 * Starts the program with no database folder and checks that it shows the not-installed message
 * and creates no main window.
 */
package de.prirotec.controller;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.prirotec.TestSupport;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JOptionPane;

import org.junit.Assume;
import org.junit.Test;

public class StartWithoutDatabaseTest {

	@Test
	public void startWithoutSetupSaysTheDatabaseIsNotInstalled() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		TestSupport.deleteTree(new File("tooldb"));

		String lShown = TestSupport.answerDialog(JOptionPane.OK_OPTION, () -> StartController.main(new String[0]));

		assertTrue(lShown, lShown.startsWith("Datenbank nicht installiert"));
		// This holds because the test class runs in a JVM of its own, where nothing else has
		// started the program.
		assertNull(StartController.iWindowInstance);
	}
}
