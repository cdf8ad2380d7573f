package de.prirotec.model.eo;

import de.prirotec.utils.Connector;
import de.prirotec.utils.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class QuestionAnswerMapper {

    /**
     * Inserts or updates keyed by pupil number and question number. Existing rows are counted
     * first: zero rows leads to an insert, anything else to an update of the answer. Returns false
     * if the answer could not be stored.
     */
    public boolean save(QuestionAnswerEO pQA) {
        Connection lConn = Connector.getInstance().getConnection();
        try {
            // Prüfen ob Antwort bzgl. dieser Frage schon vorhanden ist.
            String lSqlCheck = "SELECT count(*) as no_rows FROM ANSWERS_MAP WHERE "
                    + "ANSWERS_MAP.PUPIL_NO = ? AND "
                    + "ANSWERS_MAP.QUESTION_NO = ?";
            Utils.debug(lSqlCheck);
            PreparedStatement lCheckStmt = lConn.prepareStatement(lSqlCheck);
            lCheckStmt.setString(1, pQA.getPupilNo());
            lCheckStmt.setInt(2, pQA.getQuestionNo());
            ResultSet lResultCheck = lCheckStmt.executeQuery();
            // count(*) always returns exactly one row, so the result of next() is not checked.
            lResultCheck.next();
            int lRows = lResultCheck.getInt("no_rows");
            lResultCheck.close();
            lCheckStmt.close();
            String lSql = "";
            PreparedStatement lStmt;
            if (lRows == 0) {// Antwort noch nicht vorhanden. => insert
                // This insert is positional, so the ANSWERS_MAP columns must be in the order pupil
                // number, question number, answer.
                lSql = "INSERT INTO ANSWERS_MAP VALUES (?, ?, ?)";
                lStmt = lConn.prepareStatement(lSql);
                lStmt.setString(1, pQA.getPupilNo());
                lStmt.setInt(2, pQA.getQuestionNo());
                lStmt.setInt(3, pQA.getPupilAnswer());
            } else { // Antwort bereits vorhanden. => update
                lSql = "UPDATE ANSWERS_MAP SET "
                        + "answer = ? "
                        + "WHERE pupil_no = ? AND "
                        + "question_no = ?";
                lStmt = lConn.prepareStatement(lSql);
                lStmt.setInt(1, pQA.getPupilAnswer());
                lStmt.setString(2, pQA.getPupilNo());
                lStmt.setInt(3, pQA.getQuestionNo());
            }
            Utils.debug(lSql);
            lStmt.execute();
            // Closing
            lStmt.close();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("FEHLER: Antwort kann nicht gespeichert werden.");
            return false;
        }
    }

    /**
     * Erzeugt einen Left-Join mit der Fragentabelle über den PK der Frage.
     * Bedeutet, alle Fragen werden geladen, unabhängig davon ob für diesen
     * Schüler bereits eine Antwort existiert.
     *
     * @param pPupilNo the pupilNo
     * @return alle Fragen mit den Antworten des Schülers
     */
    public ArrayList<QuestionAnswerEO> getAllByPupil(String pPupilNo) {
        // Returns one entry per question, ordered by question number. The pupil number is filled
        // in even for unanswered questions. On an SQL failure it returns null.
        Connection lConn = Connector.getInstance().getConnection();
        ArrayList<QuestionAnswerEO> lReturn = new ArrayList<QuestionAnswerEO>();
        try {
            String lSql = "";
            ResultSet lResult = null;
            // Prüfen ob bereits antworten für diesen Schüler vorhanden sind.
            String lSqlCheck = "SELECT count(*) as no_rows FROM QUESTIONS INNER JOIN ANSWERS_MAP ON "
                    + "QUESTIONS.QUESTION_NO = ANSWERS_MAP.QUESTION_NO WHERE "
                    + "ANSWERS_MAP.PUPIL_NO = ? OR "
                    + "ANSWERS_MAP.PUPIL_NO IS NULL OR "
                    + "ANSWERS_MAP.PUPIL_NO = ''";
            Utils.debug(lSqlCheck);
            PreparedStatement lStmt = lConn.prepareStatement(lSqlCheck);
            lStmt.setString(1, pPupilNo);
            ResultSet lResultCheck = lStmt.executeQuery();
            lResultCheck.next();
            int lRows = lResultCheck.getInt("no_rows");
            lResultCheck.close();
            lStmt.close();
            // Nur wenn noch keine antworten für diesen Schüler vorhanden sind, wird hier ein fiktiver wert für pupil_no eingesetzt
            if (lRows == 0) {
                lSql = "SELECT '' as pupil_no "
                        + ", 1 as answer"
                        + ", QUESTIONS.question_no"
                        + ", QUESTIONS.title"
                        + ", QUESTIONS.category"
                        + ", QUESTIONS.result"
                        + " FROM QUESTIONS ORDER BY QUESTIONS.QUESTION_NO";
				Utils.debug(lSql);
				lStmt = lConn.prepareStatement(lSql);
				lResult = lStmt.executeQuery();
			} else {
				// The pupil condition sits in the join, so every question appears once, with this
				// pupil's answer or, where the pupil has none, without one.
				lSql = "SELECT ANSWERS_MAP.pupil_no"
						+ ", ANSWERS_MAP.answer"
						+ ", QUESTIONS.question_no"
						+ ", QUESTIONS.title"
						+ ", QUESTIONS.category"
						+ ", QUESTIONS.result"
						+ " FROM QUESTIONS "
						+ "LEFT JOIN ANSWERS_MAP ON "
						+ "QUESTIONS.QUESTION_NO = ANSWERS_MAP.QUESTION_NO "
						+ "AND ANSWERS_MAP.PUPIL_NO = ?"
						+ " ORDER BY QUESTIONS.QUESTION_NO";
				Utils.debug(lSql);
				lStmt = lConn.prepareStatement(lSql);
				lStmt.setString(1, pPupilNo);
				lResult = lStmt.executeQuery();
			}

			// Sind bereits antworten für diesen Schüler vorhanden? => pupil_no aus LeftJoinergebnis
			while (lResult.next()) {
				QuestionAnswerEO lCurrent = new QuestionAnswerEO();
				// A null or empty pupil number comes from the placeholder query or from an
				// unmatched left-join row. Both cases get pPupilNo.
				if (lResult.getString("pupil_no") != null && !lResult.getString("pupil_no").equalsIgnoreCase(""))
					lCurrent.setPupilNo(lResult.getString("pupil_no"));
				// Nein, also nehme Schüler Nr. aus Parameter
				else
					lCurrent.setPupilNo(pPupilNo);
				lCurrent.setPupilAnswer(lResult.getInt("answer"));
				lCurrent.setQuestionNo(lResult.getInt("question_no"));
				lCurrent.setQuestionTitle(lResult.getString("title"));
				lCurrent.setQuestionCategory(lResult.getString("category"));
				lCurrent.setQuestionResult(lResult.getString("result"));
				lReturn.add(lCurrent);
			}
			// Closing
			lStmt.close();
			lResult.close();
			return lReturn;
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("FEHLER: Antworten des Schülers " + pPupilNo + " können nicht geladen werden.");
		}
		return null;
	}
}
