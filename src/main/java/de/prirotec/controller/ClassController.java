package de.prirotec.controller;

import de.prirotec.model.eo.ClassEO;
import de.prirotec.model.eo.ClassMapper;
import de.prirotec.utils.Utils;
import de.prirotec.view.MainWindow;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class is responsible for all interactions that have to do with editing
 * and viewing classes, i.e. displaying class info in a preselection, showing
 * dialogs for modifying a class as well as saving changes.
 * 
 * 
 */
public class ClassController implements ActionListener, ListSelectionListener {
	/**
	 * The MainWindow instance of the application.
	 */
	private MainWindow iWindowInstance;
	/**
	 * The selected ClassEO object.
	 */
	private ClassEO iSelectedClass;
	/**
	 * The index of the selected ClassEO object within the list of all
	 * ClassEO objects for describing the ClassEO selected by the user.
	 */
	private int iSelectedClassListIdx;
	
	
	
	/*-------------------------------------------------------
	| constructor(s)
	-------------------------------------------------------*/
	/**
	 * The constructor sets the reference to the application's main 
	 * window to be able to access its variables.
	 * @param pWindowInstance The MainWindow instance
	 */
	public ClassController(MainWindow pWindowInstance){
		this.iWindowInstance = pWindowInstance;
	}



	/*-------------------------------------------------------
	| public methods
	-------------------------------------------------------*/
	/**
	 * This method is called for each action within the GUI
	 * with all event data. It offers multiple actions for handling
	 * class handling, i.e. creating, editing and deleting a class
	 * via the correspondings buttons found in the GUI as well as
	 * saving any modifications to the database.
	 * @param pE The ActionEvent
	 */
	public void actionPerformed(ActionEvent pE){
		// A null iSelectedClass makes saveClass create a new ClassEO instead of changing an
		// existing one.
		if (pE.getActionCommand() == "class_preselect_new"){			
			//show dialog for new class
			this.iSelectedClass = null;
			this.iWindowInstance.displayClassNewOrEdit(this.iSelectedClass);
			
		} else if (pE.getActionCommand() == "class_preselect_edit"){
			//show dialog to edit existing class
			try {
				// The selection is read from the list next to the edit button. If nothing is
				// selected, the exception leads to the prompt below.
				this.iSelectedClass = (ClassEO) Utils.getCompContent("li_class_list", 
						((Component) pE.getSource()).getParent()); //edit button
				this.iWindowInstance.displayClassNewOrEdit(this.iSelectedClass);
			} catch (Exception e){
				JOptionPane.showMessageDialog(iWindowInstance, "Bitte wählen Sie eine Klasse aus!");
			}
		} else if (pE.getActionCommand() == "class_preselect_delete") {
			//delete class
			try {
				this.iSelectedClass = (ClassEO) Utils.getCompContent("li_class_list", 
						((Component) pE.getSource()).getParent()); //delete button
				ClassMapper lMap = new ClassMapper();
				// The confirmation text tells the user that the class's pupils and their answers
				// are deleted with it.
				int lResult = JOptionPane.showConfirmDialog(iWindowInstance, 
						"Wollen Sie die Klasse\n" +
						this.iSelectedClass.getName() + "\n" + 
						"wirklich löschen?\n" +
						"Bitte beachten Sie, dass ebenfalls alle zur Klasse gehörenden Schüler und deren Antworten gelöscht werden!", 
						"Klasse löschen", JOptionPane.YES_NO_OPTION);
				if (lResult == JOptionPane.YES_OPTION) {
					lMap.delete(this.iSelectedClass.getClassNo());
				}
				// The list is refreshed whether or not the user confirmed.
				this.refreshClassList();
				
			} catch (Exception e) {
				JOptionPane.showMessageDialog(iWindowInstance, "Bitte wählen Sie eine Klasse aus!");
			}
		} else if (pE.getActionCommand() == "class_back") {
			this.iWindowInstance.setShowChangeDialog(false);
			this.refreshClassList();
			
		} else if (pE.getActionCommand() == "class_save") {
			// The dialog is left only if validation passed. On failure it stays open, so the
			// entered values can be corrected.
			if (this.saveClass(pE)) {
				this.iWindowInstance.setShowChangeDialog(false);
				this.refreshClassList();
			}
		}
	}

	/** 
	 * This method is called each time the list selection changes. 
	 * It updates all corresponding fields and has an impact on the displayed data.
	 */
	public void valueChanged(ListSelectionEvent pEvent) {
		JList lList = (JList) pEvent.getSource();
		// The stored index is what refreshClassList passes on when it redisplays the preselection.
		this.iSelectedClassListIdx = lList.getSelectedIndex();
		this.iSelectedClass = (ClassEO) lList.getModel().getElementAt(lList.getSelectedIndex()); //set selected class
		ClassMapper lClassMap = new ClassMapper();
		ArrayList<ClassEO> lAllClasses = lClassMap.getAllClasses();
		this.iWindowInstance.displayClassPreselect(lAllClasses, lList.getSelectedIndex());
	}
	
	/**
	 * Tries to update / create a new ClassEO instance with the
	 * desired values from the user. If not possible, a boolean
	 * "false" is returned and an error message is shown to the user.
	 * @param pActionSource The ActionEvent that was triggered on saving
	 * @return	boolean	A boolean value indicating whether the save has succeeded (true) or not (false)
	 */
	private boolean saveClass(ActionEvent pActionSource){
		//instantiate object
		if (this.iSelectedClass == null) {
			// This is reached after "class_preselect_new", which clears iSelectedClass. Edit
			// reuses the selected object and changes it in place.
			this.iSelectedClass = new ClassEO();
			this.iSelectedClass.setClassNo(null);
		}
		
		//get name
		String lParamString = (String) Utils.getCompContent("f_class_name", 
				((Component) pActionSource.getSource()).getParent());
		// The values are written to the object before validation. A rejected edit therefore still
		// leaves them on the selected ClassEO.
		this.iSelectedClass.setName(lParamString);
		
		//get description
		lParamString = (String) Utils.getCompContent("f_class_description", 
				((Component) pActionSource.getSource()).getParent());
		this.iSelectedClass.setDescription(lParamString);
	
		//check values
		if (!Utils.checkStringRegex(this.iSelectedClass.getName(), false, 50)) {
			JOptionPane.showMessageDialog(iWindowInstance, "Bitte korrigieren Sie den Klassennamen.\n"
					+ "Dieser darf nicht leer und nicht länger als 50 Zeichen sein. "
					+ "Des Weiteren darf er keines der folgenden Zeichen enthalten:\n"
					+ "/ ? * : ; { } \" \' \\ ");
			return false;
		}
		
		if (!Utils.checkStringRegex(this.iSelectedClass.getDescription(), true, 300)) {
			JOptionPane.showMessageDialog(iWindowInstance, "Bitte korrigieren Sie die Klassenbeschreibung.\n"
					+ "Diese kann leer gelassen werden, darf allerdings nicht länger als 300 Zeichen sein "
					+ "und darf keines der folgenden Zeichen enthalten:\n"
					+ "/ ? * : ; { } \" \' \\ ");
			return false;
		}
		
		//save class
		ClassMapper lMap = new ClassMapper();
		// The save is reached only when both checks passed.
		if (!lMap.save(iSelectedClass)) {
			JOptionPane.showMessageDialog(iWindowInstance, "Die Klasse konnte nicht gespeichert werden.",
					"Fehler", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Reloads the classes list from the persistence.
	 */
	private void refreshClassList(){
		ClassMapper lClassMap = new ClassMapper();
		ArrayList<ClassEO> lAllClasses = lClassMap.getAllClasses();	
		// If nothing is selected yet, the first class becomes the selection. The displayed index
		// stays iSelectedClassListIdx, which is 0 until a list selection occurs.
		if (lAllClasses.size() > 0 && this.iSelectedClass == null) {
			this.iSelectedClass = lAllClasses.get(0);
		}
		this.iWindowInstance.displayClassPreselect(lAllClasses, iSelectedClassListIdx);
	}
}
