/*
 * Builds every screen of the evaluation tool inside this one Swing frame by swapping out the whole
 * content pane. Each display method first clears the pane, then rebuilds the header and navigation
 * band through createMenu, disabling the current page's button. It then adds one content panel
 * placed with fixed pixel bounds starting at y 121, because the frame itself has no layout
 * manager. Buttons carry action commands and inputs carry component names, so the five controllers
 * the constructor creates (each given this window) can tell them apart when events arrive. The
 * three edit screens raise the iShowChangeDialog flag, which callers read and reset through its
 * accessors.
 */
package de.prirotec.view;

import de.prirotec.controller.AnswerController;
import de.prirotec.controller.ClassController;
import de.prirotec.controller.PdfController;
import de.prirotec.controller.PupilController;
import de.prirotec.controller.StartController;
import de.prirotec.controller.VariousController;
import de.prirotec.model.eo.ClassEO;
import de.prirotec.model.eo.PupilEO;
import de.prirotec.model.eo.QuestionAnswerEO;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class MainWindow extends JFrame {
	
	//Controller
	StartController iMenuListener;
	/**
	 * Controllers built by the constructor, each handed this window; the display methods register
	 * them on their buttons and lists, while iMenuListener comes from the caller and serves the
	 * navigation buttons.
	 */
	VariousController iVariousListener;
	PupilController iPupilListener;
	ClassController iClassListener;
	AnswerController iAnswerListener;
	PdfController iPdfListener;
	
	/**
	 * Set to true by displayClassNewOrEdit, displayPupilNewOrEdit and displayAnswers; no method
	 * here sets it back to false, so it only drops when a caller passes false to
	 * setShowChangeDialog.
	 */
	private boolean iShowChangeDialog = false;
	
	public MainWindow(StartController pMenuListener) {
		// The title includes StartController.TOOL_GRADE, the same grade shown again in the header
		// text that createMenu builds.
		super("SINUS.NRW - Bielefelder Mathe-Check " + StartController.TOOL_GRADE + " - Auswertung");
		
		// Every screen is placed with absolute setBounds values sized for an 800-pixel-wide
		// content area, so resizing would only add empty space or cut panels off.
		this.setResizable(false);
		
		// The menu listener must be stored before updateView runs below, because createMenu
		// attaches iMenuListener to the navigation buttons.
		this.iMenuListener = pMenuListener;
		// The remaining controllers receive this window, which is not yet showing any screen at
		// this point.
		this.iVariousListener = new VariousController(this);
		this.iPupilListener = new PupilController(this);
		this.iClassListener = new ClassController(this);
		this.iAnswerListener = new AnswerController(this);
		this.iPdfListener = new PdfController(this);
		
		// The same StartController object also receives window events, so it must implement
		// WindowListener as well as the ActionListener role it plays for the menu buttons.
		this.addWindowListener(pMenuListener);
		
		// With a null layout, every child added to the content pane is shown only where its
		// setBounds places it: the menu band at y 1 to 101 and each screen's content panel from y
		// 121.
		setLayout(null);
		
		// Builds the welcome screen as the initial content; this needs all controller fields to be
		// set first.
		updateView("start");
	}
	
	/**
	 * Class management screen: a single-selection class list on the left and the new, edit and
	 * delete buttons on the right, all routed to iClassListener. pSelClassIdx picks the initially
	 * highlighted row; an index past the end of the list leaves nothing selected.
	 */
	public void displayClassPreselect(ArrayList<ClassEO> pClasses, int pSelClassIdx){
		// removeAll also drops the menu band, which is why createMenu runs again right after it on
		// every screen.
		getContentPane().removeAll();

		this.createMenu(2);

		// With a fixed row count of 1, GridLayout derives the column count from the children, so
		// the list and the button panel added below end up side by side in two equal halves.
		JPanel lContentPanel = new JPanel(new GridLayout(1, 1, 20, 20));
		// Rand der ContentPanel mit Titel setzen 
		lContentPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Klassen verwalten"));
		DefaultListModel lClassModel = new DefaultListModel();
		for(ClassEO lClassEO : pClasses){
			lClassModel.addElement(lClassEO);
		}
		JList lClassList = new JList(lClassModel);
		lClassList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selecting here, before the selection listener is attached, means this initial selection
		// does not notify iClassListener.
		lClassList.setSelectedIndex(pSelClassIdx);
		// Name des Objects, um es eindeutig für den Listener zu identifizieren
		lClassList.setName("li_class_list");
		// Listener registrieren
		lClassList.addListSelectionListener(this.iClassListener);
		
		// Scroller...
		lContentPanel.add(new JScrollPane(lClassList));
		
		//Klassen bearbeiten, hinzufügen und entfernen
		//4x1 Table für Knöpfe der Klassen Manipulation (hinzufügen, editieren, entfernen)
		JPanel lCrudPanel = new JPanel(new GridLayout(4, 1, 20, 20));
		
		// The controller tells the buttons apart by their action commands; the edit and delete
		// commands act on whichever class is highlighted in li_class_list.
		JButton lClassNew = new JButton("Neue Klasse");
		lClassNew.setActionCommand("class_preselect_new");
		lClassNew.addActionListener(this.iClassListener);
		lCrudPanel.add(lClassNew);
		
		//Infoelement zwischen Hinzufügen und Editieren/Löschen
		JLabel lInfoLabel = new JLabel("Markierte Klasse...");
		// With four rows, each of the three buttons and this label takes a quarter of the
		// 180-pixel-high panel, minus the gaps and border.
		lCrudPanel.add(lInfoLabel);
		
		JButton lClassEdit = new JButton("...bearbeiten");
		lClassEdit.setActionCommand("class_preselect_edit");
		lClassEdit.addActionListener(this.iClassListener);
		lCrudPanel.add(lClassEdit);
		
		JButton lClassDelete = new JButton("...löschen");
		lClassDelete.setActionCommand("class_preselect_delete");
		lClassDelete.addActionListener(this.iClassListener);
		lCrudPanel.add(lClassDelete);
		
		lContentPanel.add(lCrudPanel);
		
		//Content Panel auf mainView schalten
		lContentPanel.setBounds(1,121, 800, 180);
		
		// Inhalt anzeigen
		getContentPane().add(lContentPanel);
		// Repaints right away with the frame's current graphics, then validate lays out the newly
		// added children; every display method ends with this same pair of calls.
		paint(this.getGraphics());
		this.validate();
	}
	
	/**
	 * Form for a new class when pEdit is null, or for editing pEdit otherwise. Both text fields
	 * are prefilled only with the non-null values of pEdit, and the Save and Back buttons send
	 * class_save and class_back to iClassListener.
	 */
	public void displayClassNewOrEdit(ClassEO pEdit){
		// Marks that an edit form is now open; only the setter can clear this again.
		this.setShowChangeDialog(true);
		getContentPane().removeAll();

		this.createMenu(2);

		// Three rows with six children give two columns: the name label and field, the description
		// label and field, then Back and Save.
		JPanel lContentPanel = new JPanel(new GridLayout(3, 3, 20, 20));
		// Rand der ContentPanel mit Titel setzen 
		lContentPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Klassen verwalten > Klasse bearbeiten"));
		lContentPanel.setBounds(1,121, 800, 142);
		// Klasse hinzufügen Textfelder zur Namens und Beschreibungseingabe, Speichern und Abbrechen Buttons
		//Bezeichnung "Eingabelabels"
		lContentPanel.add(new JLabel("Bezeichnung", JLabel.RIGHT));
		//lNameTextField field für Klassenname
		
		JTextField lNameTextField = new JFormattedTextField("");
		// Both pEdit and its name are checked, so a new class or a class without a name leaves the
		// field empty.
		if(pEdit != null && pEdit.getName() != null){
			lNameTextField.setText(pEdit.getName());
		}

		// The controller locates this field by the name f_class_name, and the description field by
		// f_class_description, to read the entered values when saving.
		lNameTextField.setName("f_class_name");
		lContentPanel.add(lNameTextField);
		//Labels der Eingaben
		lContentPanel.add(new JLabel("Beschreibung / Lehrkraft (optional)", JLabel.RIGHT));
		//lDescTextField Textfield für Beschreibung ohne Begrenzung
		JTextField lDescTextField = new JTextField("");
		if(pEdit != null && pEdit.getDescription() != null){
			lDescTextField.setText(pEdit.getDescription());
		}
		lDescTextField.setName("f_class_description");
		lContentPanel.add(lDescTextField);

		
		// The button variables are named lPupil…, but they send the class_back and class_save
		// commands to the class controller.
		JButton lPupilBackBtn = new JButton("<< Zurück");
		lPupilBackBtn.setActionCommand("class_back");
		lPupilBackBtn.addActionListener(this.iClassListener);
		JButton lPupilSaveBtn = new JButton("Speichern");
		lPupilSaveBtn.setActionCommand("class_save");
		lPupilSaveBtn.addActionListener(this.iClassListener);
		
		lContentPanel.add(lPupilBackBtn);
		lContentPanel.add(lPupilSaveBtn);
		
		//Fokusreihenfolge festlegen
		lDescTextField.setNextFocusableComponent(lPupilSaveBtn);
		// The Tab order runs from the name field to the description field, then to Save, then to
		// Back, and from there back to the name field.
		lPupilSaveBtn.setNextFocusableComponent(lPupilBackBtn);
		lPupilBackBtn.setNextFocusableComponent(lNameTextField);
		// Pressing Enter anywhere in this form triggers Save.
		getRootPane().setDefaultButton(lPupilSaveBtn);
		
		// Inhalt anzeigen
		getContentPane().add(lContentPanel);
		// pack resizes the frame to its computed preferred size, so setSize immediately restores
		// the fixed 810 by 600 window.
		this.pack();
		this.setSize(810, 600);
		
		// The focus request comes after pack so that the field is displayable and can actually
		// take the focus when the form opens.
		lNameTextField.requestFocusInWindow();
		paint(this.getGraphics());
		this.validate();
	}
	
	/**
	 * Pupil management screen with three columns: the class list, the pupils of the chosen class,
	 * and the buttons. Only the class list reports selection changes to iPupilListener, while the
	 * buttons act on the pupil highlighted in li_pupil_pupil_list.
	 */
	public void displayPupilPreselect(ArrayList<ClassEO> pClasses, ArrayList<PupilEO> pPupils, int pSelClassIdx){
		getContentPane().removeAll();
		// Menü erstellen
		this.createMenu(3);

		JPanel lContentPanel = new JPanel(new GridLayout(1, 3, 20, 20));
		// Rand der ContentPanel mit Titel setzen 
		lContentPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Schüler verwalten"));
		lContentPanel.setBounds(1,121, 800, 450);
		// ClassList (List-JList mit sämtlichen Klassen), SingleSelection
		DefaultListModel lClassModel = new DefaultListModel();
		for(ClassEO lClassEO : pClasses){
			lClassModel.addElement(lClassEO);
		}
		JList lClassList = new JList(lClassModel);
		lClassList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// pSelClassIdx should match the class whose pupils are passed in pPupils, because the two
		// lists are filled independently.
		lClassList.setSelectedIndex(pSelClassIdx);
		// Name des Objects, um es eindeutig für den Listener zu identifizieren
		lClassList.setName("li_pupil_class_list");
		// Listener registrieren
		lClassList.addListSelectionListener(this.iPupilListener);
		
		lContentPanel.add(new JScrollPane(lClassList));

		// pupillist anzeigen, contentPanel.add, paint, validate
		DefaultListModel lPupilModel = new DefaultListModel();
		for(PupilEO lPupilEO : pPupils){
			lPupilModel.addElement(lPupilEO);
		}
		JList lPupilList = new JList(lPupilModel);
		lPupilList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The first pupil is preselected; on an empty list, index 0 is past the end and nothing is
		// selected.
		lPupilList.setSelectedIndex(0);
		// Name des Objects, um es eindeutig für den Listener zu identifizieren
		lPupilList.setName("li_pupil_pupil_list");
		lContentPanel.add(new JScrollPane(lPupilList));
		
		// ContentPanel und Buttons für neuen/ändern Schueler-Dialog
		JPanel lCrudPanel = new JPanel(new GridLayout(10, 1, 20, 20));
		JButton lPupilNew = new JButton("Neue(r) Schüler(in)");
		lPupilNew.setActionCommand("pupil_preselect_new");
		lPupilNew.addActionListener(this.iPupilListener);
		lCrudPanel.add(lPupilNew);
		
		JLabel lInfoLabel = new JLabel("Markierte(n) Schüler(in)...");
		lCrudPanel.add(lInfoLabel);
		
		JButton lPupilEdit = new JButton("...editieren");
		lPupilEdit.setActionCommand("pupil_preselect_edit");
		lPupilEdit.addActionListener(this.iPupilListener);
		lCrudPanel.add(lPupilEdit);
		
		JButton lPupilDelete = new JButton("...löschen");
		lPupilDelete.setActionCommand("pupil_preselect_delete");
		lPupilDelete.addActionListener(this.iPupilListener);
		lCrudPanel.add(lPupilDelete);
		
		lContentPanel.add(lCrudPanel);
		
		// Inhalt anzeigen
		getContentPane().add(lContentPanel);
		paint(this.getGraphics());
		this.validate();
	}
	
	/**
	 * schuelerDaten bearbeiten/anlegen View aktivieren
	 */
	public void displayPupilNewOrEdit(PupilEO pEdit){
		// The header row reads pEdit.getClassDescription() without a null check, so a PupilEO must
		// always be passed here; the later null checks only guard the name fields.
		this.setShowChangeDialog(true);
		getContentPane().removeAll();
		//Menü erstellen
		this.createMenu(3);

		// Eight children in four rows give two columns: the class label and class, the last name,
		// the first name, then Back and Save.
		JPanel lContentPanel = new JPanel(new GridLayout(4, 3, 20, 20));
		// Rand der ContentPanel mit Titel setzen 
		lContentPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Schüler verwalten > Schüler(in) bearbeiten"));
		lContentPanel.setBounds(1,121, 800, 180);
		
		//Titelangzeige der Gewählten Klasse
		lContentPanel.add(new JLabel("Gewählte Klasse", JLabel.RIGHT));
		
		//Nicht-Editierbare Anzeige der Klasse in die der Schüler eingetragen wird...
		lContentPanel.add(new JLabel(pEdit.getClassDescription()));
		
		//Nachname als JTextField ohne Längenbegrenzung
		lContentPanel.add(new JLabel("Name", JLabel.RIGHT));
		JTextField lLastnameTextField = new JTextField("");
		lLastnameTextField.setName("f_pupil_lastname");
		// Fields stay empty when a name is null, which is the case for a pupil that has not been
		// filled in yet.
		if(pEdit != null && pEdit.getLastname() != null){
			lLastnameTextField.setText(pEdit.getLastname());
		}
		lContentPanel.add(lLastnameTextField);
		//Vorname als textfield
		lContentPanel.add(new JLabel("Vorname", JLabel.RIGHT));
		JTextField lFirstnameTextField = new JTextField("");
		lFirstnameTextField.setName("f_pupil_firstname");
		if(pEdit != null && pEdit.getFirstname() != null){
			lFirstnameTextField.setText(pEdit.getFirstname());
		}
		lContentPanel.add(lFirstnameTextField);
		
		JButton lPupilBackBtn = new JButton("<< Zurück");
		lPupilBackBtn.setActionCommand("pupil_back");
		lPupilBackBtn.addActionListener(this.iPupilListener);
		JButton lPupilSaveBtn = new JButton("Speichern");
		lPupilSaveBtn.setActionCommand("pupil_save");
		lPupilSaveBtn.addActionListener(this.iPupilListener);
		lContentPanel.add(lPupilBackBtn);
		lContentPanel.add(lPupilSaveBtn);
		
		// The Tab order runs from the last name to the first name, then to Save, to Back, and back
		// to the last name; Enter triggers Save.
		lFirstnameTextField.setNextFocusableComponent(lPupilSaveBtn);
		lPupilSaveBtn.setNextFocusableComponent(lPupilBackBtn);
		lPupilBackBtn.setNextFocusableComponent(lLastnameTextField);
		getRootPane().setDefaultButton(lPupilSaveBtn);
		
		// Inhalt anzeigen
		getContentPane().add(lContentPanel);
		// Same resize as in the class form: pack, then restore the fixed 810 by 600 window.
		this.pack();
		this.setSize(810, 600);
		
		lLastnameTextField.requestFocusInWindow();
		paint(this.getGraphics());
		this.validate();
	}
	
	/**
	 * Selection screen for entering answers: the class list and the pupil list both report to
	 * iAnswerListener, and answers_preselect_start opens the answer form for the highlighted
	 * pupil. pSelClassIdx and pSelPupilIdx restore the previous highlight.
	 */
	public void displayAnswersPreselect(ArrayList<ClassEO> pClasses, ArrayList<PupilEO> pPupils, int pSelClassIdx, int pSelPupilIdx){
		getContentPane().removeAll();
		//Menü erstellen
		this.createMenu(4);

		JPanel lContentPanel = new JPanel(new GridLayout(1, 3, 20, 20));
		// Rand der ContentPanel mit Titel setzen 
		lContentPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Antworten verwalten"));
		lContentPanel.setBounds(1,121, 800, 450);
		// ClassList (List-JList mit sämtlichen Klassen), SingleSelection
		DefaultListModel lClassModel = new DefaultListModel();
		for(ClassEO lClassEO : pClasses){
			lClassModel.addElement(lClassEO);
		}
		JList lClassList = new JList(lClassModel);
		lClassList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lClassList.setSelectedIndex(pSelClassIdx);
		// Name des Objects, um es eindeutig für den Listener zu identifizieren
		lClassList.setName("li_answers_class_list");
		// Listener registrieren
		lClassList.addListSelectionListener(this.iAnswerListener);
		
		lContentPanel.add(new JScrollPane(lClassList));

		// pupillist anzeigen, contentPanel.add, paint, validate
		DefaultListModel lPupilModel = new DefaultListModel();
		for(PupilEO lPupilEO : pPupils){
			lPupilModel.addElement(lPupilEO);
		}
		JList lPupilList = new JList(lPupilModel);
		lPupilList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// As with the class list, this selection is set before the listener is attached, so it
		// does not trigger iAnswerListener.
		lPupilList.setSelectedIndex(pSelPupilIdx);
		// Name des Objects, um es eindeutig für den Listener zu identifizieren
		lPupilList.setName("li_answers_pupil_list");
		// Listener registrieren
		lPupilList.addListSelectionListener(this.iAnswerListener);
		
		lContentPanel.add(new JScrollPane(lPupilList));
		
		// Exactly eight children fill the eight rows: the hint, the button, five blank spacer
		// labels, and the footnote, which therefore sits in the bottom row.
		JPanel lStartPanel = new JPanel(new GridLayout(8, 1, 0, 20));
		
		//Label mit Informationen
		JLabel lInfoText = new JLabel("<html>Bitte Klasse und Schüler auswählen,<br>dann auf 'Daten erfassen' klicken.</html>");
		lStartPanel.add(lInfoText);
		
		JButton lStartButton = new JButton("Daten erfassen");
		lStartButton.setActionCommand("answers_preselect_start");
		lStartButton.addActionListener(this.iAnswerListener);
		lStartPanel.add(lStartButton);
		
		//Leerlabels als Abstand
		lStartPanel.add(new JLabel(""));
		lStartPanel.add(new JLabel(""));
		lStartPanel.add(new JLabel(""));
		lStartPanel.add(new JLabel(""));
		lStartPanel.add(new JLabel(""));
		
		//Label mit Information bzgl. der Schülernamen ohne eingetragene antworten
		JLabel lInfoText2 = new JLabel("<html>(*)&nbsp;=&nbsp;Antworten des Schülers / der Schülerin<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;wurden noch nicht erfasst</html>");
		// The footnote explains the (*) mark that the pupil list text uses for pupils with no
		// recorded answers.
		lStartPanel.add(lInfoText2);
		
		lContentPanel.add(lStartPanel);
		
		// Inhalt anzeigen
		getContentPane().add(lContentPanel);
		paint(this.getGraphics());
		this.validate();
	}
	
	/**
	 * Erstellt Liste der zuordnenbaren Fragen, erstellt Auswahloptionen für Antworten, anzeige des Schuelernamens
	 * @param pQuestions Liste der Fragen die bearbeitet werden können
	 */
	public void displayAnswers(ArrayList<QuestionAnswerEO> pQuestions, String pPupilName){
		// Answer form for one pupil: a header strip, a scrollable table with one row per question,
		// and Back and Save buttons, each sending its command to iAnswerListener. The controller
		// reads the pupil's choices from the radio buttons named by question index.
		this.setShowChangeDialog(true);
		getContentPane().removeAll();
		//Menü erstellen
		this.createMenu(4);

		// A null layout here too: the info strip sits at y 1, the table scroller from y 35 to 420,
		// and the buttons at y 425 within this 450-pixel panel.
		JPanel lContentPanel = new JPanel(null);

		//Anzeige der Infotexte zu Kategorieabkürzungen und Kategorieabkürzungen-Button
		//============================================================================
		
		//Layout
		GridBagLayout lInfoLayout = new GridBagLayout();
		
		//Constraint
		GridBagConstraints lInfoConstraint = new GridBagConstraints();
		
		//Panel
		JPanel lInfoPanel = new JPanel(lInfoLayout);
		
		//Label mit Informationstext
		JLabel lInfoText = new JLabel("Sie editieren die Antworten von: " + pPupilName);
		// Row 0 of the info strip: the pupil text on the left gets weight 0.5, against 0.2 for the
		// button, so the extra width goes mostly to the text.
		lInfoConstraint.gridy = 0;
		lInfoConstraint.gridx = 0;
		lInfoConstraint.weightx = 0.5;
		lInfoConstraint.anchor = GridBagConstraints.WEST;
		lInfoPanel.add(lInfoText, lInfoConstraint);
		
		//Kategorieabkürzungs Button
		JButton lAbbreviationButton = new JButton("Kategorien anzeigen");
		lAbbreviationButton.setActionCommand("answers_show_abbreviation");
		lAbbreviationButton.setBounds(500+1, 1, 180, 20);
		lAbbreviationButton.addActionListener(this.iAnswerListener);
		lInfoConstraint.gridx = 1;
		lInfoConstraint.weightx = 0.2;
		lInfoPanel.add(lAbbreviationButton, lInfoConstraint);
		
		// Without these bounds the info strip would not appear, because its parent panel has no
		// layout manager.
		lInfoPanel.setBounds(1,1, 800, 30);
		
		// zuweisung zu contentPanel
		lContentPanel.add(lInfoPanel);
		
		//Erstellen der Grundlage für Fragentabelle
		//=========================================
		//GridBagLayout
		GridBagLayout lPanelLayout = new GridBagLayout();
		
		//Constraints
		GridBagConstraints lConstraint = new GridBagConstraints();
		
		//Panel
		JPanel lQuestionPanel = new JPanel(lPanelLayout);
		
		//=====================================
		//Beschriftungen der Spalten hinzufügen
		//=====================================
		//Setzen Constraints für Beschriftungen
		lConstraint.anchor = GridBagConstraints.WEST;
		// Row 0 holds the column headings; question rows start at row 1. The single constraint
		// object is reused and changed field by field, so every later add must reset any field an
		// earlier add altered.
		lConstraint.gridy = 0;
		lConstraint.gridx = 0;
		lConstraint.weightx = 0.05;
		//erzeugen des Labels und Hinzufügen der Spaltenbeschriftung
		lQuestionPanel.add(new JLabel(""), lConstraint);
		
		//Beschriftung Fragenbeschreibungsspalte
		lConstraint.gridx = 1;
		lConstraint.weightx = 0.45;
		lQuestionPanel.add(new JLabel("Titel der Frage"), lConstraint);
		
		//Beschriftung Fragenergebnis
		lConstraint.gridx = 2;
		lConstraint.weightx = 0.2;
		lQuestionPanel.add(new JLabel("Ergebnis"), lConstraint);
		
		//Beschriftung Kategorie
		lConstraint.gridx = 3;
		lConstraint.weightx = 0.05;
		lQuestionPanel.add(new JLabel("Kat."), lConstraint);
		
		//===================================
		//Durchlaufen und hinzufügen der Fragen
		//===================================
		//Korrekturfaktor für die eingefügten Leerzeilen
		int liCorrector = 0;
		
		//Executed for every Question in questions Array
		for(int i = 0; i < pQuestions.size(); i++){
			// A question's grid row is i + liCorrector + 1. Questions i = 0 to 4 take rows 1 to 5,
			// then a spacer takes row 6, so question i = 5 lands on row 5 + 1 + 1 = 7.
			QuestionAnswerEO lCurrent = pQuestions.get(i);
			//hinzufuegen der Fragennr
			lConstraint.gridy = i+liCorrector+1;
			lConstraint.gridx = 0;
			// The anchor is reset because the spacer row below switches it to CENTER on the shared
			// constraint object.
			lConstraint.anchor = GridBagConstraints.WEST;
			lConstraint.weightx = 0.05;
			
			JLabel lQuestNo = new JLabel(String.valueOf(lCurrent.getQuestionNo()));
			lQuestionPanel.add(lQuestNo, lConstraint);
			
			//Hinzufügen des Titels
			lConstraint.gridx = 1;
			lConstraint.weightx = 0.45;
			JLabel lQuestTitle = new JLabel(String.valueOf(lCurrent.getQuestionTitle()));
			lQuestionPanel.add(lQuestTitle, lConstraint);
			
			//Hinzufügen des Ergebnisses
			lConstraint.gridx = 2;
			lConstraint.weightx = 0.2;
			JLabel lQuestResult = new JLabel(String.valueOf(lCurrent.getQuestionResult()));
			lQuestionPanel.add(lQuestResult, lConstraint);
			
			//Hinzufügen der Kategorieabkürzung
			lConstraint.gridx = 3;
			lConstraint.weightx = 0.05;
			JLabel lQuestCategory = new JLabel(String.valueOf(lCurrent.getQuestionCategoryAbbreviation()));
			lQuestionPanel.add(lQuestCategory, lConstraint);
			
			//Radiogroup für richtig/falsch
			lConstraint.weightx = 0.125;
			JRadioButton lRightBtn = new JRadioButton("richtig");
			JRadioButton lWrongBtn = new JRadioButton("falsch");
			// The names carry the list index i, so the controller can map each radio pair back to
			// the matching element of pQuestions.
			lRightBtn.setName("f_answers_right_" + i);
			lWrongBtn.setName("f_answers_wrong_" + i);
			// Each question gets its own ButtonGroup, so right and wrong exclude each other within
			// a row but not across rows.
			ButtonGroup lGroup = new ButtonGroup();
			//PupilAnswer == 0 => "falsch" auswählen, sonst "richtig"
			if(lCurrent != null && lCurrent.getPupilAnswer() == 0){
				lWrongBtn.setSelected(true);
			} else {
				lRightBtn.setSelected(true);
			}
			
			lGroup.add(lRightBtn);
			lGroup.add(lWrongBtn);
			// Both radio buttons share weightx 0.125 and sit in columns 4 and 5, to the right of
			// the category column.
			lConstraint.gridx = 4;
			lQuestionPanel.add(lRightBtn, lConstraint);
			lConstraint.gridx = 5;
			lQuestionPanel.add(lWrongBtn, lConstraint);
			//nach jeweils 5 Fragen eine Leerzeile einfügen
			if(((i+1)>=5)&&(((i+1)%5==0))){
				//Korrektur für neue Zeile welche auch als Index bzw. als enthalten gezählt wird
				liCorrector++;
				//Leerzeile als Trenner
				lConstraint.gridx = 0;
				// liCorrector was just incremented, so after the fifth question (i = 4) the blank
				// row goes to 4 + 1 + 1 = 6, after the tenth (i = 9) to 9 + 2 + 1 = 12, and so on
				// for every multiple of five.
				lConstraint.gridy = i+liCorrector+1;
				lConstraint.weightx = 1;
				// The spacer spans columns 0 to 4 only; gridwidth is set back to 1 right after, so
				// the next question's cells are not widened.
				lConstraint.gridwidth = 5;
				lConstraint.anchor = GridBagConstraints.CENTER;
				lQuestionPanel.add(new JLabel(" "), lConstraint);
				lConstraint.gridwidth = 1;
			}
		}
		
		// The scroller keeps long question lists inside the fixed 385-pixel-high area instead of
		// enlarging the panel.
		JScrollPane lScroller = new JScrollPane(lQuestionPanel);
		lScroller.setBounds(1, 35, 800, 385);
		lContentPanel.add(lScroller);
		
		
		// The Back and Save buttons sit side by side at y 425, below the scroller's lower edge at
		// 420.
		JPanel lAnswersButtons = new JPanel(new GridLayout(1, 2, 20, 20));
		JButton lAnswersBackBtn = new JButton("<< Zurück");
		lAnswersBackBtn.setActionCommand("answers_back");
		lAnswersBackBtn.addActionListener(this.iAnswerListener);
		JButton lAnswersSaveBtn = new JButton("Speichern");
		lAnswersSaveBtn.setActionCommand("answers_save");
		lAnswersSaveBtn.addActionListener(this.iAnswerListener);
		lAnswersButtons.add(lAnswersBackBtn);
		lAnswersButtons.add(lAnswersSaveBtn);
		//Setzen über das grosse Panel mit setBounds über Verwendung von null als setLayout
		//in lContentPanel
		lAnswersButtons.setBounds(100, 425, 600, 20);
		lContentPanel.add(lAnswersButtons);
		
		lContentPanel.setBounds(1, 121, 800, 450);
		getContentPane().add(lContentPanel);
		paint(this.getGraphics());
		this.validate();
	}
	
	/**
	 * Report screen: a class list plus a start button that sends report_preselect_start to
	 * iPdfListener. The list has no selection listener, so the controller has to read the
	 * selection when the button is pressed.
	 */
	public void displayReportPreselect(ArrayList<ClassEO> pClasses, int pSelClassIdx){
		getContentPane().removeAll();
		//Menü erstellen
		this.createMenu(5);

		JPanel lContentPanel = new JPanel(new GridLayout(1, 1, 20, 20));
		// Rand der ContentPanel mit Titel setzen 
		lContentPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Auswertung erstellen"));
		
		DefaultListModel lClassModel = new DefaultListModel();
		// When there is at least one class, a synthetic entry with an empty class number and the
		// name "[Alle Klassen auswerten]" is put at index 0. Real classes therefore sit one index
		// higher than in pClasses, and pSelClassIdx 0 selects that synthetic entry.
		if(pClasses.size() > 0){
			ClassEO lReportAll = new ClassEO();
			lReportAll.setClassNo("");
			lReportAll.setName("[Alle Klassen auswerten]");
			lClassModel.addElement(lReportAll);
		}
		
		// With no classes the list stays empty and no synthetic entry is added.
		for(ClassEO lClassEO : pClasses){
			lClassModel.addElement(lClassEO);
		}
		JList lClassList = new JList(lClassModel);
		lClassList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lClassList.setSelectedIndex(pSelClassIdx);
		// Name des Objects, um es eindeutig für den Listener zu identifizieren
		lClassList.setName("li_class_list");
		
		lContentPanel.add(new JScrollPane(lClassList));
		
		JPanel lCrudPanel = new JPanel(new GridLayout(3, 1, 20, 20));
		
		// The HTML label wraps the hint onto two lines.
		JLabel lInfoLabel = new JLabel("<html>Bitte wählen Sie links eine Klasse aus und klicken Sie<br />anschließend auf die Schaltfläche 'Auswertung erstellen'</htm>");
		lCrudPanel.add(lInfoLabel);
		
		JButton lStartButton = new JButton("Auswertung erstellen");
		lStartButton.setActionCommand("report_preselect_start");
		lStartButton.addActionListener(this.iPdfListener);
		lCrudPanel.add(lStartButton);
		
		lContentPanel.add(lCrudPanel);
		
		lContentPanel.setBounds(1,121, 800, 180);
		getContentPane().add(lContentPanel);
		paint(this.getGraphics());
		this.validate();
	}
	
	public void displayVarious(String pSchoolName, ArrayList<ClassEO> pClasses){
		getContentPane().removeAll();
		//Menü erstellen
		this.createMenu(1);
		
		// With no layout, the school box (y 1–91), the import/export box (from y 115) and the
		// version line (from y 275) are placed only by their setBounds calls.
		JPanel lContentPanel = new JPanel(null);
		// School name box: a text field prefilled with pSchoolName above its save button, both in
		// a 400 by 90 area.
		JPanel lSchoolEdit = new JPanel(new GridLayout(2, 1, 0, 10));
		lSchoolEdit.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Name der Schule"));
		lSchoolEdit.setBounds(1,1, 400, 90);
		//Panel mit akutalisierung des Schulnamens
		JTextField lSchoolName = new JTextField();
		lSchoolName.setName("f_various_schoolname");
		lSchoolName.setText(pSchoolName);
		lSchoolEdit.add(lSchoolName);
		
		JButton lSaveButton = new JButton("Schule speichern");
		lSaveButton.setActionCommand("various_save_schoolname");
		lSaveButton.addActionListener(this.iVariousListener);
		lSchoolEdit.add(lSaveButton);
		
		lContentPanel.add(lSchoolEdit);
		
		//Im- und Exportmöglichkeiten
		JPanel lImportExportPanel = new JPanel(new GridLayout(1, 2, 20, 20));
		lImportExportPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Klassen Im- und Exportieren"));
		lImportExportPanel.setBounds(1, 115 , 800, 150);
		//import Panel
		JPanel lImportPanel = new JPanel(new GridLayout(4, 2, 20, 0));
		lImportPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		//Label
		JLabel lImportDesc = new JLabel("Klasse importieren als (Name):");
		lImportPanel.add(lImportDesc);
		//Textfeld für den Namen der importierten Klasse
		JTextField lImportClassName = new JTextField();
		lImportClassName.setName("f_various_import_classname");
		lImportPanel.add(lImportClassName);
		//Auswahl der Import-Datei
		JButton lImportButton = new JButton("Import-Datei wählen");
		// The import button only sends various_import; the controller reads the target class name
		// from the field named f_various_import_classname.
		lImportButton.setActionCommand("various_import");
		lImportButton.addActionListener(this.iVariousListener);
		lImportPanel.add(lImportButton);
		lImportPanel.add(new JLabel(""));
		lImportPanel.add(new JLabel(""));
		lImportExportPanel.add(lImportPanel);
		//export Panel
		JPanel lExportPanel = new JPanel(new GridLayout(1, 2, 20, 0));
		lExportPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		JPanel lExportClassPanel = new JPanel(new GridLayout(1, 1));
		DefaultListModel lClassModel = new DefaultListModel();
		for(ClassEO lClassEO : pClasses){
			lClassModel.addElement(lClassEO);
		}
		JList lClassList = new JList(lClassModel);
		lClassList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The first class is preselected for export; if there are no classes, nothing is selected.
		lClassList.setSelectedIndex(0);
		// Name des Objects, um es eindeutig für den Listener zu identifizieren
		lClassList.setName("li_various_export_class_list");
		lExportClassPanel.add(new JScrollPane(lClassList));
		lExportPanel.add(lExportClassPanel);
		JPanel lExportButtonPanel = new JPanel(new GridLayout(4, 1));
		JButton lExportButton = new JButton("Export-Datei erstellen");
		lExportButton.setActionCommand("various_export");
		lExportButton.addActionListener(this.iVariousListener);
		lExportButtonPanel.add(lExportButton);
		lExportPanel.add(lExportButtonPanel);
		lImportExportPanel.add(lExportPanel);
		
		
		lContentPanel.add(lImportExportPanel);
		
		//Version & Programmdaten
		JLabel lVersionLabel = new JLabel("Auswertungstool Mathe, Sinus Land NRW, Version 0.5");
		// Placed at y 275, just below the import and export box, which ends at y 265.
		lVersionLabel.setBounds(1, 275, 800, 20);
		lContentPanel.add(lVersionLabel);
		
		// At 400 pixels, the panel is tall enough for all three parts placed inside it.
		lContentPanel.setBounds(1,121, 800, 400);
		getContentPane().add(lContentPanel);
		paint(this.getGraphics());
		this.validate();
	}
	
	/**
	 * Erstellt leere Maske
	 */
	public void updateView(String pMode){
		//Alle Inhaltselemente werden aus "Inhaltsbereich" entfernt
		getContentPane().removeAll();
		//Menü erstellen
		this.createMenu(0);
		//Fallentscheidung basierend auf Eingabe
		if("start".equals(pMode)){
			//Erstelle lContentPanel
			JPanel lContentPanel = new JPanel(new GridLayout(9, 1, 20, 20));

			//Einfühgen Text bzw. Label in contentPanel
			JLabel note = new JLabel("Herzlich Willkommen! Bitte wählen Sie eine der obigen Optionen.", JLabel.CENTER);
			// In start mode the 9x1 grid gives each line a ninth of the 380-pixel height; only
			// three rows are used, so the text stays near the top.
			lContentPanel.add(note);
			
			//Leere Zeile einfügen
			lContentPanel.add(new JLabel(""));

			//Impressum hinzufügen
			JLabel lImpressum = new JLabel("Auswertungstool Mathe, Universität Bielefeld 2011, Version " + StartController.TOOL_VERSION, JLabel.CENTER);
			// The version shown here comes from StartController.TOOL_VERSION, while the screen in
			// displayVarious shows its own fixed version text.
			lContentPanel.add(lImpressum);
			
			lContentPanel.setBounds(1,121, 800, 380);
			//Speichere contentPanel in "Inhaltsbereich"
			getContentPane().add(lContentPanel);
			
		}
		// For any mode other than "start", only the menu band remains, and no navigation button is
		// disabled because createMenu received 0.
		paint(this.getGraphics());
		this.validate();
	}
	
	/**
	 * Erstellt Navigation...
	 * Base, Erstellen; Klasse löschen/editieren; Schüler...
	 * @param pSelected Nummer der aktuellen Seite, deren Button deaktiviert wird (0 = keine)
	 */
	private void createMenu(int pSelected){
		// Header band at y 1 to 101. The fixed row count of 2 makes GridLayout ignore the 5
		// columns, so the two children stack: the title and logo strip on top, the five navigation
		// buttons below, each 50 pixels high.
		JPanel lMainPanel = new JPanel();
		lMainPanel.setBounds(1, 1, 800, 100);
		lMainPanel.setLayout(new GridLayout(2, 5, 0, 0));
		
		//Oben Infotext und Logo, zweite Zeile 5 Buttons
		//header (first Line)
		JPanel lInfoPanel = new JPanel(null);
		JLabel lInfoTextLabel = new JLabel("Auswertungstool für die Stufe: " + StartController.TOOL_GRADE);
		lInfoTextLabel.setBounds(1, 1, 600, 45);
		lInfoPanel.add(lInfoTextLabel);
		//Logo laden
		Image lLogo = this.loadImage("auswertungstool-logo.png");
	    // loadImage blocks until the logo is fully loaded, so the icon already knows its size when
	    // this label is created.
	    JLabel lLogoLabel = new JLabel(new ImageIcon(lLogo));
	    lLogoLabel.setBounds(600, 1, 200, 42);
	    
	    lInfoPanel.add(lLogoLabel);
		
		lMainPanel.add(lInfoPanel);
		
		//sub (rest)
		JPanel lMainBtnPanel = new JPanel(new GridLayout(1, 5, 20, 20));
		
		//first button
		JButton lBaseBtn = new JButton("<html><p>Verschiedenes</p></html>");
		// Every navigation button goes to the same StartController, which tells them apart by the
		// action commands BaseBtn, ClassBtn, PupilBtn, AnswersBtn and ReportBtn.
		lBaseBtn.addActionListener(this.iMenuListener);
		lBaseBtn.setActionCommand("BaseBtn");
		lMainBtnPanel.add(lBaseBtn);
		
		//second
		JButton lClassBtn = new JButton("<html><p>Klassen&nbsp;verwalten</p></html>");
		lClassBtn.addActionListener(this.iMenuListener);
		lClassBtn.setActionCommand("ClassBtn");
		lMainBtnPanel.add(lClassBtn);
		
		//third
		JButton lPupilBtn = new JButton("<html><p>Schüler&nbsp;verwalten</p></html>");

		lPupilBtn.addActionListener(this.iMenuListener);
		lPupilBtn.setActionCommand("PupilBtn");
		lMainBtnPanel.add(lPupilBtn);
		
		//Fourth
		JButton lAnswersBtn = new JButton("<html><p>Antworten</p><p>verwalten</p></html>");

		lAnswersBtn.addActionListener(this.iMenuListener);
		lAnswersBtn.setActionCommand("AnswersBtn");
		lMainBtnPanel.add(lAnswersBtn);
		
		//Fifth
		JButton lReportBtn = new JButton("<html><p>Auswertung</p></html>");
		lReportBtn.addActionListener(this.iMenuListener);
		lReportBtn.setActionCommand("ReportBtn");
		lMainBtnPanel.add(lReportBtn);

		//Schalte aktuelle Seite aus
		if(pSelected == 1){
			// Values 1 to 5 disable the Verschiedenes, Klassen, Schüler, Antworten and Auswertung
			// buttons respectively; 0 or any other value leaves all five enabled.
			lBaseBtn.setEnabled(false);
		}
		if(pSelected == 2){
			lClassBtn.setEnabled(false);
		}
		if(pSelected == 3){
			lPupilBtn.setEnabled(false);
		}
		if(pSelected == 4){
			lAnswersBtn.setEnabled(false);
		}
		if(pSelected ==5){
			lReportBtn.setEnabled(false);
		}
		
		// The menu band is added before each screen's content panel, which every caller adds after
		// createMenu returns.
		lMainPanel.add(lMainBtnPanel);
		
		//In Inhaltbreich einfügen
		getContentPane().add(lMainPanel);
	}
	
	/**
	 * Loads an image from the classpath, turning backslashes into slashes and adding a leading
	 * "/", so "a\\b.png" is looked up as "/a/b.png". If that yields nothing, it falls back to
	 * reading pPath as a file name. Either way it waits until the image is fully loaded before
	 * returning it.
	 */
	private Image loadImage(String pPath){
		Image lReturn = null;
		String lResName = "/" + pPath.replace('\\', '/');
		if(pPath != null && pPath.length() > 0){
			try{
				Class clazz = this.getClass();
				InputStream lIs = clazz.getResourceAsStream(lResName);
				if(lIs != null){
					// The buffer grows by one read at a time, copying everything read so far each
					// time. For example, reads of 1024 and 476 bytes produce arrays of 1024 and
					// then 1500 bytes.
					byte[] lBuffer = new byte[0];
					byte[] lTmpBuffer = new byte[1024];
					int len;
					// The loop ends when read returns -1 at the end of the stream; a read of 0
					// bytes would also end it.
					while((len = lIs.read(lTmpBuffer)) > 0){
						byte[] lNewBuffer = new byte[lBuffer.length + len];
						System.arraycopy(lBuffer, 0, lNewBuffer, 0, lBuffer.length);
						System.arraycopy(lTmpBuffer, 0, lNewBuffer, lBuffer.length, len);
						lBuffer = lNewBuffer;
					}
					lReturn = Toolkit.getDefaultToolkit().createImage(lBuffer);
					lIs.close();
				}
			} catch(IOException ioe){
				
			}
		}
		// Reached when the resource is missing or an IOException ended reading before any image
		// was created; getImage then resolves pPath against the file system.
		if(lReturn == null){
			lReturn = Toolkit.getDefaultToolkit().getImage(pPath);
		}
		
		// A MediaTracker under ID 1 lets waitForAll block until loading finishes, since Toolkit
		// images otherwise load in the background. An interruption just returns the image as it
		// is.
		try{
			MediaTracker lTracker = new MediaTracker(this);
			lTracker.addImage(lReturn, 1);
			lTracker.waitForAll();
		} catch (InterruptedException ie){
			
		}
		
		return lReturn;
	}

	public PdfController getPdfListener() {
		return iPdfListener;
	}
	
	/**
	 * Reports whether an edit form (class, pupil or answers) has been opened since the flag was
	 * last cleared.
	 */
	public boolean isShowChangeDialog() {
		return iShowChangeDialog;
	}

	public void setShowChangeDialog(boolean pShowChangeDialog) {
		this.iShowChangeDialog = pShowChangeDialog;
	}
}
