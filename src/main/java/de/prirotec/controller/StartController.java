package de.prirotec.controller;

import de.prirotec.model.eo.ClassEO;
import de.prirotec.model.eo.ClassMapper;
import de.prirotec.model.eo.PupilEO;
import de.prirotec.model.eo.PupilMapper;
import de.prirotec.model.eo.ToolInfoEO;
import de.prirotec.model.eo.ToolInfoMapper;
import de.prirotec.utils.Connector;
import de.prirotec.utils.Utils;
import de.prirotec.view.MainWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.jfree.ui.RefineryUtilities;

/**
 * This class contains all functionality that controls the starting
 * and basic navigation of the MainWindow.
 * 
 */
public class StartController implements ActionListener, WindowListener {

	public static MainWindow iWindowInstance;

	public static final String TOOL_VERSION = "1.0 (20111002)";
	public static String TOOL_GRADE = null;

	public static boolean DEBUG_MODE = false;

	/**
	 * The initialization of the MainWindow interface occurs here.
	 * 
	 * @param args
	 * 
	 */
	public static void main(String[] args) {
		try {
			// The tool info is read before any window exists, so a missing table throws here and
			// goes straight to the catch. In that case iWindowInstance is still null and the
			// dialog has no parent frame.
			ToolInfoMapper lMap = new ToolInfoMapper();
			ToolInfoEO lToolInfo = lMap.getToolInfo();
			// TOOL_GRADE stays null until this read succeeds.
			TOOL_GRADE = lToolInfo.getGrade();
			// check startup mode
			if (args.length > 0) {
				// Only the first argument is checked, ignoring case; any other argument starts the
				// tool normally.
				if (args[0].equalsIgnoreCase("debug")) {
					DEBUG_MODE = true;
					Utils.debug("--- RUNNING TOOL IN DEBUG MODE ---");
				}
			}

			// The static field is assigned before the window is shown, so handlers can reach the
			// window through it.
			iWindowInstance = new MainWindow(new StartController());
			iWindowInstance.setSize(810, 600);
			iWindowInstance.setVisible(true);
			// Centering runs after setSize so that the final 810x600 size is used for the
			// position.
			RefineryUtilities.centerFrameOnScreen(iWindowInstance);

		} catch (SQLSyntaxErrorException e) {
			// if tables are not found, show this message
			JOptionPane
					.showMessageDialog(
							iWindowInstance,
							"Die Datenbank für das Auswertungstool wurde noch nicht installiert.\nBitte laden Sie  die korrekte Version aus dem Internet.",
							"Datenbank nicht installiert",
							JOptionPane.ERROR_MESSAGE);
		}

	}
	
	/**
	 * This is basically the heart of the entire tool.
	 * The user is always transferred thru
	 * here. A new part is loaded here, like changes in
	 * the rootPanel of the MainWindow.
	 * 
	 */
	public void actionPerformed(ActionEvent pE) {
		// A part is loaded from menuPanel
		// Every click causes the check of a SecurityDialog
		if (pE.getActionCommand().equals("BaseBtn")) {
			ToolInfoMapper lInfoMap = new ToolInfoMapper();
			ClassMapper lClassMap = new ClassMapper();
			try {
				// The confirmation comes before anything is loaded. If the user declines, the
				// current part and its unsaved edits stay untouched.
				if (securityAlert()) {
					iWindowInstance.displayVarious(lInfoMap.getToolInfo()
							.getSchoolName(), lClassMap.getAllClasses());
				}
			} catch (SQLSyntaxErrorException e) {
				// this shouldn't happen because there have been successful
				// connects before
				e.printStackTrace();
			}
		} else if (pE.getActionCommand().equals("ClassBtn")) {
			if (securityAlert()) {
				ClassMapper lClassMap = new ClassMapper();
				ArrayList<ClassEO> lAllClasses = lClassMap.getAllClasses();
				// Index 0 preselects the first class of the list.
				iWindowInstance.displayClassPreselect(lAllClasses, 0);
			}
		} else if (pE.getActionCommand().equals("PupilBtn")) {
			if (securityAlert()) {
				ClassMapper lClassMap = new ClassMapper();
				// With no classes, the pupil list stays empty, so the view always receives a
				// non-null list.
				ArrayList<ClassEO> lAllClasses = lClassMap.getAllClasses();
				// arraylist for pupils of first selected class
				ArrayList<PupilEO> lAllPupils = new ArrayList<PupilEO>();
				// whenever there are more than 0 classes
				// load pupils of the class on top of the list
				if (lAllClasses.size() > 0) {
					// initialize pupilmapper
					PupilMapper lPupilMap = new PupilMapper();
					// and load all pupils of class on top
					lAllPupils = lPupilMap.getPupilsByClass(
							lAllClasses.get(0), false);
				}

				iWindowInstance.displayPupilPreselect(lAllClasses, lAllPupils,
						0);
			}

		} else if (pE.getActionCommand().equals("AnswersBtn")) {
			if (securityAlert()) {
				ClassMapper lClassMap = new ClassMapper();
				ArrayList<ClassEO> lAllClasses = lClassMap.getAllClasses();
				// arraylist for pupils of first selected class
				ArrayList<PupilEO> lAllPupils = new ArrayList<PupilEO>();
				// whenever there are more than 0 classes
				// load pupils of the class on top of the list
				if (lAllClasses.size() > 0) {
					// initialize pupilmapper
					PupilMapper lPupilMap = new PupilMapper();
					// and load all pupils of class on top
					lAllPupils = lPupilMap.getPupilsByClass(
							lAllClasses.get(0), true);
				}
				// Both indices 0 select the first class and the first pupil.
				iWindowInstance.displayAnswersPreselect(lAllClasses, lAllPupils,  0, 0);
			}
		} else if (pE.getActionCommand().equals("ReportBtn")) {
			if (securityAlert()) {
				ClassMapper lClassMap = new ClassMapper();
				ArrayList<ClassEO> lAllClasses = lClassMap.getAllClasses();

				iWindowInstance.displayReportPreselect(lAllClasses, 0);
			}
		}
	}

	/**
	 * Shows a warning before leaving a part (and eventually unsaved changes are
	 * lost). is only shown when something inside the part was edited.
	 * 
	 * @return (boolean) user decision whether or not to proceed
	 * 
	 */
	private boolean securityAlert() {
		if (iWindowInstance.isShowChangeDialog()) {
			int lResult = JOptionPane
					.showConfirmDialog(
							iWindowInstance,
							"Wenn Sie die Bearbeitung abbrechen, gehen nicht gespeicherte Änderungen verloren. Forfahren?",
							"Bearbeitung abbrechen",
							JOptionPane.YES_NO_OPTION);
			// NO and closing the dialog both keep the user in the current part.
			if (lResult == JOptionPane.YES_OPTION) {
				// The flag is cleared so the next navigation does not ask again until something is
				// edited.
				iWindowInstance.setShowChangeDialog(false);
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Defines the system's actions when closing the MainWindow.
	 */
	public void windowClosing(WindowEvent pE) {
		// shutdown DB before closing program
		Connector.getInstance().shutdown();
		// close program
		System.exit(0);
	}

	// Unused WindowEvent handler methods
	public void windowActivated(WindowEvent pE) {
	}

	public void windowClosed(WindowEvent pE) {
	}

	public void windowDeactivated(WindowEvent pE) {
	}

	public void windowDeiconified(WindowEvent pE) {
	}

	public void windowIconified(WindowEvent pE) {
	}

	public void windowOpened(WindowEvent pE) {
	}

}
