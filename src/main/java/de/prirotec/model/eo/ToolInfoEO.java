package de.prirotec.model.eo;

import java.io.Serializable;

/**
 * EO kapselt die Informationen die in der Tabelle "TOOL_INFO" stehen.
 */
public class ToolInfoEO implements Serializable {

	/**
	 * A fixed serialization id keeps already serialized instances readable after compatible
	 * changes to this class. Changing it makes those instances fail to deserialize.
	 */
	private static final long serialVersionUID = -4995480337166626321L;

	/**
	 * Klasse fuer die Auswertungen die in der Datenbank eingestellt ist.
	 */
	private String iGrade;
	/**
	 * Name der Schule fuer die Auswertungen die in der Datenbank eingestellt
	 * ist.
	 */
	private String iSchoolName;

	/**
	 * Infotext fuer die PDF Datei zu den Auswertungen.
	 */
	private String iPdfInfoText;

	/**
	 * @return the grade
	 */
	public String getGrade() {
		return iGrade;
	}

	/**
	 * @param pGrade
	 *            the grade to set
	 */
	public void setGrade(String pGrade) {
		iGrade = pGrade;
	}

	/**
	 * @return the school
	 */
	public String getSchoolName() {
		return iSchoolName;
	}

	/**
	 * @param pSchoolName
	 *            the school name to set
	 */
	public void setSchoolName(String pSchoolName) {
		iSchoolName = pSchoolName;
	}

	/**
	 * @return the pdfinfotext
	 */
	public String getPdfInfoText() {
		return iPdfInfoText;
	}

	/**
	 * @param pPdfInfoText
	 *            the pdfinfotext to set
	 */
	public void setPdfInfoText(String pPdfInfoText) {
		iPdfInfoText = pPdfInfoText;
	}

}
