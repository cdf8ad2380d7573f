/*
 * Reads questions.xml, turns its settings and question entries into SQL statements, then creates
 * the embedded Derby database tooldb and runs them in list order. main works in two phases. First
 * the whole XML file is parsed and every statement is built, so a parse or read failure ends the
 * program before any database is opened. Then it connects, executes the list, closes the
 * connection and shuts Derby down. errorPrint and SQLExceptionPrint only format failures from the
 * second phase.
 */
package de.prirotec.setup;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class creates the initial tool db
 *
 */
public class SetupTool {

	public static void main(String[] args) {

		System.out.println("Starte Auswertungstool Setup - Version 0.1");

		// Holds the statements in the order they must run: each table's CREATE comes before the
		// rows inserted into it, and PUPIL and QUESTIONS come before ANSWERS_MAP, whose foreign
		// keys reference them.
		ArrayList<String> lSqlStatements = new ArrayList<String>();
		
		// Try to parse input file
		try {

			System.out.println("Öffne XML-Datei");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse("questions.xml");
			
			// Create TOOL_INFO table and insert grade
			
			String sqlCreateToolInfo = "CREATE TABLE TOOL_INFO (GRADE VARCHAR(100) NOT NULL, SCHOOLNAME VARCHAR(100), PDFINFOTEXT VARCHAR(500))";
			
			NodeList gradeList = dom.getElementsByTagName("grade");
			// Only the first <grade> element counts and its first child node is read as the text,
			// so <grade>4</grade> yields "4" and any further <grade> elements are ignored.
			Element lGradeElement = (Element)gradeList.item(0);
			String lGradeString = lGradeElement.getChildNodes().item(0).getNodeValue();
			
			NodeList pdfInfoList = dom.getElementsByTagName("pdfinfotext");
			Element lPdfInfoElement = (Element)pdfInfoList.item(0);
			String lPdfInfoString = lPdfInfoElement.getChildNodes().item(0).getNodeValue();
			
			// Single quotes are doubled so they stay inside the SQL string literals
			String sqlInsertGrade = "INSERT INTO TOOL_INFO VALUES "
					+ "('" + lGradeString.replace("'", "''")
					+ "', '"
					+ "Unbenannte Schule"
					+ "', '" + lPdfInfoString.replace("'", "''")
					+ "')";
			
			lSqlStatements.add(sqlCreateToolInfo);
			lSqlStatements.add(sqlInsertGrade);
			
			// Create TMP_CLASS_RESULTS table
			String sqlCreateTmpClass = "CREATE TABLE TMP_CLASS_RESULTS "
					+ " (PUPIL_NO VARCHAR(50) NOT NULL, "
					+ " CATEGORY VARCHAR(150) NOT NULL, "
					+ " PERCENTAGE DECIMAL(10,2) NOT NULL,"
					+ " DETAIL_ANSW_CAT_CORRECT DECIMAL(10,2) NOT NULL,"
					+ " DETAIL_Q_CAT_OVERALL DECIMAL(10,2) NOT NULL "
					+ ")";
			
			lSqlStatements.add(sqlCreateTmpClass);

			// Create TMP_SCHOOL_RESULTS table
			
			String sqlCreateTmpSchool = "CREATE TABLE TMP_SCHOOL_RESULTS "
					+ " (CLASS_NO VARCHAR(50) NOT NULL, "
					+ " CATEGORY VARCHAR(150) NOT NULL, "
					+ " PERCENTAGE DECIMAL(10,2) NOT NULL,"
					+ " DETAIL_Q_CAT_OVERALL DECIMAL(10,2) NOT NULL "
					+ ")";
			lSqlStatements.add(sqlCreateTmpSchool);

			// Create CLASS table
			
			String sqlCreateClass = "CREATE TABLE CLASS ("
					+ " CLASS_NO VARCHAR(50) NOT NULL CONSTRAINT CLASS_NO PRIMARY KEY, "
					+ " CLASS_NAME VARCHAR(50), "
					+ " DESCRIPTION VARCHAR(300)"
					+ ")";
			lSqlStatements.add(sqlCreateClass);

			// Create PUPIL table
			
			String sqlCreatePupil = "CREATE TABLE PUPIL ("
					+ " PUPIL_NO VARCHAR(50) NOT NULL CONSTRAINT PUPIL_NO PRIMARY KEY, "
					+ " FIRSTNAME VARCHAR(150) NOT NULL, "
					+ " LASTNAME VARCHAR(150) NOT NULL, "
					+ " GENDER VARCHAR(1) NOT NULL, "
					+ " CLASS_NO VARCHAR(50) NOT NULL"
					+ ") ";
			lSqlStatements.add(sqlCreatePupil);

			// Create QUESTIONS table
			
			String sqlCreateQuestion = "CREATE TABLE QUESTIONS ("
					+ " QUESTION_NO INT NOT NULL CONSTRAINT QUESTION_NO PRIMARY KEY, "
					+ " TITLE VARCHAR(100) NOT NULL,  CATEGORY VARCHAR(100) NOT NULL, "
					+ " GROUPING VARCHAR(50) NOT NULL, RESULT VARCHAR(50) NOT NULL "
					+ ")";
			lSqlStatements.add(sqlCreateQuestion);

			// Create ANSWERS_MAP table
			
			String sqlCreateAnswerMap = "CREATE TABLE ANSWERS_MAP ("
					+ " PUPIL_NO VARCHAR(50) NOT NULL CONSTRAINT fk_answermap_pupilno REFERENCES PUPIL(PUPIL_NO), "
					+ " QUESTION_NO INT NOT NULL CONSTRAINT fk_answermap_questionno REFERENCES QUESTIONS(QUESTION_NO), "
					+ " ANSWER INT NOT NULL"
					+ ")";
			// Must follow PUPIL and QUESTIONS in the list because its REFERENCES clauses need
			// those tables to exist when it runs.
			lSqlStatements.add(sqlCreateAnswerMap);
			
			// Insert all question entries
			
			System.out.println("Laden der Fragen aus XML-Datei und Vorbereiten der INSERT-Statements");
			
			// getElementsByTagName searches the whole document, so <question> elements are found
			// at any nesting depth, in document order.
			NodeList list = dom.getElementsByTagName("question");
			
			// Without questions the tool stops here, before any database is created.
			if( list.getLength() == 0) {
				System.out.println("FEHLER: <question> - Elemente in der Eingabedatei können nicht gefunden werden!");
				System.exit(0);
			}
			
			for (int i = 0; i < list.getLength(); i++) {

				Node questDetails = list.item(i);
				Element lquestElement = (Element) questDetails;

				// Each lookup searches within this question only and takes the first matching
				// descendant. Each of <no>, <title>, <category>, <group> and <result> must be
				// present with text, since its first child node value is read directly.
				NodeList lNoNodeList = lquestElement.getElementsByTagName("no");
				Element lNoElement = (Element) lNoNodeList.item(0);
				String lNoString = lNoElement.getChildNodes().item(0).getNodeValue();

				NodeList lTitleNodeList = lquestElement.getElementsByTagName("title");
				Element lTitleElement = (Element) lTitleNodeList.item(0);
				String lTitleString = lTitleElement.getChildNodes().item(0).getNodeValue();

				NodeList lCategoryNodeList = lquestElement.getElementsByTagName("category");
				Element lCategoryElement = (Element) lCategoryNodeList.item(0);
				String lCategoryString = lCategoryElement.getChildNodes().item(0).getNodeValue();

				NodeList lGroupNodeList = lquestElement.getElementsByTagName("group");
				Element lGroupElement = (Element) lGroupNodeList.item(0);
				String lGroupString = lGroupElement.getChildNodes().item(0).getNodeValue();

				NodeList lResultNodeList = lquestElement.getElementsByTagName("result");
				Element lResultElement = (Element) lResultNodeList.item(0);
				String lResultString = lResultElement.getChildNodes().item(0).getNodeValue();
				
				// lNoString goes in unquoted because QUESTION_NO is INT, while the text fields
				// have their quotes doubled. A title Kind's becomes 'Kind''s', giving for example
				// INSERT INTO QUESTIONS VALUES (3, 'Kind''s', ...).
				String sqlInsertQuestion = "INSERT INTO QUESTIONS VALUES (" + lNoString
						+ ", '" + lTitleString.replace("'", "''")
						+ "', '" + lCategoryString.replace("'", "''")
						+ "','" + lGroupString.replace("'", "''")
						+ "','" + lResultString.replace("'", "''")
						+ "')";
				
				lSqlStatements.add(sqlInsertQuestion);
			}
			
		} catch (ParserConfigurationException pce) {
			// Parse errors only print their trace and end the process; no database has been
			// touched yet.
			pce.printStackTrace();
			System.exit(0);
		} catch (SAXException se) {
			se.printStackTrace();
			System.exit(0);
		} catch (IOException ioe) {
			System.out.println("FEHLER: Beim Lesen der Eingabedatei. Datei nicht vorhanden oder nicht lesbar!");
			ioe.printStackTrace();
			System.exit(0);
		}
		
		// Create database and execute SQL statements
		System.out.println("Erstelle Datenbank");
		Connection conn = null;
		String lDriver = "org.apache.derby.jdbc.EmbeddedDriver";
		String lDbName = "tooldb";
		// create=true makes Derby create tooldb if it does not exist. If it already exists, the
		// CREATE TABLE statements fail and the Throwable catch below ends the run.
		String lConnectionURL = "jdbc:derby:" + lDbName + ";create=true";

		try {
			// A missing driver class is only reported. Execution still goes on to the connection
			// attempt, and any failure there lands in the Throwable catch below.
			Class.forName(lDriver);
			System.out
					.println("Treiber " + lDriver + " erfolgreich geladen. ");
		} catch (ClassNotFoundException e) {
			System.err.println(e.getMessage());
			System.out.println("FEHLER: Bitte CLASSPATH variable überprüfen.");
		}

		try {
			conn = DriverManager.getConnection(lConnectionURL);
			System.out.println("Verbunden mit Datenbank " + lDbName);
			// Get a new statement from the connection
			Statement lStmt = conn.createStatement();
			System.out.println("Führe SQL-Statements aus:");
			// Execute all previously assembled statements (table creations and inserts)
			for (int i = 0; i < lSqlStatements.size(); i++) {
				System.out.println(lSqlStatements.get(i));
				lStmt.execute(lSqlStatements.get(i));
			}
			lStmt.close();
			conn.close();
			System.out.println("Datenbankverbindung beendet.");

			// Shutdown DB
			if (lDriver.equals("org.apache.derby.jdbc.EmbeddedDriver")) {
				// Expected Derby-exception
				boolean gotSQLExc = false;
				try {
					// An empty database name with shutdown=true stops the whole embedded Derby
					// engine. Derby reports a successful shutdown by throwing an SQLException with
					// SQLState XJ015, so that exception is the success case here.
					DriverManager.getConnection("jdbc:derby:;shutdown=true");
				} catch (SQLException se) {
					if (se.getSQLState().equals("XJ015")) {
						gotSQLExc = true;
					}
				}
				// With no exception, or one with another state, the shutdown is reported as
				// failed, but the final installation message below is still printed.
				if (!gotSQLExc) {
					System.out
							.println("FEHLER: Datenbank konnte nicht heruntergefahren werden.");
				} else {
					System.out.println("Datenbank heruntergefahren.");
				}
			}

		} catch (Throwable e) {
			errorPrint(e);
			System.out.println("FEHLER: Bei der Installation der Datenbank sind Fehler aufgetreten!");
			System.exit(0);
		}

		System.out.println("Datenbank für das Auswertungstool wurde erfolgreich installiert.");
		
	}
	
	// print errors (sql exceptions in detail)
	static void errorPrint(Throwable e) {
		// SQLExceptions get the detailed chain print; anything else gets just its stack trace.
		if (e instanceof SQLException)
			SQLExceptionPrint((SQLException) e);
		else {
			System.out.println("A non SQL error occured.");
			e.printStackTrace();
		}
	}

	// print sql exceptions (iterate over chain of exceptions)
	static void SQLExceptionPrint(SQLException sqle) {
		// Follows getNextException until null, because one failed SQL operation can report several
		// linked exceptions; each one is printed with its state, vendor error code and message.
		while (sqle != null) {
			System.out.println("\n---SQLException Caught---\n");
			System.out.println("SQLState:   " + (sqle.getSQLState()));
			System.out.println("Severity: " + (sqle.getErrorCode()));
			System.out.println("Message:  " + (sqle.getMessage()));
			sqle.printStackTrace();
			sqle = sqle.getNextException();
		}
	}

}
