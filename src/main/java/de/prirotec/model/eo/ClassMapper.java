/*
 * Reads, writes and deletes rows of the CLASS table through JDBC statements on the connection
 * returned by Connector.getInstance(), turning each row into a ClassEO. getAllClasses loads every
 * class, and save chooses between update and insert depending on whether the class number is set.
 * delete removes the class together with its pupils and their ANSWERS_MAP rows. Each method
 * catches SQLException, prints the stack trace and a message, and hands the caller null, false or,
 * for delete, nothing.
 */
package de.prirotec.model.eo;

import de.prirotec.utils.Connector;
import de.prirotec.utils.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.UUID;

public class ClassMapper {

    /**
     * Returns every class sorted by class_name; an empty table gives an empty list, while a
     * failing query gives null, so callers must tell these two apart.
     */
    public ArrayList<ClassEO> getAllClasses() {
        Connection lConn = Connector.getInstance().getConnection();
        ArrayList<ClassEO> lReturn = new ArrayList<ClassEO>();
        try {
            Statement lStmt = lConn.createStatement();
            String lSql = "SELECT class_no, class_name, description FROM CLASS ORDER BY class_name ASC";
            Utils.debug(lSql);
            ResultSet lResult = lStmt.executeQuery(lSql);
            while (lResult.next()) {
                ClassEO lCurrent = new ClassEO();
                lCurrent.setClassNo(lResult.getString("class_no"));
                lCurrent.setName(lResult.getString("class_name"));
                lCurrent.setDescription(lResult.getString("description"));
                lReturn.add(lCurrent);
            }
            lStmt.close();
            return lReturn;

        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("FEHLER: Klassendatensätze können nicht geladen werden.");

        }
        // Reached only after an SQLException, because the successful path returns inside the try
        // block.
        return null;
    }

    public boolean save(ClassEO pClass) {
        Connection lConn = Connector.getInstance().getConnection();
        PreparedStatement lStmt = null;
        try {
            String lSql = "";
            // A non-null, non-empty class number marks an existing row to update; null or "" means
            // a new class, e.g. getClassNo() "" takes the insert branch.
            if (pClass.getClassNo() != null && !pClass.getClassNo().equalsIgnoreCase("")) {
                lSql = "UPDATE CLASS SET class_name = ?, "
                        + "description = ? "
                        + "WHERE class_no = ?";
                lStmt = lConn.prepareStatement(lSql);
                lStmt.setString(1, pClass.getName());
                lStmt.setString(2, pClass.getDescription());
                lStmt.setString(3, pClass.getClassNo());

            } else {
                // No column list is given, so the three values must match the CLASS column order:
                // number, name, description; the generated UUID is not written back into pClass.
                lSql = "INSERT INTO CLASS VALUES (?, ?, ?)";
                lStmt = lConn.prepareStatement(lSql);
                lStmt.setString(1, UUID.randomUUID().toString());
                lStmt.setString(2, pClass.getName());
                lStmt.setString(3, pClass.getDescription());
            }
            Utils.debug(lSql);
            lStmt.execute();
            lStmt.close();
            // true only means execute did not throw; an update whose class number matches no row
            // still returns true.
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("FEHLER: Klassendatensatz kann nicht gespeichert werden.");
            // The statement is closed on the error path as well; an exception while closing is
            // swallowed so the method still returns false.
            try {
                if (lStmt != null) lStmt.close();
            } catch (SQLException eClose) {
            }
            return false;
        }
    }

    /**
     * Deletes in three stages: answers of the class's pupils, then the pupils, then the class row.
     * The pupil numbers are read first because once the PUPIL rows are gone class_no no longer
     * leads to them.
     */
    public void delete(String pClassNo) {
        Connection lConn = Connector.getInstance().getConnection();
        try {
            // Jedes Statement hat genau einen Parameter
            ArrayList<String> lStatements = new ArrayList<String>();
            // lParams holds the one parameter for the statement at the same index in lStatements,
            // so both lists must grow together.
            ArrayList<String> lParams = new ArrayList<String>();
            String lSql = "";
            // Lösche alle Antworten aller Schüler
            lSql = "SELECT pupil_no FROM PUPIL WHERE class_no = ?";
            Utils.debug(lSql);
            PreparedStatement lStmt = lConn.prepareStatement(lSql);
            lStmt.setString(1, pClassNo);
            ResultSet lResult = lStmt.executeQuery();
            // Adds one ANSWERS_MAP delete per pupil; a class with 3 pupils gives 3 + 2 = 5
            // statements in all.
            while (lResult.next()) {
                lStatements.add("DELETE FROM ANSWERS_MAP WHERE pupil_no = ?");
                lParams.add(lResult.getString("pupil_no"));
            }
            lStmt.close();

            // Lösche alle Schüler dieser Klasse
            lSql = "DELETE FROM PUPIL WHERE class_no = ?";
            lStatements.add(lSql);
            lParams.add(pClassNo);

            // Lösche Klassendatensatz
            lSql = "DELETE FROM CLASS WHERE class_no = ?";
            lStatements.add(lSql);
            lParams.add(pClassNo);

            // Führe Statements aus
            for (int i = 0; i < lStatements.size(); i++) {
                Utils.debug(lStatements.get(i));
                PreparedStatement lDelete = lConn.prepareStatement(lStatements.get(i));
                lDelete.setString(1, lParams.get(i));
                lDelete.execute();
                lDelete.close();
            }

        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("FEHLER: Kann Klassendatensatz nicht löschen.");
        }
    }
}
