/*
 * Maps the PUPIL table to PupilEO objects: save inserts or updates a pupil, getPupilsByClass and
 * findByParam read pupils, and delete removes a pupil with the pupil's ANSWERS_MAP rows. Both
 * readers can set the incompleteness flag by calling the private getQuestionsUncomplete once per
 * row, which costs one more query for each pupil. All SQL runs on the connection from
 * Connector.getInstance(), and SQL errors are printed and turned into false, null or no action.
 */
package de.prirotec.model.eo;

import de.prirotec.utils.Connector;
import de.prirotec.utils.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

public class PupilMapper {

    /**
     * A non-empty pupil number updates first name, last name and class. A null or "" number
     * inserts under a new random UUID. Gender is never taken from the object: the update leaves it
     * unchanged and the insert stores 'x'. Returns false if the database refuses the row.
     */
    public boolean save(PupilEO pPupil) {
        Connection lConn = Connector.getInstance().getConnection();
        PreparedStatement lStmt = null;
        try {
            String lSql = "";
            if (pPupil.getPupilNo() != null && !pPupil.getPupilNo().equalsIgnoreCase("")) {
                lSql = "UPDATE PUPIL SET firstname = ?, "
                        + "lastname = ?, "
                        + "class_no = ? "
                        + "WHERE pupil_no = ?";
                lStmt = lConn.prepareStatement(lSql);
                lStmt.setString(1, pPupil.getFirstname());
                lStmt.setString(2, pPupil.getLastname());
                lStmt.setString(3, pPupil.getClassNo());
                lStmt.setString(4, pPupil.getPupilNo());

            } else {// Neuer Eintrag
                // No column list is given: the literal fills the fourth column, so placeholder 4
                // (the class number) lands in the fifth column of PUPIL.
                lSql = "INSERT INTO PUPIL VALUES (?, ?, ?, 'x',?)";
                lStmt = lConn.prepareStatement(lSql);
                // The new UUID is not copied back into pPupil, so the caller's object keeps its
                // null or empty number after the insert.
                lStmt.setString(1, UUID.randomUUID().toString());
                lStmt.setString(2, pPupil.getFirstname());
                lStmt.setString(3, pPupil.getLastname());
                lStmt.setString(4, pPupil.getClassNo());
            }
            Utils.debug(lSql);
            lStmt.execute();
            lStmt.close();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("FEHLER: Schülerdatensatz kann nicht gespeichert werden.");
            try {
                if (lStmt != null) lStmt.close();
            } catch (SQLException eClose) {
            }
            return false;
        }
    }

    /**
     * Returns the pupils whose class_no equals pClass's number, sorted by last name and then first
     * name; no match gives an empty list and an SQL error gives null. pClass must not be null.
     */
    public ArrayList<PupilEO> getPupilsByClass(ClassEO pClass, boolean pCheckQuestions) {
        Connection lConn = Connector.getInstance().getConnection();
        ArrayList<PupilEO> lReturn = new ArrayList<PupilEO>();
        try {
            String lSql = "SELECT pupil_no, firstname, lastname, gender, class_no  FROM PUPIL "
                    + "WHERE CLASS_NO = ? "
                    + "ORDER BY LASTNAME, FIRSTNAME ASC";
            PreparedStatement lStmt = lConn.prepareStatement(lSql);
            lStmt.setString(1, pClass.getClassNo());
            Utils.debug(lSql);
            ResultSet lResult = lStmt.executeQuery();
            while (lResult.next()) {
                PupilEO lCurrent = new PupilEO();
                lCurrent.setPupilNo(lResult.getString("pupil_no"));
                lCurrent.setFirstname(lResult.getString("firstname"));
                lCurrent.setLastname(lResult.getString("lastname"));
                lCurrent.setGender(lResult.getString("gender"));
                lCurrent.setClassNo(lResult.getString("class_no"));

                // When checking is requested, the flag is true for a pupil with no answer at all;
                // when it is skipped, every pupil is marked complete.
                if (pCheckQuestions) {
                    lCurrent.setQuestionsUncomplete(this.getQuestionsUncomplete(lResult.getString("pupil_no")));
                } else {
                    lCurrent.setQuestionsUncomplete(false);
                }
                lReturn.add(lCurrent);
            }
            // Closing
            lResult.close();
            lStmt.close();
            return lReturn;
        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("FEHLER: Kann Schülerdatensätze nicht Laden.");
        }
        // Reached only after an SQLException.
        return null;
    }

    /**
     * A class number is required: a null pFind or a null or "" class number returns null without a
     * query. Each non-null first name, last name or gender adds an equality test, and null fields
     * are not filtered. Example: class "A", last name "Meier", others null gives "class_no = ? AND
     * lastname = ?" with parameters ["A", "Meier"].
     */
    public PupilEO findByParam(PupilEO pFind, boolean pCheckQuestions) {
        if (pFind == null || pFind.getClassNo() == null || pFind.getClassNo().equalsIgnoreCase("")) {
            return null;
        }
        Connection lConn = Connector.getInstance().getConnection();
        try {
            ArrayList<String> lParams = new ArrayList<String>();
            String lSql = "SELECT pupil_no, firstname, lastname, gender, class_no FROM PUPIL WHERE "
                    + "class_no = ?";
            lParams.add(pFind.getClassNo());

            // Zusatzbedingungen
            if (pFind.getFirstname() != null) {
                lSql += " AND firstname = ?";
                lParams.add(pFind.getFirstname());
            }
            if (pFind.getLastname() != null) {
                lSql += " AND lastname = ?";
                lParams.add(pFind.getLastname());
            }
            if (pFind.getGender() != null) {
                lSql += " AND gender = ?";
                lParams.add(pFind.getGender());
            }
            Utils.debug(lSql);
            PreparedStatement lStmt = lConn.prepareStatement(lSql);
            // JDBC parameters start at 1, so list index i binds placeholder i + 1; this works
            // because conditions and parameters are appended in the same order.
            for (int i = 0; i < lParams.size(); i++) {
                lStmt.setString(i + 1, lParams.get(i));
            }
            ResultSet lResult = lStmt.executeQuery();
            PupilEO lReturn = null;
            // Each matching row replaces lReturn, so with several matches the last row delivered
            // is returned, and with none the result is null.
            while (lResult.next()) {
                lReturn = new PupilEO();
                lReturn.setPupilNo(lResult.getString("pupil_no"));
                lReturn.setFirstname(lResult.getString("firstname"));
                lReturn.setLastname(lResult.getString("lastname"));
                lReturn.setGender(lResult.getString("gender"));
                lReturn.setClassNo(lResult.getString("class_no"));
                if (pCheckQuestions) {
                    lReturn.setQuestionsUncomplete(this.getQuestionsUncomplete(lResult.getString("pupil_no")));
                } else {
                    lReturn.setQuestionsUncomplete(false);
                }
            }
            // Closing
            lResult.close();
            lStmt.close();
            return lReturn;
        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("FEHLER: Kann Schülerdatensätze nicht Laden.");
        }
        return null;
    }

    /**
     * Removes the pupil's answers before the pupil row, so no ANSWERS_MAP rows are left for a
     * pupil number that no longer exists. If the first delete throws, the pupil row is not
     * deleted.
     */
    public void delete(String pPupilNo) {
        Connection lConn = Connector.getInstance().getConnection();
        try {
            // Lösche alle Antworten dieses Schülers
            String lSql = "DELETE FROM ANSWERS_MAP WHERE pupil_no = ?";
            System.out.println(lSql);
            PreparedStatement lStmt = lConn.prepareStatement(lSql);
            lStmt.setString(1, pPupilNo);
            lStmt.execute();
            lStmt.close();

            // Lösche Schülerdatensatz
            lSql = "DELETE FROM PUPIL WHERE pupil_no = ?";
            Utils.debug(lSql);
            lStmt = lConn.prepareStatement(lSql);
            lStmt.setString(1, pPupilNo);
            lStmt.execute();
            lStmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("FEHLER: Schülerdatensatz mit der id " + pPupilNo + " kann nicht gelöscht werden.");
        }
    }

    /**
     * Prueft ob zu einem Schueler noch keine Antworten vorhanden sind.
     *
     * @param pPupilNo the pupilNo to check
     * @return true, wenn keine Antwort vorhanden ist
     */
    private boolean getQuestionsUncomplete(String pPupilNo) {
        // Starts as true (no answers) and turns false once the query returns a row; GROUP BY
        // collapses all of the pupil's answers into at most one row. On an SQL error the value
        // stays true, so the pupil is reported as incomplete.
        boolean lResult = true;
        Connection lConn = Connector.getInstance().getConnection();
        try {
            String lSql = "SELECT pupil_no FROM ANSWERS_MAP WHERE pupil_no = ? "
                    + "GROUP BY pupil_no";
            Utils.debug(lSql);
            PreparedStatement lStmt = lConn.prepareStatement(lSql);
            lStmt.setString(1, pPupilNo);
            ResultSet lRs = lStmt.executeQuery();
            while (lRs.next()) {
                lResult = false; // Irgendeine Antwort vorhanden
            }
            // closing
            lRs.close();
            lStmt.close();

        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("FEHLER: Kann die Vollständigkeit der Antworten des Schülers " + pPupilNo + " nicht bestimmen!");
        }
        return lResult;
    }
}
