package de.prirotec.utils;

import de.prirotec.controller.StartController;
import de.prirotec.model.eo.ClassEO;
import de.prirotec.model.eo.ToolInfoMapper;

import java.awt.Component;
import java.awt.Container;
import java.sql.SQLSyntaxErrorException;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;

/**
 * Class for all kind of utilities
 *
 */
public class Utils {

	/**
	 * Generate the file export name for a class
	 * @param pSelectedClass
	 * @return
	 */
	public static String generateClassExportName(ClassEO pSelectedClass) {

		ToolInfoMapper lMap = new ToolInfoMapper();

		try {
			String lSchoolName = lMap.getToolInfo().getSchoolName();
			if (lSchoolName == null || lSchoolName.length() == 0) {
				lSchoolName = "UnbenannteSchule";
			}

			// E.g. school "Musterschule", grade 4 and class "4a" give "Musterschule-Stufe4-4a". A
			// null or empty school name becomes "UnbenannteSchule".
			String lFilename = lSchoolName + "-Stufe" + StartController.TOOL_GRADE
					+ "-" + pSelectedClass.getName();

			return lFilename;
		} catch (SQLSyntaxErrorException e) {
			// Callers get null when reading the tool info throws SQLSyntaxErrorException.
			return null;
		}
	}

	/**
	 * Generate the file export name for a report
	 * @param pSelectedClass
	 * @return
	 */
	public static String generateReportExportName(ClassEO pSelectedClass, boolean pAddClass) {

		ToolInfoMapper lMap = new ToolInfoMapper();

		try {
			String lSchoolName = lMap.getToolInfo().getSchoolName();
			if (lSchoolName == null || lSchoolName.length() == 0) {
				lSchoolName = "UnbenannteSchule";
			}

			// Without the class, the name ends with "-" and has no extension. pSelectedClass is
			// not read in that branch, so it may be null there.
			if (pAddClass) {
				String lFilename = lSchoolName + "-Stufe"
						+ StartController.TOOL_GRADE + "-" + pSelectedClass.getName()
						+ ".pdf";
				return lFilename;
			} else {
				String lFilename = lSchoolName + "-Stufe"
						+ StartController.TOOL_GRADE + "-";
				return lFilename;
			}
		} catch (SQLSyntaxErrorException e) {
			return null;
		}
	}

	/**
	 * Proof if a string is allowed for insert
	 * @param pString
	 * @return
	 */
	public static boolean checkStringRegex(String pString, boolean pCanBeEmpty, int pMaxLength) {
		
		// Allow empty string
		if(pString.length() == 0 && pCanBeEmpty) {
			return true;
		}
		
		// The pattern must match the whole string and needs at least one character, so an empty
		// string passes only through the check above. Forbidden are / ? * : ; { } " ', and the
		// backslash is checked separately.
		String lRegEx = "[^/?*:;{}\"']+";
		
		if(pString.matches(lRegEx)) {
			// Check if string contains \
			if(pString.indexOf("\\") == -1) {
				// Check max input size
				if(pString.length() <= pMaxLength) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		
		
	}

	/**
	 * Recall the text content of any GUI component at runtime
	 * @param pName of the component
	 * @param pContainer The parent container in which the comp is nested
	 * @return
	 */
	public static Object getCompContent(String pName, Container pContainer) {

		// The search starts at the parent, so components next to pContainer are found too.
		Object lReturn = _getCompContent(pName, pContainer.getParent());

		return lReturn;
	}

	private static Object _getCompContent(String pName, Container pContainer) {

		// Searches depth-first through panels, scroll panes and viewports. The first component
		// whose name matches, ignoring case, decides the result.
		for (Component lComponent : pContainer.getComponents()) {
			if (lComponent instanceof JPanel) {
				Object lRecallCompText = _getCompContent(pName, (JPanel) (lComponent));
				if (lRecallCompText != null) {
					return lRecallCompText;
				}
		    }else if(lComponent instanceof JScrollPane) {
		    			Object lRecallCompText = _getCompContent(pName, (JScrollPane)(lComponent));
		    			if (lRecallCompText != null)
		    			return lRecallCompText;
		    }else if(lComponent instanceof JViewport) {
		    			Object lRecallCompText = _getCompContent(pName, (JViewport)(lComponent));
		    			if (lRecallCompText != null)
		    			return lRecallCompText;
		    }
		    if (lComponent != null
					&& lComponent.getName() != null
					&& lComponent.getName().equalsIgnoreCase(pName)) {

				// TextFields
				if (lComponent instanceof JTextField) {
					return ((JTextField) lComponent).getText();
				}

				// Radio Buttons
				else if(lComponent instanceof JRadioButton) {
					if(((JRadioButton) lComponent).isSelected()) {
						return ((JRadioButton) lComponent).getText();
					} else {
						// An unselected radio button yields "" rather than null, so the search
						// does not go on to a same-named button elsewhere.
						return "";
					}
				}

				else if(lComponent instanceof JLabel) {
					return ((JLabel) lComponent).getText();
				}
				else if(lComponent instanceof JList) {
					JList comp = ((JList) lComponent);
					
					// An empty list or a list without a selection yields "".
					if(comp.getModel().getSize() == 0 || comp.getSelectedIndex() == -1) {
						return "";
					} else {
						return comp.getModel().getElementAt(comp.getSelectedIndex());
					}
				} else {
					// A matched component of another type ends the search in this container only;
					// enclosing containers keep looking.
					return null;
				}
			}
		}

		return null;
	}
	
	/**
	 * Cut out some characters in the middle of a file name
	 * @param pFilename
	 * @return
	 */
	public static String shortenFilename(String pFilename) {
		
		String lReturn = "";
		
		// Names over 60 characters keep their first and last 25 characters around "...", so an
		// 80-character name becomes 53 characters.
		if(pFilename.length() > 60) {
			lReturn = pFilename.substring(0, 25);
			lReturn += "...";
			lReturn += pFilename.substring(pFilename.length()-25, pFilename.length());
		} else {
			return pFilename;
		}
		
		return lReturn;
	}
	
	public static void debug(String pMsg) {
		
		// Prints only while StartController.DEBUG_MODE is set.
		if(StartController.DEBUG_MODE) {
			System.out.println("DEBUG: " + pMsg);
		}
		
	}
}
