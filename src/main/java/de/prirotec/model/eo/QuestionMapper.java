/*
 * Static helpers that read the category column of the questions table: getNoOfCats counts the
 * distinct categories and getCategoryList lists them in ascending order. Both use the connection
 * from Connector.getInstance(); on an SQL error the count is 0 and the list is null.
 */
package de.prirotec.model.eo;

import de.prirotec.utils.Connector;
import de.prirotec.utils.Utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class QuestionMapper {

    public static int getNoOfCats() {
        Connection lConn = Connector.getInstance().getConnection();
        try {
            Statement lStmt = lConn.createStatement();
            // The inner query groups by category to yield one row per distinct category, and the
            // outer query counts those rows; categories A, A, B give 2. A null category forms its
            // own group and is counted too.
            String lSql = "select count(a.one) as categorycount from (select 1 as one, category from questions group by category) a";
            Utils.debug(lSql);
            ResultSet lRs = lStmt.executeQuery(lSql);
            // With no result row the count is reported as 0, the same value returned after an SQL
            // error.
            if (lRs.next()) {
                int lCount = lRs.getInt(1);
                lStmt.close();
                return lCount;
            }else{
                lStmt.close();
                return 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Liefert eine Liste aller Fragenkategorien
     * @return die Kategorien, aufsteigend sortiert
     */
    public static ArrayList<String> getCategoryList(){
        ArrayList<String> lReturn = new ArrayList<String>();
        Connection lConn = Connector.getInstance().getConnection();
        try {
            Statement lStmt = lConn.createStatement();
            // distinct yields one entry per category, in the same grouping that getNoOfCats
            // counts.
            String lSql = "select distinct category from questions order by category ASC";
            Utils.debug(lSql);
            ResultSet lRs = lStmt.executeQuery(lSql);
            while(lRs.next()){
                lReturn.add(lRs.getString("category"));
            }
            lStmt.close();
            return lReturn;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
