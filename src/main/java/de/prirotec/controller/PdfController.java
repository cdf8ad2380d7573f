/*
 * Builds per-class PDF evaluation reports when the main window sends the report-start action.
 * actionPerformed reads the selected class, where an empty class number means every class, and
 * stops with a message if any class in scope has no pupils or no pupil with complete answers. It
 * then asks for a target file and calls createPdf once per class. createPdf fills the static
 * report table in PdfDataModule for all pupils of all classes to get the school-wide results,
 * clears it, and refills it for the one class before building the pages. The pages hold an intro,
 * a class overview table, a boxplot, a pupil table and one bar chart per pupil. Charts are
 * JFreeChart objects drawn through Graphics2D into iText templates, and onEndPage stamps the
 * footer before each page break.
 */
package de.prirotec.controller;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.List;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.DefaultFontMapper;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import de.prirotec.model.PdfDataModule;
import de.prirotec.model.eo.ClassEO;
import de.prirotec.model.eo.ClassMapper;
import de.prirotec.model.eo.PupilEO;
import de.prirotec.model.eo.PupilMapper;
import de.prirotec.model.eo.QuestionMapper;
import de.prirotec.model.eo.ToolInfoEO;
import de.prirotec.model.eo.ToolInfoMapper;
import de.prirotec.utils.Utils;
import de.prirotec.view.MainWindow;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLSyntaxErrorException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BoxAndWhiskerRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LevelRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.statistics.BoxAndWhiskerCategoryDataset;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleInsets;

/**
 * Swing action listener that keeps the main window as the parent for dialogs and remembers the
 * class chosen for the current report run.
 */
public class PdfController implements ActionListener{
	private MainWindow iWindowInstance;
	/**
	 * Set on each start action from the class list. It is also passed to the export-name helper,
	 * even in all-classes mode.
	 */
	private ClassEO iSelectedClass;
	public PdfController(MainWindow pWindowInstance) {
		iWindowInstance = pWindowInstance;
	}

	@Override
	public void actionPerformed(ActionEvent pE) {
		// Only the report_preselect_start command is handled; any other command leaves the method
		// without effect.
		if (pE.getActionCommand() == "report_preselect_start") {
			try{
				// Any exception while reading the list selection is treated as no class having
				// been chosen, so the user is prompted and nothing else happens.
				iSelectedClass = (ClassEO)Utils.getCompContent("li_class_list",((Component)pE.getSource()).getParent());
			}
			catch(Exception e){
				JOptionPane.showMessageDialog(iWindowInstance, "Bitte wählen Sie eine Klasse aus!\n"+
				"\n"+
				"Sofern noch keine Klassen existieren, können Sie diese über 'Klassen verwalten' anlegen.");
				return;
			}
			
			boolean lAllClasses = false;
			ArrayList<ClassEO> lReportClassList = new ArrayList<ClassEO>();
				// A class entry with an empty class number stands for every class. In that case
				// the report list is reloaded from the database instead of holding the single
				// selection.
				if (iSelectedClass.getClassNo().equalsIgnoreCase("")) //all classes are selected
				{
					lAllClasses = true;
					ClassMapper lCMap = new ClassMapper();
					lReportClassList = lCMap.getAllClasses();
					Utils.debug("loaded classes, count is: "+lReportClassList.size());
				}
				else
				{
					lReportClassList.add(iSelectedClass); // only add 1 class
				}	
				
				//check if we have data to process
				boolean lNoAnswersAvailable = true;
				// Validation pass: the first class without pupils, or without any pupil whose
				// answers are complete, aborts the whole action after a message. No file dialog is
				// shown in that case.
				for (int i=0;i<lReportClassList.size();i++)
				{
					ClassEO lCurrent = lReportClassList.get(i);
					
					//get pupils for this class							
					PupilMapper lPMap = new PupilMapper();
					ArrayList<PupilEO> lPupils = lPMap.getPupilsByClass(lCurrent,true);
					
					//check for emptyness
					lNoAnswersAvailable = true;
					if (lPupils.size() == 0)
					{
						if (lAllClasses)
						{
							JOptionPane.showMessageDialog(iWindowInstance,	"Auswertung aller Klassen nicht möglich:\n" +
									"Für die Klasse\n"+lCurrent.getName()+"\n"+
									"existieren derzeit noch keine Schüler.\n"+
									"\n"+
									" Schüler können Sie über 'Schüler verwalten' anglegen.");
						}
						else
						{
							JOptionPane.showMessageDialog(iWindowInstance,	"Für die Klasse\n"+lCurrent.getName()+"\n"+
									"existieren derzeit noch keine Schüler.\n"+
									"\n"+
									" Schüler können Sie über 'Schüler verwalten' anglegen.");
						}
						
						return;
					}
					else
					{
						// One pupil with complete questions is enough for the class to count as
						// having data. For example, 1 complete pupil out of 25 still passes.
						for (int j=0;j<lPupils.size();j++)							
						{
							if(lPupils.get(j).isQuestionsUncomplete() == false)
							{
								lNoAnswersAvailable = false;
							}
						}
						
												
						if (lNoAnswersAvailable)
						{
							if (lAllClasses)
							{
								JOptionPane.showMessageDialog(iWindowInstance,	"Auswertung aller Klassen nicht möglich:\n" +
										"Für die Klasse\n"+lCurrent.getName()+"\n"+
										"wurden bisher bei keinem Schüler / keiner Schülerin Antworten erfasst.\n"+
										"\n"+
										"Antworten können Sie über 'Antworten verwalten' erfassen.");
							}
							else
							{
								JOptionPane.showMessageDialog(iWindowInstance,	"Für die Klasse\n"+lCurrent.getName()+"\n"+
										"wurden bisher bei keinem Schüler / keiner Schülerin Antworten erfasst.\n"+
										"\n"+
										"Antworten können Sie über 'Antworten verwalten' erfassen.");
							}
							
							return;	
						}
						else //Class is ok
						{
							
							if (lNoAnswersAvailable)
							{
								lReportClassList.remove(i);
								i--;
							}
						}
					}		
					
				}
				
				JFileChooser lFileChooser = new JFileChooser();
				lFileChooser.setFileFilter(new FileNameExtensionFilter("PDF-Dokumente (*.pdf)", "pdf"));
				// The suggested file name is derived from the selected class, with a different
				// flag for single-class and all-classes mode.
				if (lAllClasses)
					lFileChooser.setSelectedFile(new File(Utils.generateReportExportName(iSelectedClass,false)));
				else
					lFileChooser.setSelectedFile(new File(Utils.generateReportExportName(iSelectedClass,true)));
				if (lFileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION)
				{
					String lPdfFilename = lFileChooser.getSelectedFile().getName();
					String lBasePath = lFileChooser.getSelectedFile().getParent();
					// In all-classes mode the chosen name is only a prefix, so a trailing ".pdf"
					// is cut off. For example, "Bericht.pdf" becomes "Bericht", and class "4a" is
					// later written to "Bericht4a.pdf". The length check above 4 keeps a bare
					// ".pdf" name unchanged.
					if (lAllClasses)
					{
						if (lPdfFilename.length()>4 && lPdfFilename.substring(lPdfFilename.length()-4, lPdfFilename.length()).equalsIgnoreCase(".pdf"))
						{
							lPdfFilename = lPdfFilename.substring(0, lPdfFilename.length()-4);
						}
					}
					else
					{
						// In single-class mode ".pdf" is appended when missing, for example
						// "Bericht" becomes "Bericht.pdf". The case-insensitive comparison keeps
						// "Bericht.PDF" as it is.
						if (lPdfFilename.length()<4 || !(lPdfFilename.substring(lPdfFilename.length()-4, lPdfFilename.length()).equalsIgnoreCase(".pdf")))
						{
							lPdfFilename=lPdfFilename+".pdf";
						}
					}
					
					try{
						
						if (lAllClasses)
						{
							// Tracks whether any file was actually written, so declining every
							// overwrite prompt shows no success message.
							boolean lAtLeastOneReportCreated = false;
							for (int i=0;i<lReportClassList.size();i++)
							{
								ClassEO lCurrent = lReportClassList.get(i);
								Utils.debug("Creating file: "+lBasePath+System.getProperty("file.separator")+lPdfFilename);
								// Empties the shared report table before each class, although
								// createPdf clears it again itself.
								PdfDataModule.clearPupilReportTable();
								
								// The per-class path is base directory, file separator, prefix,
								// class name and ".pdf". The same expression is rebuilt for the
								// createPdf calls below.
								File lCheckFile = new File(lBasePath+System.getProperty("file.separator")+lPdfFilename+lCurrent.getName()+".pdf");
								if (lCheckFile.exists())
								{
									int lResult = JOptionPane.showConfirmDialog(iWindowInstance,	"Die Datei\n'"+lPdfFilename+lCurrent.getName()+".pdf'\n" +
					    			"existiert bereits und wird überschrieben. Möchten Sie fortfahren?", "Datei existiert bereits", 
					    			JOptionPane.YES_NO_OPTION);
									// Declining skips only this class, and the success message
									// appears only if at least one file was written.
									if (lResult == JOptionPane.YES_OPTION)
									{
										createPdf(lBasePath+System.getProperty("file.separator")+lPdfFilename+lCurrent.getName()+".pdf", lCurrent);
										lAtLeastOneReportCreated = true;
									}
								}
								else
								{
									createPdf(lBasePath+System.getProperty("file.separator")+lPdfFilename+lCurrent.getName()+".pdf", lCurrent);
									lAtLeastOneReportCreated = true;
								}
							}
							if (lAtLeastOneReportCreated)
								JOptionPane.showMessageDialog(iWindowInstance,	"Die Auswertung wurde erfolgreich erstellt!");
							// Returns here so that the single-class branch below does not also
							// run.
							return;
						}
						//only 1 class
						PdfDataModule.clearPupilReportTable();
						File lCheckFile = new File(lBasePath+System.getProperty("file.separator")+lPdfFilename);
						if (lCheckFile.exists())
						{
							int lResult = JOptionPane.showConfirmDialog(iWindowInstance,	"Die Datei\n'"+lPdfFilename+"'\n" +
			    			"existiert bereits und wird überschrieben. Möchten Sie fortfahren?", "Datei existiert bereits", 
			    			JOptionPane.YES_NO_OPTION);
							if (lResult != JOptionPane.YES_OPTION) //no, or the dialog was closed
							{
								return;
							}
						}
						// Writes the report for the class that was picked in the list, which in
						// this branch is the only entry of the report list.
						createPdf(lBasePath+System.getProperty("file.separator")+lPdfFilename, iSelectedClass);
						JOptionPane.showMessageDialog(iWindowInstance,	"Die Auswertung wurde erfolgreich erstellt!");
					}
					catch (FileNotFoundException e)
					{
						// FileOutputStream raises FileNotFoundException when the target cannot be
						// opened for writing, which is reported as the file being open elsewhere.
						// In all-classes mode this stops the loop: files written so far remain,
						// and no success message appears.
						JOptionPane.showMessageDialog(iWindowInstance,	"Die Zieldatei '"+lPdfFilename+"' ist zur Zeit geöffnet. Bitte schließen Sie diese und " +
											"wiederholen Sie den Vorgang.", "Fehler", JOptionPane.ERROR_MESSAGE);
					}
					catch (DocumentException e)
					{
						// Covers failures from iText and database errors that createPdf wraps into
						// a DocumentException.
						JOptionPane.showMessageDialog(iWindowInstance,	"Beim Erstellen der Auswertung ist ein Fehler aufgetreten.", "Fehler", JOptionPane.ERROR_MESSAGE);
					}
					
				}
				
		}		
	}
	
	
	
	/**
	 * Erzeugt das gewünschte PDF-Dokument.
	 * 
	 * @param pFileName Dateiname für die zu erstellende PDF-Datei.
	 * @param pClass Klasse, für die die Auswertung erstellt werden soll 
	 * @throws FileNotFoundException Wirft eine FileNotFoundException, falls die Zieldatei gesperrt oder nicht schreibbar ist.
	 * @throws DocumentException Wirft eine DocumentException, falls das Dokument oder der Datenbankzugriff fehlschlägt.
	 */
	private void createPdf(String pFileName, ClassEO pClass) throws FileNotFoundException, DocumentException{
		// Point size for body text and bold text. The title uses 20 points, and chart text and the
		// footer use 10 points.
		final int lFontSize = 12;

		// The short name is the first three characters of the class name, for example "Klasse 4a"
		// gives "Kla", while "4a" stays "4a". It is used in the title, the heading and every page
		// footer.
		String lShortenedClassName = (pClass.getName().length() > 3 ? pClass.getName().substring(0, 3) : pClass.getName());
		
		// First pass: the report table is filled for every pupil of every class, so that
		// prepareSchoolOverallResult can compute the school-wide figures from the full data.
		PdfDataModule.clearPupilReportTable();
		//generate all prepared data for all classes & pupils --> needed for overall results
		ClassMapper lCMap = new ClassMapper();
		ArrayList<ClassEO> lAllClasses = lCMap.getAllClasses();
		for (int c=0;c<lAllClasses.size();c++) //for all classes..
		{
			PupilMapper lPMap = new PupilMapper();
			ArrayList<PupilEO> lPupils = lPMap.getPupilsByClass(lAllClasses.get(c), false);
			for (int i=0;i<lPupils.size(); i++)
			{
				PupilEO lCurrent = lPupils.get(i);
				PdfDataModule.preparePupilReport(lCurrent.getPupilNo());
			}	
		}
		PdfDataModule.prepareSchoolOverallResult();
		
		
		// Second pass: the table is cleared and refilled with this class's pupils only. All later
		// data reads, including the parameterless dataset calls for the boxplot, run after this
		// refill, so this order must be kept.
		PdfDataModule.clearPupilReportTable();
		
		PupilMapper lPMap = new PupilMapper();
		
		//1. get table info
		ArrayList<String> lColumns = QuestionMapper.getCategoryList();
				
		ArrayList<PupilEO> lPupils = lPMap.getPupilsByClass(pClass, false);	
		
		for (int i=0;i<lPupils.size(); i++)
		{
			PupilEO lCurrent = lPupils.get(i);
			PdfDataModule.preparePupilReport(lCurrent.getPupilNo());
		}
		
		//preconfigure some fonts
		Font lDefFont = new Font(FontFactory.getFont("Arial", lFontSize));
		Font lDefBoldFont = new Font(FontFactory.getFont("Arial", lFontSize, Font.BOLD));
		
		Font lDefHeaderFont = new Font(FontFactory.getFont("Arial", 20, Font.NORMAL));		
		// Teal title color as RGB components.
		lDefHeaderFont.setColor(0, 128, 128);
		
		FileOutputStream lOut = null;
		try {
			// A4 page with margins of 60 left, 25 right, and 36 top and bottom, given in points.
			// The footer position in onEndPage depends on the bottom margin.
			Document lPdf = new Document(PageSize.A4, 60, 25, 36, 36);		
			
			lOut = new FileOutputStream(pFileName);
			PdfWriter writer = PdfWriter.getInstance(lPdf, lOut);
			writer.setBoxSize("page", new Rectangle(1,1,560,800));
			
			// The document must be opened before anything is added; all adds and direct-content
			// drawing below rely on this.
			lPdf.open();
			lPdf.addTitle("Auswertung des Bielefelder Mathe-Checks "+StartController.TOOL_GRADE+
					" für die Klasse "+lShortenedClassName);
			lPdf.addAuthor("Auswertungstool Programmversion: " + StartController.TOOL_VERSION);
			
			// Direct content layer used to place chart templates at absolute coordinates, outside
			// the normal text flow.
			PdfContentByte dc = writer.getDirectContent();
			
			//Load Heading
			try {
				// An IOException from building the header image is only printed. Because the title
				// paragraph is in the same try block, the banner and the title text are then both
				// missing, and the report continues.
				Image awtImage = loadImage("header.png");
				
				com.itextpdf.text.Image liTextImage = com.itextpdf.text.Image.getInstance(awtImage, null);
				// Scaling keeps the aspect ratio within 595 by 199.64 points. The bottom edge sits
				// at y 628.36, so an image at full height reaches 828, just under the A4 top edge
				// of 842.
				liTextImage.scaleToFit(595f, 199.64f);
				liTextImage.setAbsolutePosition(1, 628.36f);
				lPdf.add(liTextImage);
				
				//add header text:
				Paragraph lHeader = new Paragraph();
				// An absolutely positioned image does not move the text cursor, so 80 points of
				// spacing before the title moves it down from the top margin.
				lHeader.setSpacingBefore(80);
				lHeader.setSpacingAfter(50);
				lHeader.setIndentationLeft(15);
				lHeader.setLeading(28);
				lHeader.setFont(lDefHeaderFont);
				lHeader.add("Auswertung des Bielefelder\n");
				lHeader.add("Mathe-Checks "+StartController.TOOL_GRADE+" für die Klasse "+lShortenedClassName);
								
				lPdf.add(lHeader);
				
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			
			//add school name & date
			Paragraph lIntroSchoolname = new Paragraph();
			lIntroSchoolname.setSpacingAfter(20);
			final ToolInfoMapper lTMap = new ToolInfoMapper();
			// The date is formatted with German month abbreviations and uses the date of
			// generation.
			SimpleDateFormat lFormat = new SimpleDateFormat("dd. MMM. yyyy",Locale.GERMANY);
			lIntroSchoolname.add("("+lTMap.getToolInfo().getSchoolName()+", "+lFormat.format(new Date())+")");
			lPdf.add(lIntroSchoolname);
			
			//Add Intro
			Paragraph lIntroHeader = new Paragraph();
			lIntroHeader.add("Die vorliegende Auswertung des Bielefelder Mathe-Checks Klasse "+StartController.TOOL_GRADE+
					" enthält folgende Elemente:");
			lIntroHeader.setFont(lDefFont);
			lPdf.add(lIntroHeader);
			
	        // Unnumbered list with a 36-point symbol indent. It is wrapped in a paragraph so that
	        // the left indentation and the spacing after apply to the whole list.
	        List lIntroList = new List(false, 0);
	        Paragraph lListParagraph = new Paragraph();
	        Chunk lBoldTextOne = new Chunk("Tabelle aller eingegebenen Klassen:", new Font(FontFactory.getFont("Arial", lFontSize, Font.BOLD)));     
	        lListParagraph.setIndentationLeft(10);
	        lListParagraph.setSpacingAfter(20);
	        lIntroList.setAutoindent(true);
	        lIntroList.setSymbolIndent(36);
	        
	        lIntroList.add(lBoldTextOne);
	        
	        lIntroList.add("Alle in dieser Auswertung berücksichtigten Klassen werden mit ihren Durchschnitts-Prozentwerten aufgeführt. Es ist für jede der Kategorien des Mathe-Checks der " +
	        		"Mittelwert angegeben. Die letzte Spalte der Tabelle enthält das arithmetische " +
	        		"Mittel über Leistungen der entsprechenden Klasse.");
	        lIntroList.add("Boxplot: Die Ergebnisse der ausgewählten Klasse in den Kategorien " +
	        		"werden in einem Boxplot zusammengestellt.");
	        lIntroList.add("Schülerergebnisse: In der anschließenden Tabelle sind alle Schülerergebnisse einer Klasse aufbereitet.");
	        lIntroList.add("Schülerprofile: Die Schülerprofile sind als Säulendiagramme organisiert.");
	        lListParagraph.add(lIntroList);
			lPdf.add(lListParagraph);
			//Add info from mapper
			final ToolInfoMapper lIMap = new ToolInfoMapper();
			final ToolInfoEO lInfo = lIMap.getToolInfo();
	        Paragraph lIntroFooter = new Paragraph();
	        lIntroFooter.add(lInfo.getPdfInfoText());
	        lIntroFooter.setFont(lDefFont);
	        lIntroFooter.setSpacingAfter(20);
			lPdf.add(lIntroFooter);
			
			//Add Info Text for upcoming class overview
			Paragraph lClassOverviewInfoText = new Paragraph();
			lClassOverviewInfoText.add("Übersicht über alle Klassen");
			lClassOverviewInfoText.setFont(lDefBoldFont);
			lClassOverviewInfoText.setSpacingAfter(10);
			lPdf.add(lClassOverviewInfoText);		
			
			//Inserting all Classes (table)
			
			float lOverallTableColWidth = (80/(lColumns.size()+1)); //+1 for arithmetic mean
			float[] lOverallTableColWidths = new float[lColumns.size()+2];
			lOverallTableColWidths[0] = 20;
			for (int i=1;i<=lColumns.size()+1;i++)
	        {
	        	lOverallTableColWidths[i] = lOverallTableColWidth;
	        }
			PdfPTable lClassTable = new PdfPTable(lOverallTableColWidths);
			lClassTable.setWidthPercentage(100);
			// The grey default background applies only to the header cells added next. It is reset
			// to null before the data rows, and setHeaderRows(1) repeats that first row after a
			// page break.
			lClassTable.getDefaultCell().setBackgroundColor(BaseColor.LIGHT_GRAY);
			lClassTable.setHeaderRows(1);
			
			lClassTable.addCell("");
			for (int i=0;i<lColumns.size();i++)
			{
				// The header label is the two characters before the last one of the category name.
				// For example, a name ending in "(GZ)" gives "GZ". Every category name must
				// therefore be at least 3 characters long.
				lClassTable.addCell(lColumns.get(i).substring(lColumns.get(i).length()-3, lColumns.get(i).length()-1));
			}
			lClassTable.addCell("Gesamt");
			lClassTable.getDefaultCell().setBackgroundColor(null);
			// Per-column totals across classes: indexes 0 to n-1 hold the category sums, and the
			// last slot holds the sum of the overall results.
			double[] lColSum = new double[lColumns.size()+1]; //column sums for the school average row
			for (int c=0;c<lAllClasses.size();c++) //for all classes..				
			{
				lClassTable.addCell(lAllClasses.get(c).getName());
				
				for (int i=0;i<lColumns.size();i++)
				{
					int lCurResult = PdfDataModule.getClassCategoryResult(lAllClasses.get(c).getClassNo(), lColumns.get(i));
					lClassTable.addCell(""+lCurResult+"%");
					lColSum[i] = lColSum[i] + lCurResult;
				}
				
				int lClassOverallResult = PdfDataModule.getClassOverallResult(lAllClasses.get(c).getClassNo());
				lClassTable.addCell(""+lClassOverallResult+"%");
				lColSum[lColSum.length-1] = lColSum[lColSum.length-1] + lClassOverallResult;
			}
			
			
			//add school average line at the end of the table
			lClassTable.addCell("Schuldurchschnitt");
			for (int i=0;i<lColSum.length-1;i++)
			{
				// Each category's school mean is its column sum divided by the number of classes,
				// then rounded. For example, 70 and 81 over 2 classes give 75.5, printed as 76%.
				// With no classes, the double division yields NaN, and Math.round turns it into 0.
				lClassTable.addCell(""+(Math.round(lColSum[i]/lAllClasses.size()))+"%"); //divide by # of classes to get mean
			}
			lClassTable.addCell(""+(Math.round(lColSum[lColSum.length-1]/lAllClasses.size()))+"%"); 			
			
			lPdf.add(lClassTable);
			
			// The footer is stamped on the current page by hand right before each newPage, so each
			// page carries its footer.
			onEndPage(writer, lPdf, lShortenedClassName);
			lPdf.newPage();
			
			//Add Boxplot:
			Paragraph lBoxplotHeader = new Paragraph();
			lBoxplotHeader.setFont(lDefBoldFont);
			lBoxplotHeader.add("Boxplot");
			lBoxplotHeader.setSpacingAfter(20);
			lPdf.add(lBoxplotHeader);
			

			Paragraph lBoxplotInfoTextOne = new Paragraph();
			lBoxplotInfoTextOne.setFont(lDefFont);
			lBoxplotInfoTextOne.add("Der Boxplot stellt die Verteilung der Leistungen der Schüler in den Kategorien dar. Die Enden der oberen bzw. der unteren " +
					"Antenne werden anhand der besten und der schlechtesten Leistung in der entsprechenden Kategorie bestimmt.");
			lBoxplotInfoTextOne.setSpacingAfter(0);
			lPdf.add(lBoxplotInfoTextOne);
			
			Paragraph lBoxplotInfoTextTwo = new Paragraph();
			lBoxplotInfoTextTwo.setFont(lDefFont);
			lBoxplotInfoTextTwo.add("Der dickere schwarze Balken in jedem Boxplot stellt den Stufenmittelwert dar.");
			lBoxplotInfoTextTwo.setSpacingAfter(20);
			lPdf.add(lBoxplotInfoTextTwo);
			
			Paragraph lBoxplotInfoTextThree = new Paragraph();
			lBoxplotInfoTextThree.setFont(lDefFont);
			lBoxplotInfoTextThree.add("Fehlen in einigen Boxplots Antennen oder Boxen, so liegt das an der Verteilung der Daten. Konzentrieren sich die " +
					"erreichten Prozentzahlen auf bestimmte Werte, hat dies unter Umständen das Zusammenfallen mehrerer Quantile zur Folge.");
			lBoxplotInfoTextThree.setSpacingAfter(0);
			lPdf.add(lBoxplotInfoTextThree);
			
			Paragraph lBoxplotInfoTextFour = new Paragraph();
			lBoxplotInfoTextFour.setFont(lDefFont);
			lBoxplotInfoTextFour.add("Hat beispielsweise ein Viertel der Klasse 85% erreicht und ist dieser Wert gleichzeitig das Maximum, dann hat die obere " +
					"Antenne die Länge Null und die Boxplot-Graphik beginnt scheinbar mit dem zweiten Quartil.");
			lBoxplotInfoTextFour.setSpacingAfter(20);
			lPdf.add(lBoxplotInfoTextFour);
			
			
			
			
			// A 450 by 250 point template receives the chart through a Graphics2D bridge. It is
			// placed at x 60, matching the left margin, and 260 points below the current text
			// position, which leaves 10 points between the text and the top of the chart.
			PdfTemplate tpBoxplot = dc.createTemplate(450,250);
			Graphics2D g2Boxplot = tpBoxplot.createGraphics(450, 250, new DefaultFontMapper());
			Rectangle2D r2DBoxplot = new Rectangle2D.Double(0, 0, 450, 250);
			// The boxplot title uses the full class name, not the three-character short form.
			JFreeChart lBoxplot = createBoxplotChart("Klasse "+pClass.getName());
			lBoxplot.draw(g2Boxplot, r2DBoxplot, null);
			g2Boxplot.dispose();
			dc.addTemplate(tpBoxplot, 60,writer.getVerticalPosition(true)-260);

									
			onEndPage(writer, lPdf, lShortenedClassName);
			lPdf.newPage();		
			
			//Add Table
			Paragraph lTableHeader = new Paragraph();
			lTableHeader.setFont(lDefBoldFont);
			lTableHeader.add("Schülertabelle");
			lTableHeader.setSpacingAfter(20);
			lPdf.add(lTableHeader);
					        				
			PdfPTable lTable;
	        //setting up columns
	        float lCatColWidth = (75/(lColumns.size()+1)); //+1 for arithmetic mean
	        float[] lColWidths = new float[lColumns.size()+2];
	        lColWidths[0] = 25;
	        for (int i=1;i<=lColumns.size()+1;i++)
	        {
	        	lColWidths[i] = lCatColWidth;
	        }
	        lTable = new PdfPTable(lColWidths);
	        lTable.setWidthPercentage(100);
	        lTable.getDefaultCell().setBackgroundColor(BaseColor.LIGHT_GRAY);
	        lTable.setHeaderRows(1);
	        lTable.addCell("Name");
			for (int i=0;i<lColumns.size();i++)
			{
				lTable.addCell(lColumns.get(i).substring(lColumns.get(i).length()-3, lColumns.get(i).length()-1));
			}
			lTable.addCell("Gesamt");
			lTable.getDefaultCell().setBackgroundColor(null);
			for (int i=0;i<lPupils.size();i++)
			{							
				PupilEO lCurrent = lPupils.get(i);
				// The pupil's toString result is used as the row label.
				lTable.addCell(lCurrent.toString());
				for (int j=0;j<lColumns.size();j++)
				{
					lTable.addCell(PdfDataModule.getPupilCategoryResult(lCurrent.getPupilNo(),lColumns.get(j)) + "%");
				}
				lTable.addCell(PdfDataModule.getPupilOverallResult(lCurrent.getPupilNo()) + "%");
			}
			lPdf.add(lTable);
			onEndPage(writer, lPdf, lShortenedClassName);
			lPdf.newPage();	
			
			//Add Pupil Diagrams							
			Paragraph lDiagramHeader = new Paragraph();
			lDiagramHeader.setFont(lDefBoldFont);
			lDiagramHeader.add("Schülerprofile");
			lDiagramHeader.setSpacingAfter(20);
			lPdf.add(lDiagramHeader);
			

			Paragraph lDiagramInfo = new Paragraph();
			lDiagramInfo.add("Im Folgenden sind alle Schülerprofile dargestellt. Die dickeren schwarzen Balken in den " +
					"Diagrammen symbolisieren den Klassendurchschnitt im jeweiligen Bereich.");
			lDiagramInfo.setFont(lDefFont);
			lDiagramInfo.setSpacingAfter(20);
			lPdf.add(lDiagramInfo);

			
			// Chart paging: below the section heading the first page takes two charts, later pages
			// take three. For example, pupil 3 triggers a new page as chart 1, and pupil 6 does
			// the same. Adding a template does not move the text cursor, so every chart on a page
			// is offset from the same vertical position by diagramcount times 260 points.
			int diagramcount = 0;
			boolean first_page = true;
			
			for (int i=0;i<lPupils.size(); i++)
			{
				PupilEO lCurrent = lPupils.get(i);
				diagramcount++;
				if (first_page && diagramcount>2) 
				//new page			
				{
					onEndPage(writer, lPdf, lShortenedClassName);
					lPdf.newPage();		
					diagramcount = 1;	
					first_page = false;
				}
				else if (diagramcount>3) 
				//new page			
				{
					onEndPage(writer, lPdf, lShortenedClassName);
					lPdf.newPage();		
					diagramcount = 1;					
				}
				PdfTemplate tp = dc.createTemplate(450,250);
				Graphics2D g2 = tp.createGraphics(450, 250, new DefaultFontMapper());
				Rectangle2D r2D = new Rectangle2D.Double(0, 0, 450, 250);
				// The chart title is "Lastname, Firstname". The pupil's own class number selects
				// the class means drawn as level lines.
				JFreeChart lChart = createPupilChart(lCurrent.getPupilNo(),lCurrent.getLastname()+", "+lCurrent.getFirstname(), lCurrent.getClassNo());
				lChart.draw(g2, r2D, null);
				g2.dispose();
				dc.addTemplate(tp, 60,writer.getVerticalPosition(true)-diagramcount*260);				
			}			
			// The last page gets its footer before close, which finishes the PDF and writes it
			// out.
			onEndPage(writer, lPdf, lShortenedClassName);
			lPdf.close();
		}
		catch (DocumentException de) {
			de.printStackTrace();
			// Rethrown so that actionPerformed can show its error dialog. The finally block still
			// releases the stream.
			throw de;
		}
		catch (SQLSyntaxErrorException e)
		{
			e.printStackTrace();
			System.out.println("FEHLER: Datenbankzugriff nicht möglich.");
			// Database syntax errors from the mappers are wrapped, so callers only need to handle
			// DocumentException and FileNotFoundException.
			throw new DocumentException(e);
		}
		finally {
			// Closing the document closes the stream too; after an error only this closes it.
			if (lOut != null) {
				try {
					// Closing again after a successful close has no effect on the file. Failures
					// while closing are ignored.
					lOut.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Der Bar-Chart für einen einzelnen Schüler wird erzeugt und zurückgegeben
	 * @param pPupilNo Diese Schülernummer wird im Chart dargestellt
	 * @param pChartTitle Titel des Charts
	 * @param pClassNo Klassennummer, deren Durchschnittswerte im Chart dargestellt werden
	 * @return Der Bar-Chart
	 */
	private JFreeChart createPupilChart(String pPupilNo, String pChartTitle, String pClassNo)
	{
		// Pupil values and class means come from the shared report table, so these reads depend on
		// the refill for the class in createPdf.
		final DefaultCategoryDataset lDataset = PdfDataModule.getPupilCategoryDataset(pPupilNo);
		DefaultCategoryDataset lMeanDataset = PdfDataModule.getCategoryClassMeansDataset(pClassNo);
	
		// The bar chart is created on the class means, which become dataset 0. Its default bar
		// renderer is later replaced by the level renderer, and the pupil's values are added as
		// dataset 1.
		JFreeChart lReturnChart = ChartFactory.createBarChart(
			pChartTitle,         // chart title
			"",               // domain axis label
			"%",                  // range axis label
			lMeanDataset,                  // data
			PlotOrientation.VERTICAL, // orientation
			false,                     // include legend
			true,                     // tooltips?
			false                     // URLs?
		);
		
		CategoryAxis xAxis = new CategoryAxis("Type");
		xAxis.setLowerMargin(0.01);  // percentage of space before first bar
		xAxis.setUpperMargin(0.01);  // percentage of space after last bar
		xAxis.setCategoryMargin(0.05); // percentage of space between categories
		
		
		
		// Draws the class mean of each category as a thick black horizontal line instead of a bar.
		CategoryItemRenderer renderer = new LevelRenderer();
		renderer.setSeriesStroke(0, new BasicStroke(4.0f));
		renderer.setSeriesStroke(1, new BasicStroke(4.0f));
		renderer.setSeriesPaint(0, new java.awt.Color(0,0,0));
		
		lReturnChart.setBackgroundPaint(Color.WHITE);
		lReturnChart.getTitle().setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 10));
		lReturnChart.getTitle().setTextAlignment(HorizontalAlignment.LEFT);
        
		
		CategoryPlot plot = lReturnChart.getCategoryPlot();
		
		plot.setBackgroundPaint(new Color(255, 255, 153));
		plot.setDomainGridlinePaint(Color.BLACK);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		
		// Green flat bars without shadow for the pupil's own percentages in dataset 1.
		BarRenderer renderer2 = new BarRenderer();
    	renderer2.setSeriesPaint(0, new Color(0, 128, 0));
    	renderer2.setShadowVisible(false);
        renderer2.setBarPainter(new StandardBarPainter());
        
        plot.setDataset(1, lDataset);
        // REVERSE draws the dataset with the higher index first. The pupil bars in dataset 1 are
        // painted first, and the mean lines in dataset 0 are drawn over them.
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.REVERSE);
        plot.setRenderer(renderer);
        plot.setRenderer(1, renderer2);
       
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
     
        final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        // The axis is fixed at 0 to 100 percent with integer ticks, so every pupil chart shares
        // the same scale.
        rangeAxis.setRange(0.0, 100.0);
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
                        
        
		
		return lReturnChart;
	}


	/**
	 * Der Boxplot für die gegebene Klasse wird erzeugt und zurückgegeben
	 * @param pChartTitle Titel des Boxplots
	 * @return Der Boxplot-Chart
	 */
	private JFreeChart createBoxplotChart(String pChartTitle)
	{
		final java.awt.Font lDefSmallFont = new java.awt.Font("Arial", java.awt.Font.PLAIN, 10);
		//Boxplot:
        final CategoryAxis domainAxis = new CategoryAxis(null);
                        
        final NumberAxis rangeAxis = new NumberAxis("%");
        rangeAxis.setRange(0.0, 100.0);
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        
        // Grey boxes with a median line for the class distribution. They are attached as dataset 1
        // and hidden from the legend.
        final BoxAndWhiskerRenderer renderer = new BoxAndWhiskerRenderer();
        renderer.setSeriesPaint(0, new Color(115,115,115));
        renderer.setArtifactPaint(new Color(0,0,0));
        renderer.setMeanVisible(false);
        renderer.setMedianVisible(true);
        renderer.setSeriesOutlinePaint(0, new Color(0,0,0));
        renderer.setSeriesVisibleInLegend(Boolean.FALSE);
        
        // Black boxes without mean or median markers for the school means dataset, which is
        // dataset 0 of the plot and the one listed in the legend.
        final BoxAndWhiskerRenderer renderer2 = new BoxAndWhiskerRenderer();
        renderer2.setSeriesPaint(0, new Color(0,0,0));
        renderer2.setMeanVisible(false);
        renderer2.setMedianVisible(false);
        renderer2.setSeriesOutlinePaint(0, new Color(0,0,0));
        
        // The plot is built directly instead of through ChartFactory, so two box-and-whisker
        // renderers can share the category and percentage axes.
        final CategoryPlot plot = new CategoryPlot(PdfDataModule.getCategorySchoolMeansDataset(), domainAxis, rangeAxis, renderer2);
        
        final BoxAndWhiskerCategoryDataset lClassMeanDataset = PdfDataModule.getClassBoxAndWhiskerDataset();        
        
        plot.setDataset(1, lClassMeanDataset);
        plot.setRenderer(1, renderer);
        
        
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));
         
        // This constructor creates a legend, which is why getLegend below returns an object to
        // style.
        JFreeChart lReturnChart = new JFreeChart(pChartTitle, plot);
        lReturnChart.setBackgroundPaint(Color.WHITE);
        lReturnChart.getTitle().setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 10));
        lReturnChart.getTitle().setTextAlignment(HorizontalAlignment.LEFT);
        lReturnChart.getLegend().setItemFont(lDefSmallFont);
        lReturnChart.getLegend().setBorder(1, 1, 1, 1);
        lReturnChart.getLegend().setVisible(true);
        
        lReturnChart.setBorderPaint(Color.BLACK);
		
		
		return lReturnChart;
	}


	/**
	 * Setzt den Seitenfuß (Klassenname und Seitenzahl) auf die aktuelle Seite.
	 * @param writer Referenz auf den Writer
	 * @param document Referenz auf das Document
	 * @param pClassName Klassenname für den Seitenfuß
	 */
	public void onEndPage(PdfWriter writer, Document document, String pClassName) {
		// Writes the footer "(short class name)  page number" in 10-point Helvetica. For example,
		// "(Kla)  3".
		PdfContentByte cb = writer.getDirectContent();
        try{
        	BaseFont baseFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
            cb.saveState();
            String text = String.format("(%s)  %s", pClassName, writer.getPageNumber());
            // The baseline is 20 points below the bottom margin. With the 36-point margin set in
            // createPdf, that is y 16.
            float textBase = document.bottom() - 20;
            float textSize = baseFont.getWidthPoint(text, 10);
            cb.beginText();
            cb.setFontAndSize(baseFont, 10);

            float adjust = baseFont.getWidthPoint("0", 10);
            // The text is right-aligned to the right margin, with extra room equal to the width of
            // one "0" character.
            cb.setTextMatrix(document.right() - textSize - adjust, textBase);
            cb.showText(text);
            cb.endText();

            PdfTemplate lTemplate = writer.getDirectContent().createTemplate(100, 100);
            lTemplate.setBoundingBox(new Rectangle(-20, -20, 100, 100));
            cb.addTemplate(lTemplate, document.right() - adjust, textBase);
            // Restores the graphics state saved above, so the font settings do not leak into later
            // drawing.
            cb.restoreState();
        }
        catch(Exception e)
        {

        }

	}
	

    /**
     * Loads an AWT image, first as a classpath resource and otherwise from the file system.
     * Returns null only if both lookups fail to produce an image object.
     */
    private Image loadImage(String pPath){
       Image lReturn = null;
        // Resource names are absolute and use forward slashes. For example, "img\header.png"
        // becomes "/img/header.png".
        String lResName ="/"+pPath.replace('\\', '/');
        
        // loading the image from the resources.
        // -----------------------------------------------------------
        if (pPath !=null && pPath.length()>0) {
            try {
                Class clazz = this.getClass();
                InputStream              lIs      = clazz.getResourceAsStream(lResName);                
                
                if (lIs != null) {
                    byte[] lBuffer    = new byte[0];
                    byte[] lTmpBuffer = new byte[1024];
                    int    len        = 0;
                    byte[] lNewBuffer;
                    // Reads in 1024-byte chunks and grows the buffer to the exact size by copying
                    // the old contents into a new array on each chunk. A read of 0 or -1 ends the
                    // loop.
                    while ((len=lIs.read(lTmpBuffer)) > 0) {
                        lNewBuffer = new byte[lBuffer.length+len];
                        System.arraycopy(lBuffer,    0, lNewBuffer, 0                    , lBuffer.length);
                        System.arraycopy(lTmpBuffer, 0, lNewBuffer, lBuffer.length, len               );
                        lBuffer    = lNewBuffer;
                    }
                    
                    // The image is built from the collected bytes. The stream is closed only after
                    // a read that completes without error.
                    lReturn = Toolkit.getDefaultToolkit().createImage(lBuffer);
                    
                    lIs.close();
                    
                } 
            } catch (IOException e) {                
            }
         
         
        }
        
        // Used when the resource is absent or reading it failed. getImage resolves the original,
        // unconverted path against the file system.
        if (lReturn == null){ 
         // fall back to loading the image from the file system
        	 lReturn = Toolkit.getDefaultToolkit().getImage(pPath);
        }
        
        return lReturn;
    }
}
