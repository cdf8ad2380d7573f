/*
 * Handles the buttons of the "Verschiedenes" section by comparing the action command: saving the
 * school name, exporting one class to an .exp file, and importing an .exp file under a new class
 * name. Each branch reads its inputs with Utils.getCompContent from the parent container of the
 * button that fired the event. Each branch also reports its outcome through JOptionPane dialogs
 * owned by the shared MainWindow. Saving goes through ToolInfoMapper and the file work through
 * ImportExportModule, and a successful import reloads the class list view.
 */
package de.prirotec.controller;

import de.prirotec.exception.InvalidVersionException;
import de.prirotec.model.ImportExportModule;
import de.prirotec.model.eo.ClassEO;
import de.prirotec.model.eo.ClassMapper;
import de.prirotec.model.eo.ToolInfoMapper;
import de.prirotec.utils.Utils;
import de.prirotec.view.MainWindow;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This class is the ActionListener for the "Verschiedenes" section
 * of the tool, such as "Import" and "Export" functions.
 * 
 */
public class VariousController implements ActionListener {

	/**
	 * Owner window for every dialog shown here, and the view that switches to the class preselect
	 * after a successful import.
	 */
	private MainWindow iWindowInstance;
	
	/**
	 * VariousController constructor.
	 * 
	 * @param pWindowInstance
	 * 
	 */
	public VariousController(MainWindow pWindowInstance) {
		iWindowInstance = pWindowInstance;
	}

	/**
	 * All possible inputs in the "Verschiedenes" section are handled here.
	 * 
	 */
	public void actionPerformed(ActionEvent pE) {
		// save new schoolname
		if (pE.getActionCommand() == "various_save_schoolname") {
			// start and connect mapper
			ToolInfoMapper lMap = new ToolInfoMapper();

			// get user input (current renderer element)
			String lSchoolName = (String) Utils.getCompContent(
					"f_various_schoolname", ((Component) pE.getSource())
							.getParent());

			// check for valid input
			if (!Utils.checkStringRegex(lSchoolName, false, 50)) {
				// Nothing is saved when validation fails; the 50 passed to checkStringRegex
				// matches the length limit named in the message.
				JOptionPane
						.showMessageDialog(
								iWindowInstance,
								"Bitte korrigieren Sie den Namen der Schule.\nDieser darf nicht leer sein, nicht länger als 50 Zeichen sein und keines der folgenden Zeichen enthalten:\n/ ? * : ; { } \" ' \\ ");
			} else {
				// Reached only after validation passes, so the mapper receives only names accepted
				// by checkStringRegex.
				lMap.saveSchoolName(lSchoolName);
				JOptionPane.showMessageDialog(iWindowInstance,
						"Der Name der Schule wurde gespeichert.");
			}

		} else if (pE.getActionCommand() == "various_export") {
			// check if class is selected
			Object lElem = Utils.getCompContent("li_various_export_class_list",
					((Component) pE.getSource()).getParent());

			// stop if no class is selected
			if (lElem.toString() == "") {
				// Taken when the selected list element's text is empty, which the message treats
				// as the class list having no entries.
				JOptionPane
						.showMessageDialog(iWindowInstance,
								"Derzeit sind keine Klassen vorhanden. Klicken Sie auf 'Klassen verwalten', um diese anzulegen.");
			}
			// otherwise get class no.
			else {

				// The filter only narrows what the dialog lists, so the chosen name can still lack
				// the extension; the code below adds it.
				JFileChooser lFileChooser = new JFileChooser();
				lFileChooser.setFileFilter(new FileNameExtensionFilter(
						"Auswertungstool Exportdateien (*.exp)", "exp"));

				// get selected class
				// listRenderer returns an eo
				ClassEO lSelectedClass = (ClassEO) Utils
						.getCompContent("li_various_export_class_list",
								((Component) pE.getSource()).getParent());

				// Preselects a file name built from the selected class, so the user can accept the
				// dialog without typing a name.
				lFileChooser
						.setSelectedFile(new File(Utils
								.generateClassExportName(lSelectedClass)));

				// Any result other than APPROVE_OPTION, such as cancel, leaves the branch without
				// exporting or showing a message.
				int lResult = lFileChooser.showSaveDialog(null);

				if (lResult == JFileChooser.APPROVE_OPTION) {

					// The absolute path is the export target, while the bare file name below is
					// used only in the overwrite prompt.
					String lZipFilename = lFileChooser.getSelectedFile()
							.getAbsolutePath();

					if (lZipFilename.length() > 0) {
						// Logs only the last four characters of the path, the part the extension
						// check looks at.
						Utils.debug("Modified filename: "
								+ lZipFilename.substring(
										lZipFilename.length() - 4, lZipFilename
												.length()));

						String lSingleFilename = lFileChooser.getSelectedFile()
								.getName();

						// Case-insensitive check of the last four characters. For example,
						// "klasse4b" becomes "klasse4b.exp", while "Klasse4b.EXP" is kept as is.
						if (!lZipFilename.substring(
								lZipFilename.length() - 4, lZipFilename
										.length()).equalsIgnoreCase(".exp")) {
							// The suffix is added to both the path and the display name, so the
							// existence check and the prompt refer to the file that will actually
							// be written.
							lZipFilename += ".exp";
							lSingleFilename += ".exp";
						}

						// The existence check runs after the suffix is added, so it tests the
						// final target path.
						File lCheckFile = new File(lZipFilename);

						// if selected file exists, ask
						// whether to continue
						if (lCheckFile.exists()) {
							// Reuses lResult for the user's answer to the overwrite question.
							lResult = JOptionPane
									.showConfirmDialog(
											iWindowInstance,
											"Die Datei\n'"
													+ lSingleFilename
													+ "'\nexistiert bereits und wird überschrieben. Möchten Sie fortfahren?",
											"Datei existiert bereits",
											JOptionPane.YES_NO_OPTION);

							// NO or closing the prompt ends the branch with no export and no
							// message.
							if (lResult == JOptionPane.YES_OPTION) {
								// do export here
								if (ImportExportModule.exportClass(
										lSelectedClass.getClassNo(),
										lZipFilename)) {
									// ImportExportModule.exportClass returned true. The path is
									// shown through Utils.shortenFilename to keep the dialog
									// readable.
									JOptionPane
											.showMessageDialog(
													iWindowInstance,
													"Die Klasse\n"
															+ lSelectedClass
																	.getName()
															+ "\ninklusive Schülern und Antworten wurde erfolgreich nach\n"
															+ Utils.shortenFilename(lZipFilename)
															+ "\n exportiert.");
								} else {
									// Reached when exportClass returns false; the message points
									// the user to a read-only or open target file.
									JOptionPane
											.showMessageDialog(
													iWindowInstance,
													"Beim Export ist ein Fehler aufgetreten.\nBitte stellen Sie sicher, dass die Zieldatei nicht schreibgeschützt und nicht geöffnet ist.",
													"Export fehlgeschlagen",
													JOptionPane.ERROR_MESSAGE);
								}
							}
						} else {
							// execute export
							if (ImportExportModule.exportClass(lSelectedClass
									.getClassNo(), lZipFilename)) {
								// This is the same export and reporting as the overwrite branch,
								// used when the target file does not exist yet.
								JOptionPane
										.showMessageDialog(
												iWindowInstance,
												"Die Klasse\n"
														+ lSelectedClass
																.getName()
														+ "\ninklusive Schülern und Antworten wurde erfolgreich nach\n"
														+ Utils.shortenFilename(lZipFilename)
														+ "\n exportiert.");
							} else {
								JOptionPane
										.showMessageDialog(
												iWindowInstance,
												"Beim Export ist ein Fehler aufgetreten.\nBitte stellen Sie sicher, dass die Zieldatei nicht schreibgeschützt und nicht geöffnet ist.",
												"Export fehlgeschlagen",
												JOptionPane.ERROR_MESSAGE);
							}
						}

					}
				}
			}

		} else if (pE.getActionCommand() == "various_import") {

			// check if class name is not empty and valid
			String lImportClassName = (String) Utils.getCompContent(
					"f_various_import_classname", ((Component) pE.getSource())
							.getParent());

			// The class name is validated before any file dialog opens, so a bad name stops the
			// import without a file being chosen.
			if (!Utils.checkStringRegex(lImportClassName, false, 50)) {
				JOptionPane
						.showMessageDialog(
								iWindowInstance,
								"Bitte geben Sie einen Klassennamen an, unter dem die zu Importierenden Daten (Schüler, Antworten) gespeichert werden sollen.\nDieser darf nicht leer und nicht länger als 50 Zeichen sein. Des Weiteren darf er keines der folgenden Zeichen enthalten:\n/ ? * : ; { } \" ' \\ ");
				// Returns early; the rest of the import branch needs a valid name.
				return;
			}

			// Unlike export, no file name is preselected because the user picks an existing source
			// file.
			JFileChooser lFileChooser = new JFileChooser();
			// restrict filechooser to exp files
			lFileChooser.setFileFilter(new FileNameExtensionFilter(
					"Auswertungstool Exportdateien", "exp"));

			// A save-style dialog is used to pick the source file, and existence is not checked
			// here.
			int lResult = lFileChooser.showSaveDialog(null);

			if (lResult == JFileChooser.APPROVE_OPTION) {

				String lZipFilename = lFileChooser.getSelectedFile()
						.getAbsolutePath();

				if (lZipFilename.length() > 0) {

					// Unlike export, a missing .exp extension is not appended; it aborts the
					// import.
					if (!lZipFilename
							.substring(lZipFilename.length() - 4,
									lZipFilename.length())
							.equalsIgnoreCase(".exp")) {
						JOptionPane
								.showMessageDialog(iWindowInstance,
										"Bitte eine Exportdatei (Endung .exp) auswählen. Importvorgang abgebrochen.");
						return;
					}
					// do import here
                    try {
                        // importClass stores the file's pupils and answers under the entered class
                        // name and reports success as a boolean.
                        if (ImportExportModule.importClass(lImportClassName,
                               lZipFilename)) {
                          JOptionPane
                               .showMessageDialog(
                                       iWindowInstance,
                                       "Die Klasse\n"
                                               + lImportClassName
                                               + "\ninklusive Schülern und Antworten wurde erfolgreich in Ihr Auswertungstool importiert.");
                          // Reloads every class and shows the class preselect view at index 0, so
                          // the imported class appears without navigating again.
                          ClassMapper lClassMap = new ClassMapper();
                          ArrayList<ClassEO> lAllClasses = lClassMap.getAllClasses();
                          iWindowInstance.displayClassPreselect(lAllClasses, 0);

                        } else {
                          // A false result covers a read-only or open source file and an attempt
                          // to import a class that already exists.
                          JOptionPane
                                   .showMessageDialog(
                                           iWindowInstance,
                                           "Beim Import ist ein Fehler aufgetreten.\nBitte stellen Sie sicher, dass die Quelldatei nicht schreibgeschützt und nicht geöffnet ist.\nEs ist ebenfalls nicht möglich, eine Klasse zu importieren, die bereits in dieser Version des Auswertungstools existiert.",
                                           "Import fehlgeschlagen",
                                           JOptionPane.ERROR_MESSAGE);
                        }
                    } catch (InvalidVersionException e) {
                               // importClass signals a file whose questions belong to a different
                               // grade by throwing InvalidVersionException, and nothing is
                               // imported in that case.
                               JOptionPane
                               .showMessageDialog(
                                       iWindowInstance,
                                       "Die von Ihnen gewählte Import-Datei basiert auf Testfragen einer anderen Stufe.\n\nBitte beachten Sie, dass Sie nur Klassen der selben Stufe importieren können.",
                                       "Import kann nicht durchgeführt werden",
                                       JOptionPane.ERROR_MESSAGE);
                    }

				}
			}

		}

	}

}
