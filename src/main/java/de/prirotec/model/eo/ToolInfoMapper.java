/*
 * Reads and writes the settings held in TOOL_INFO. getToolInfo copies grade, school name and PDF
 * info text into a ToolInfoEO, and saveSchoolName writes the school name. An
 * SQLSyntaxErrorException is rethrown to the caller, other SQL errors are printed, and the result
 * is null.
 */
package de.prirotec.model.eo;

import de.prirotec.utils.Connector;
import de.prirotec.utils.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;

public class ToolInfoMapper {

	/**
	 * @return die Informationen aus TOOL_INFO
	 * @throws SQLSyntaxErrorException
	 *             wenn die Abfrage fehlerhaft ist
	 */
	public ToolInfoEO getToolInfo() throws SQLSyntaxErrorException {
		ToolInfoEO lReturn = new ToolInfoEO();
		Connection lConn = Connector.getInstance().getConnection();
		try {
			Statement lStmt = lConn.createStatement();
			String lSql = "SELECT grade, schoolname, pdfinfotext FROM TOOL_INFO";
			Utils.debug(lSql);
			ResultSet lResult = lStmt.executeQuery(lSql);
			// If the table has several rows, the last row read wins; with no rows the method
			// returns a ToolInfoEO whose fields are all null, not null itself.
			while (lResult.next()) {
				lReturn.setGrade(lResult.getString("grade"));
				lReturn.setSchoolName(lResult.getString("schoolname"));
				lReturn.setPdfInfoText(lResult.getString("pdfinfotext"));
			}
			lStmt.close();
			return lReturn;
		} catch (SQLException e) {
			// Only a syntax error propagates, e.g. a missing TOOL_INFO table or column; every
			// other SQLException falls through to the null return.
			if (e instanceof SQLSyntaxErrorException)
				throw (SQLSyntaxErrorException) e;
			else
				e.printStackTrace();
		}
		return null;
	}

	public void saveSchoolName(String pSchoolName) {
		Connection lConn = Connector.getInstance().getConnection();
		try {
			// Without a WHERE clause every TOOL_INFO row receives the name; an empty table is left
			// unchanged and raises no error.
			String lSql = "UPDATE TOOL_INFO SET schoolname = ?";
			Utils.debug(lSql);
			PreparedStatement lStmt = lConn.prepareStatement(lSql);
			lStmt.setString(1, pSchoolName);
			lStmt.execute();
			lStmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("FEHLER: Schule konnte nicht gespeichert werden!");
		}
	}

}
