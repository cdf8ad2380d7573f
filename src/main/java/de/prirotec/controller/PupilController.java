package de.prirotec.controller;

import de.prirotec.model.eo.ClassEO;
import de.prirotec.model.eo.ClassMapper;
import de.prirotec.model.eo.PupilEO;
import de.prirotec.model.eo.PupilMapper;
import de.prirotec.utils.Utils;
import de.prirotec.view.MainWindow;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class is responsible for all interactions that have to do with editing
 * and viewing pupils, i.e. displaying pupil info in a preselection, showing
 * dialogs for modifying a pupil as well as saving changes.
 * 
 * 
 */
public class PupilController implements ActionListener, ListSelectionListener, KeyListener {
	/**
	 * The MainWindow instance of the application.
	 */
	private MainWindow iWindowInstance;
	/**
	 * The PupilEO which is used within this class.
	 */
	private PupilEO iAccessObj;
	/**
	 * The ClassEO selected for filtering the displayed pupils.
	 */
	private ClassEO iSelectedClass;
	/**
	 * The index of the selected ClassEO object within the list of all
	 * ClassEOs for describing the ClassEO selected by the user.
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
	public PupilController(MainWindow pWindowInstance){
		this.iWindowInstance = pWindowInstance;
	}
	
	
	
	/*-------------------------------------------------------
	| public methods
	-------------------------------------------------------*/
	/**
	 * This method is called for each action within the GUI
	 * with all event data. It offers multiple actions for handling
	 * pupil handling, i.e. creating, editing and deleting a pupil
	 * via the correspondings buttons found in the GUI as well as
	 * saving any modifications to the database.
	 * @param pE The ActionEvent
	 */
	public void actionPerformed(ActionEvent pE){
		if (pE.getActionCommand().equals("pupil_preselect_edit")){
			//show dialog for edit selected pupil
			try {
				//get pupil selected for editing from preselection lists
				this.iSelectedClass = (ClassEO) Utils.getCompContent("li_pupil_class_list", 
						((Component) pE.getSource()).getParent()); //edit button
				// Both the class and the pupil come from the preselection lists. If either is
				// missing, the exception leads to the prompt below.
				this.iAccessObj = (PupilEO) Utils.getCompContent("li_pupil_pupil_list", 
						((Component) pE.getSource()).getParent()); //edit button
				
				// The class name is copied onto the pupil so the edit dialog can show which class
				// it belongs to.
				this.iAccessObj.setClassDescription(this.iSelectedClass.getName());
				
				this.iWindowInstance.displayPupilNewOrEdit(iAccessObj);
			} catch (Exception e){
				JOptionPane.showMessageDialog(iWindowInstance, "Bitte wählen Sie einen Schüler / eine Schülerin aus!");
			}
				
		} else if (pE.getActionCommand().equals("pupil_preselect_new")){
			//show dialog for new pupil
			try {
				// The new pupil takes its class number from the selected class. Without any class
				// the lookup fails, and the user is asked to create a class first.
				this.iAccessObj = new PupilEO();
				
				// get selected class
				this.iSelectedClass = (ClassEO) Utils.getCompContent("li_pupil_class_list", 
						((Component) pE.getSource()).getParent()); //new button
				this.iAccessObj.setClassNo(this.iSelectedClass.getClassNo());
				this.iAccessObj.setClassDescription(this.iSelectedClass.getName());
				
				this.iWindowInstance.displayPupilNewOrEdit(this.iAccessObj);
			} catch (Exception e){
				JOptionPane.showMessageDialog(iWindowInstance, "Bitte legen Sie zunächst eine Klasse an!");
			}
		} else if (pE.getActionCommand().equals("pupil_back")){
			//return to preselection
			this.iWindowInstance.setShowChangeDialog(false);
			this.refreshPupilList();
		} else if (pE.getActionCommand().equals("pupil_save")){
			//saves data from "new" or "edit" pupil page
			if (this.savePupil(pE)) {
				// The dialog closes only after a successful save. On failure it stays open with
				// the entered values.
				this.iWindowInstance.setShowChangeDialog(false); //return to preselection
				this.refreshPupilList();
			}
		} else if (pE.getActionCommand().equals("pupil_preselect_delete")){
			//deletes selected pupil
			try {
				//get pupil selected for deleting from preselection lists
				this.iAccessObj = (PupilEO) Utils.getCompContent("li_pupil_pupil_list", 
						((Component) pE.getSource()).getParent()); //delete button
				// The confirmation text tells the user that the pupil's answers are deleted too.
				// The list is refreshed whether or not the user confirmed.
				PupilMapper lMap = new PupilMapper();
				int lResult = JOptionPane.showConfirmDialog(iWindowInstance, 
						"Wollen Sie den Schüler\n" +
						this.iAccessObj.getLastname() + ", " + 
						this.iAccessObj.getFirstname() + "\n" + 
						"wirklich löschen?\n" +
						"Bitte beachten Sie, dass ebenfalls alle zum Schüler gehörenden Antworten gelöscht werden!", 
						"Schüler löschen", JOptionPane.YES_NO_OPTION);
				if (lResult == JOptionPane.YES_OPTION) {
					lMap.delete(this.iAccessObj.getPupilNo());
				}
				this.refreshPupilList();
			} catch (Exception e){
				JOptionPane.showMessageDialog(iWindowInstance, "Bitte wählen Sie einen Schüler / eine Schülerin aus!");
			}
		}
	}
	
	/**
	 * Tries to update / create a new pupilEO instance with the
	 * desired values from the user. If not possible, a boolean
	 * "false" is returned and an error message is shown to the user.
	 * @param pActionSource The ActionEvent that was triggered on saving
	 * @return	True if the saving has succeeded, false otherwise
	 */
	private boolean savePupil(ActionEvent pActionSource){
		
		//instantiate object
		if (this.iAccessObj == null) {
			// This is reached only when no new or edit action set iAccessObj first, for example
			// after setAccessObj(null). No class number is set here.
			this.iAccessObj = new PupilEO();
			this.iAccessObj.setPupilNo(null);
		}
		
		//get values
		String lParamString = (String) Utils.getCompContent("f_pupil_lastname", 
				((Component) pActionSource.getSource()).getParent());
		// The names are written to the object before validation, so a rejected edit still leaves
		// them on iAccessObj.
		this.iAccessObj.setLastname(lParamString);
		
		lParamString = (String) Utils.getCompContent("f_pupil_firstname", 
				((Component) pActionSource.getSource()).getParent());
		this.iAccessObj.setFirstname(lParamString);
	
		//check values
		
		if (!Utils.checkStringRegex(this.iAccessObj.getLastname(), false, 150)) {
			JOptionPane.showMessageDialog(iWindowInstance, "Bitte korrigieren Sie den Namen.\n"
					+ "Dieser darf nicht leer und nicht länger als 150 Zeichen sein. "
					+ "Des Weiteren darf er keines der folgenden Zeichen enthalten:\n"
					+ "/ ? * : ; { } \" \' \\ ");
			return false;
		}
		if (!Utils.checkStringRegex(this.iAccessObj.getFirstname(), false, 150)) {
			JOptionPane.showMessageDialog(iWindowInstance, "Bitte korrigieren Sie den Vornamen.\n"
					+ "Dieser darf nicht leer und nicht länger als 150 Zeichen sein. "
					+ "Des Weiteren darf er keines der folgenden Zeichen enthalten:\n"
					+ "/ ? * : ; { } \" \' \\ ");
			return false;
		}
		
		//save pupil
		PupilMapper lMap = new PupilMapper();
		if (!lMap.save(this.iAccessObj)) {
			JOptionPane.showMessageDialog(iWindowInstance, "Der Schüler / die Schülerin konnte nicht gespeichert werden.",
					"Fehler", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * Reloads the pupils list from the persistence.
	 */
	private void refreshPupilList(){
		//refresh lists
		ClassMapper lClassMap = new ClassMapper();
		ArrayList<ClassEO> lAllClasses = lClassMap.getAllClasses();
		ArrayList<PupilEO> lAllPupils = new ArrayList<PupilEO>();
		// Without any class, an empty pupil list is shown.
		if (lAllClasses.size() > 0) {
			PupilMapper lPupilMap = new PupilMapper();
			if (this.iSelectedClass != null) { // a class has already been selected
				lAllPupils = lPupilMap.getPupilsByClass(this.iSelectedClass, false);
			} else { // prevent null pointer
				// The first class becomes the filter and is kept for later refreshes. The
				// displayed index iSelectedClassListIdx is 0 until a list selection occurs, which
				// matches this class.
				this.iSelectedClass = lAllClasses.get(0);
				lAllPupils = lPupilMap.getPupilsByClass(lAllClasses.get(0), false);
			}
		}
		this.iWindowInstance.displayPupilPreselect(lAllClasses, lAllPupils, iSelectedClassListIdx);
	}
	
	/** 
	 * This method is called each time the list selection changes. 
	 * It updates all corresponding fields and has an impact on the displayed data.
	 */
	public void valueChanged(ListSelectionEvent pEvent) {
		JList lList = (JList) pEvent.getSource();
		// This listener assumes its source is the class list, because every element is cast to
		// ClassEO.
		this.iSelectedClassListIdx = lList.getSelectedIndex();
		this.iSelectedClass = (ClassEO) lList.getModel().getElementAt(lList.getSelectedIndex()); //set selected class
		ClassMapper lClassMap = new ClassMapper();
		ArrayList<ClassEO> lAllClasses = lClassMap.getAllClasses();
		PupilMapper lPupilMap = new PupilMapper();
		ArrayList<PupilEO> lSelectedClassPupils = lPupilMap.getPupilsByClass(this.iSelectedClass, false);
		this.iWindowInstance.displayPupilPreselect(lAllClasses, lSelectedClassPupils, lList.getSelectedIndex());
	}
	
	/**
	 * @return 	the iWindowInstance
	 */
	public MainWindow getWindowInstance() {
		return iWindowInstance;
	}



	/**
	 * @param pWindowInstance 	the iWindowInstance to set
	 */
	public void setWindowInstance(MainWindow pWindowInstance) {
		this.iWindowInstance = pWindowInstance;
	}



	/**
	 * @return 	the pupil
	 */
	public PupilEO getAccessObj() {
		return iAccessObj;
	}



	/**
	 * @param pAccessObj 	the pupil to set
	 */
	public void setAccessObj(PupilEO pAccessObj) {
		// The value set here decides whether savePupil changes this pupil (non-null) or creates a
		// new one (null).
		this.iAccessObj = pAccessObj;
	}



	/**
	 * @return 	the iSelectedClass
	 */
	public ClassEO getSelectedClass() {
		return iSelectedClass;
	}



	/**
	 * @param pSelectedClass 	the iSelectedClass to set
	 */
	public void setSelectedClass(ClassEO pSelectedClass) {
		// This class filters the pupils shown by refreshPupilList.
		this.iSelectedClass = pSelectedClass;
	}



	/**
	 * @return 	the iSelectedClassListIdx
	 */
	public int getSelectedClassListIdx() {
		return iSelectedClassListIdx;
	}



	/**
	 * @param pSelectedClassListIdx 	the iSelectedClassListIdx to set
	 */
	public void setSelectedClassListIdx(int pSelectedClassListIdx) {
		this.iSelectedClassListIdx = pSelectedClassListIdx;
	}
	
	/**
	 * Of the key events, only keyTyped reacts, and it only writes to standard output.
	 */
	public void keyPressed(KeyEvent pKeyEvent) {
	}



	public void keyReleased(KeyEvent pKeyEvent) {
	}



	public void keyTyped(KeyEvent pKeyEvent) {
		System.out.println("key pressed: " + pKeyEvent.getKeyCode());		
	}
}
