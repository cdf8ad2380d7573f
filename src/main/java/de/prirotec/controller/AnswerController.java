package de.prirotec.controller;

import de.prirotec.model.eo.ClassEO;
import de.prirotec.model.eo.ClassMapper;
import de.prirotec.model.eo.PupilEO;
import de.prirotec.model.eo.PupilMapper;
import de.prirotec.model.eo.QuestionAnswerEO;
import de.prirotec.model.eo.QuestionAnswerMapper;
import de.prirotec.model.eo.QuestionMapper;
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
 * and viewing pupil answers, i.e. displaying answers from a specific pupil in a 
 * specific class as well as saving changes.
 * 
 */
public class AnswerController implements ActionListener, ListSelectionListener {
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
	/**
	 * The selected PupilEO object.
	 */
	private PupilEO iSelectedPupil;
	/**
	 * The index of the selected PupilEO object within the list of all
	 * PupilEO objects for describing the PupilEO selected by the user.
	 */
	private int iSelectedPupilListIdx; 
	/**
	 * The list of all QuestionAnswerEOs of the PupilEO selected.
	 */
	private ArrayList<QuestionAnswerEO> iQuestions;
	
	
	
	/*-------------------------------------------------------
	| constructor(s)
	-------------------------------------------------------*/
	/**
	 * The constructor sets the reference to the application's main 
	 * window to be able to access its variables.
	 * @param pWindowInstance The MainWindow instance
	 */
	public AnswerController(MainWindow pWindowInstance){
		this.iWindowInstance = pWindowInstance;
	}
	
	
	
	/*-------------------------------------------------------
	| public methods
	-------------------------------------------------------*/
	/**
	 * This method is called for each action within the GUI
	 * with all event data. It offers multiple actions for handling
	 * answer review, i.e. previewing and displaying answers, saving
	 * modifications to the database and showing an explanation for the
	 * category abbreviations.
	 * @param pE The ActionEvent
	 */
	public void actionPerformed(ActionEvent pE) {
		// Each branch handles one action command. The class and pupil are read from sibling
		// components of the pressed button, so the buttons and lists must share one parent
		// container.
		if (pE.getActionCommand() == "answers_preselect_start"){
			//preselect answers (select class and pupil) - reload lists
			try {
				// The list is cleared before the lookup, so if reading the selection fails the
				// previous pupil's answers are not kept.
				this.iQuestions = null;
				QuestionAnswerMapper lMap = new QuestionAnswerMapper();
				
				//get class from preselection
				this.iSelectedClass = (ClassEO) Utils.getCompContent("li_answers_class_list", 
						((Component) pE.getSource()).getParent()); //start button
		
				//get pupil from preselection
				this.iSelectedPupil = (PupilEO) Utils.getCompContent("li_answers_pupil_list", 
						((Component) pE.getSource()).getParent()); //start button
				
				// get answers
				this.iQuestions = lMap.getAllByPupil(this.iSelectedPupil.getPupilNo());
				// The header has the form "Lastname, Firstname (ClassName)".
				String lPupilInfo = this.iSelectedPupil.getLastname() + ", " + 
						this.iSelectedPupil.getFirstname() + " (" + 
						this.iSelectedClass.getName() + ")"; 
				this.iWindowInstance.displayAnswers(this.iQuestions, lPupilInfo);
				
			} catch (Exception e){
				// Every exception in this branch ends in this prompt, whether a pupil was missing
				// or the answer lookup itself failed.
				JOptionPane.showMessageDialog(iWindowInstance, "Bitte wählen Sie einen Schüler / eine Schülerin aus!");
			}
		} else if (pE.getActionCommand() == "answers_back") {
			//show preselection for answers (select class and pupil)
			this.iQuestions = null;
			// Going back rebuilds the preselection and passes the stored class and pupil indices,
			// so the user returns to the same selection.
			ClassMapper lClassMap = new ClassMapper();
			ArrayList<ClassEO> lAllClasses = lClassMap.getAllClasses();
			ArrayList<PupilEO> lAllPupils = new ArrayList<PupilEO>();
			// Pupils are loaded only when at least one class exists; otherwise an empty pupil list
			// is shown.
			if (lAllClasses.size() > 0) {
				PupilMapper lPupilMap = new PupilMapper();
				lAllPupils = lPupilMap.getPupilsByClass(this.iSelectedClass, true);
			}
			this.iWindowInstance.setShowChangeDialog(false);
			this.iWindowInstance.displayAnswersPreselect(lAllClasses, lAllPupils, 
					this.iSelectedClassListIdx, this.iSelectedPupilListIdx);
		} else if (pE.getActionCommand() == "answers_save") {
			QuestionAnswerMapper lMap = new QuestionAnswerMapper();
			// Row i of the answer view is read from fields named "f_answers_right_" plus i, for
			// example "f_answers_right_3" for iQuestions.get(3). The view must therefore build its
			// fields in the same order as this list.
			for (int i=0; i<this.iQuestions.size(); i++) {
				QuestionAnswerEO lCurrent = this.iQuestions.get(i);
				
				//store correct answer
				String lAnswRight = (String) Utils.getCompContent("f_answers_right_"+i, 
						((Component) pE.getSource()).getParent());
				// Any text other than "richtig", in any letter case, stores 0, and that includes
				// empty text.
				if (lAnswRight.equalsIgnoreCase("richtig")) {
					lCurrent.setPupilAnswer(1);
				} else {
					lCurrent.setPupilAnswer(0);
				}
				
				String lAnswWrong = (String) Utils.getCompContent("f_answers_wrong_"+i, 
						((Component) pE.getSource()).getParent());
				
				
				
				Utils.debug("pupil no: " + iQuestions.get(i).getPupilNo()
						+ "// i: " + i
						+ " // lAnswRight: " + lAnswRight +
						" // lAnswWrong: " + lAnswWrong);
				
				// Each answer is saved on its own, in list order. On a failure the form stays open.
				if (!lMap.save(lCurrent)) {
					JOptionPane.showMessageDialog(iWindowInstance, "Die Antworten konnten nicht gespeichert werden.",
							"Fehler", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			// After saving, the preselection is rebuilt exactly as in "answers_back".
			this.iQuestions = null;
			ClassMapper lClassMap = new ClassMapper();
			ArrayList<ClassEO> lAllClasses = lClassMap.getAllClasses();
			ArrayList<PupilEO> lAllPupils = new ArrayList<PupilEO>();
			if (lAllClasses.size() > 0) {
				PupilMapper lPupilMap = new PupilMapper();
				lAllPupils = lPupilMap.getPupilsByClass(this.iSelectedClass, true);
			}
			this.iWindowInstance.setShowChangeDialog(false);
			this.iWindowInstance.displayAnswersPreselect(lAllClasses, lAllPupils, 
					this.iSelectedClassListIdx, this.iSelectedPupilListIdx);
		} else if (pE.getActionCommand() == "answers_show_abbreviation") {
			ArrayList<String> lCatList = QuestionMapper.getCategoryList();
			String lDisplayString = "Liste vorhandener Kategorien (Abkürzungen in Klammern):\n\n";
			for (int i=0; i<lCatList.size(); i++) {
				lDisplayString += lCatList.get(i) + "\n";
			}
			lDisplayString += "\n";
			JOptionPane.showMessageDialog(this.iWindowInstance, lDisplayString);
		}
	}
		
	/** 
	 * This method is called each time the list selection changes. 
	 * It updates all corresponding fields and has an impact on the displayed data.
	 */
	public void valueChanged(ListSelectionEvent pEvent) {
		// One listener serves both preselection lists, and the list is identified by its component
		// name, ignoring letter case.
		JList lList = (JList) pEvent.getSource();
		if (lList.getName().equalsIgnoreCase("li_answers_class_list")) {
			this.iSelectedClassListIdx = lList.getSelectedIndex();
			this.iSelectedClass = (ClassEO) lList.getModel().getElementAt(lList.getSelectedIndex()); //set selected class
			ClassMapper lClassMap = new ClassMapper();
			ArrayList<ClassEO> lAllClasses = lClassMap.getAllClasses();
			PupilMapper lPupilMap = new PupilMapper();
			ArrayList<PupilEO> lSelectedClassPupils = 
				lPupilMap.getPupilsByClass(this.iSelectedClass, true);
			// After a class change, the pupil list is refilled for that class, and pupil index 0
			// selects its first pupil.
			this.iWindowInstance.displayAnswersPreselect(lAllClasses,
					lSelectedClassPupils, lList.getSelectedIndex(), 0);
		} else if (lList.getName().equalsIgnoreCase("li_answers_pupil_list")) {
			// Only the index is stored here. The pupil object itself is read from the list when
			// the start button is pressed.
			this.iSelectedPupilListIdx = lList.getSelectedIndex();
		}
	}
}
