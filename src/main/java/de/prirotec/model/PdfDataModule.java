/*
 * Builds report figures from pupil answers in two temporary tables and turns them into chart
 * datasets. The intended order is clearPupilReportTable, then preparePupilReport once per pupil to
 * fill TMP_CLASS_RESULTS with one row per pupil and category, then prepareSchoolOverallResult to
 * average those rows per class and category into TMP_SCHOOL_RESULTS. The getters and dataset
 * builders only read these tables, so called earlier they yield zeros or empty datasets. Query
 * methods share the connection from the Connector singleton and print any SQLException, returning
 * 0 or a partly filled dataset instead of throwing. Chart labels are the two characters before the
 * last character of a category name.
 */
package de.prirotec.model;

import de.prirotec.model.eo.QuestionMapper;
import de.prirotec.utils.Connector;
import de.prirotec.utils.Utils;
import de.prirotec.utils.jfree.ToolBoxAndWhiskerCategoryDataset;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.jfree.data.category.DefaultCategoryDataset;

/**
 * prepares and queries the report data
 */
public class PdfDataModule {

    /**
     * cleans the tmp report table
     */
    public static void clearPupilReportTable() {
        // The connection comes from the shared Connector instance and is not closed here, so later
        // calls can reuse it.
        Connection lConn = Connector.getInstance().getConnection();

        try {
            Statement lStmt = lConn.createStatement();
            // Empties the table for every pupil; without this, rows from an earlier run would
            // remain and enter all later averages.
            String lSql = "TRUNCATE TABLE TMP_CLASS_RESULTS ";

            Utils.debug(lSql);
            lStmt.execute(lSql);
            lStmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * prepares the tmp report table for a given pupil
     */
    public static void preparePupilReport(String pPupilNo) {
        Connection lConn = Connector.getInstance().getConnection();

        try {
            // Per category, each non-zero grouping contributes the minimum answer of its
            // questions, so with answers of 0 or 1 a group scores 1 only when all its questions
            // are correct; ungrouped questions ('0') contribute the sum of their answers. The
            // outer query adds both parts into one correct count per category.
            String lSql = "SELECT "
                    + "a.pupil_no as pupil_no, "
                    + "a.category as category, "
                    + "sum(a.correct) as correct "
                    + "FROM ("
                    + "SELECT "
                    + "pupil_no, "
                    + "questions.category as category, "
                    + "questions.grouping as grouping, "
                    + "min(answers_map.answer) as correct "
                    + "FROM answers_map "
                    + "INNER JOIN questions ON answers_map.question_no = questions.question_no"
                    + "	WHERE pupil_no = ? and grouping != '0'"
                    + "	GROUP BY pupil_no, questions.category, questions.grouping "
                    + "UNION ALL"
                    + "	SELECT "
                    + "pupil_no, "
                    + "questions.category as category, "
                    + "'0' as grouping, "
                    + "sum(answers_map.answer) as correct "
                    + "FROM answers_map "
                    + "INNER JOIN questions ON answers_map.question_no = questions.question_no "
                    + "WHERE pupil_no = ? and grouping = '0' "
                    + "GROUP BY pupil_no, questions.category"
                    + ") a GROUP BY a.pupil_no, a.category ORDER BY a.category";
            PreparedStatement lStmt = lConn.prepareStatement(lSql);
            // Both placeholders bind the same pupil, one for each branch of the UNION ALL.
            lStmt.setString(1, pPupilNo);
            lStmt.setString(2, pPupilNo);

            Utils.debug(lSql);
            ResultSet lResult = lStmt.executeQuery();

            while (lResult.next()) {
                String lRsCat = lResult.getString("category");
                double lRsNoCorrect = lResult.getDouble("correct");

                // Mirrors the numerator: each distinct non-zero grouping counts as one, plus the
                // number of ungrouped questions. Example: groupings A and B plus three ungrouped
                // questions give 1 + 1 + 3 = 5.
                String lTmpSql = "SELECT sum(no_of_cat) as no_of_cat "
                        + "FROM ("
                        + "SELECT 1 as no_of_cat, grouping FROM questions WHERE category = ? AND grouping != '0' GROUP BY grouping "
                        + "UNION ALL "
                        + "SELECT count(1) as no_of_cat, '0' as grouping FROM questions WHERE category = ? AND grouping = '0'"
                        + ") a";
                PreparedStatement lStmtTmp = lConn.prepareStatement(lTmpSql);
                lStmtTmp.setString(1, lRsCat);
                lStmtTmp.setString(2, lRsCat);

                Utils.debug(lTmpSql);
                ResultSet lTmp = lStmtTmp.executeQuery();
                // The aggregate query returns a single row whose value overwrites this default, so
                // 1 applies only if no row comes back.
                double noOfCat = 1;

                while (lTmp.next()) {
                    noOfCat = lTmp.getInt("no_of_cat");
                }

                // Example: 4 correct out of 5 gives (4 / 5) * 100 = 80.0.
                Utils.debug("result calculated: " + ((lRsNoCorrect / noOfCat) * 100) + " // "
                        + "no of questions in category: " + noOfCat);

                // No column list is given, so the five values must match the table's column order:
                // pupil, category, percentage, correct count, question count.
                PreparedStatement lInsertStmtTmp = lConn.prepareStatement("INSERT "
                        + "INTO TMP_CLASS_RESULTS "
                        + "VALUES (?, ?, ?, ?, ?)");
                lInsertStmtTmp.setString(1, pPupilNo);
                lInsertStmtTmp.setString(2, lRsCat);
                // Stored as a double; the getters below read this column back with getInt.
                lInsertStmtTmp.setDouble(3, (lRsNoCorrect / noOfCat) * 100);
                lInsertStmtTmp.setDouble(4, lRsNoCorrect);
                lInsertStmtTmp.setDouble(5, noOfCat);
                lInsertStmtTmp.execute();
                // The per-category statements and result set are closed inside the loop, so each
                // iteration opens and releases its own.
                lInsertStmtTmp.close();
                lTmp.close();
                lStmtTmp.close();
            }
            lResult.close();
            lStmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * prepares the class result table
     */
    public static void prepareSchoolOverallResult() {
        Connection lConn = Connector.getInstance().getConnection();

        try {
            Statement lStmt = lConn.createStatement();

            // Old school rows are removed before re-aggregating; the insert below reads
            // TMP_CLASS_RESULTS, which must already hold the prepared pupil rows.
            lStmt.execute("TRUNCATE TABLE TMP_SCHOOL_RESULTS");

            // Each pupil counts equally in the class average of percentages. The question count
            // depends only on the category, so its average equals that count.
            String lSql = "INSERT INTO TMP_SCHOOL_RESULTS "
                    + "SELECT a.class_no, b.category, "
                    + "avg(b.percentage) as percentage, "
                    + "avg(b.detail_q_cat_overall) as no_of_questions "
                    + "FROM pupil a "
                    + "INNER JOIN tmp_class_results b ON a.pupil_no = b.pupil_no "
                    + "GROUP BY a.class_no, b.category";

            Utils.debug(lSql);
            lStmt.execute(lSql);
            lStmt.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * returns class result percentage by category
     */
    public static int getClassCategoryResult(String pClassNo, String pCategory) {
        Connection lConn = Connector.getInstance().getConnection();

        int result = 0;
        try {
            // prepareSchoolOverallResult leaves at most one row per class and category; with no
            // row the result stays 0.
            String lSql = "SELECT percentage FROM TMP_SCHOOL_RESULTS WHERE class_no = ? AND category = ?";
            PreparedStatement lStmt = lConn.prepareStatement(lSql);
            lStmt.setString(1, pClassNo);
            lStmt.setString(2, pCategory);

            ResultSet lRs = lStmt.executeQuery();

            while (lRs.next()) {
                result = lRs.getInt("percentage");
            }
            lRs.close();
            lStmt.close();
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * get pupil result percentage by category
     */
    public static int getPupilCategoryResult(String pPupilNo, String pCategory) {
        Connection lConn = Connector.getInstance().getConnection();
        int result = 0;

        try {
            // After one clearing and one preparation per pupil there is at most one row per pupil
            // and category; none gives 0.
            String lSql = "SELECT percentage FROM TMP_CLASS_RESULTS where pupil_no = ? "
                    + "and category = ?";
            PreparedStatement lStmt = lConn.prepareStatement(lSql);
            lStmt.setString(1, pPupilNo);
            lStmt.setString(2, pCategory);

            ResultSet lRs = lStmt.executeQuery();
            while (lRs.next()) {
                result = lRs.getInt("percentage");
            }
            lRs.close();
            lStmt.close();
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * returns a pupil dataset to visualize the result.
     */
    public static DefaultCategoryDataset getPupilCategoryDataset(String pPupilNo) {
        DefaultCategoryDataset lReturn = new DefaultCategoryDataset();
        Connection lConn = Connector.getInstance().getConnection();

        try {
            // Ordering by category keeps chart columns in category order. Labels need names of at
            // least three characters; for "xyz(AB)" the substring from 4 to 6 gives "AB".
            String lSql = "SELECT percentage, category FROM TMP_CLASS_RESULTS where pupil_no = ? ORDER BY category ASC ";
            PreparedStatement lStmt = lConn.prepareStatement(lSql);
            lStmt.setString(1, pPupilNo);

            Utils.debug(lSql);
            ResultSet lRs = lStmt.executeQuery();
            while (lRs.next()) {
                String lRsCat = lRs.getString("category");

                lReturn.addValue(lRs.getInt("percentage"), "Schülerwerte", lRsCat.substring(
                        lRsCat.length() - 3, lRsCat.length() - 1));

            }
            lRs.close();
            lStmt.close();

            // The "Gesamt" column is appended last and uses the question-weighted overall result
            // rather than an average of the category columns.
            lReturn.addValue(PdfDataModule.getPupilOverallResult(pPupilNo), "Schülerwerte", "Gesamt");

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lReturn;
    }

    /**
     * returns the category / class mean result
     */
    public static DefaultCategoryDataset getCategoryClassMeansDataset(String pClassNo) {
        DefaultCategoryDataset lReturn = new DefaultCategoryDataset();
        Connection lConn = Connector.getInstance().getConnection();

        try {
            Statement lStmt = lConn.createStatement();
            // Category means cover every pupil currently in TMP_CLASS_RESULTS; pClassNo only
            // affects the "Gesamt" column.
            String lSql = "SELECT category, avg(percentage) as percentage FROM TMP_CLASS_RESULTS GROUP BY category";

            Utils.debug(lSql);
            ResultSet lRs = lStmt.executeQuery(lSql);
            while (lRs.next()) {
                String lRsCat = lRs.getString("category");

                lReturn.addValue(lRs.getInt("percentage"), "Schülerwerte", lRsCat.substring(
                        lRsCat.length() - 3, lRsCat.length() - 1));
            }
            lRs.close();
            lStmt.close();

            lReturn.addValue(PdfDataModule.getClassOverallResult(pClassNo), "Schülerwerte", "Gesamt");

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lReturn;
    }

    /**
     * returns the category / school mean result
     */
    public static ToolBoxAndWhiskerCategoryDataset getCategorySchoolMeansDataset() {
        ToolBoxAndWhiskerCategoryDataset lReturn = new ToolBoxAndWhiskerCategoryDataset();
        Connection lConn = Connector.getInstance().getConnection();

        try {
            /* load categories and means */
            Statement lStmt = lConn.createStatement();
            // Averages the per-class means, so each class counts equally regardless of its number
            // of pupils.
            String lSql = "SELECT category, avg(percentage) as percentage FROM TMP_SCHOOL_RESULTS GROUP BY category";

            Utils.debug(lSql);
            ResultSet lRs = lStmt.executeQuery(lSql);

            String lRsCat;
            while (lRs.next()) {
                lRsCat = lRs.getString("category");

                //because of the fact that there exists no real box-and-whisker dataset with only low, mid=mean and high values
                //the dataset gets centre +0.8 and centre -0.8.
                // centre is the real value
                ArrayList lSingleResult = new ArrayList();
                // Example: a mean of 72 gives 72.8 and 71.2, which the box plot centres at 72.
                lSingleResult.add(lRs.getInt("percentage") + 0.8);
                lSingleResult.add(lRs.getInt("percentage") - 0.8);
                lReturn.add(lSingleResult, "dicker Balken: Stufenmittelwert", lRsCat.substring(
                        lRsCat.length() - 3, lRsCat.length() - 1));
            }

            lRs.close();
            lStmt.close();

            lStmt = lConn.createStatement();
            // The school-wide value is the plain mean of each class's overall result; classes
            // without rows in TMP_SCHOOL_RESULTS add 0 through getClassOverallResult.
            lSql = "SELECT distinct class_no FROM class";

            Utils.debug(lSql);
            lRs = lStmt.executeQuery(lSql);

            int lClasscount = 0;
            int lPercentage = 0;
            while (lRs.next()) {
                lClasscount++;
                lPercentage = lPercentage + PdfDataModule.getClassOverallResult(lRs.getString("class_no"));
            }

            /* insert now the overall result as overall. it's added as category */
            ArrayList lSingleResult = new ArrayList();
            // Integer division truncates before the offset: 70 + 71 = 141 divided by 2 gives 70.
            // The class table needs at least one row, since a count of zero makes this division
            // throw an ArithmeticException, which the SQLException handler does not catch.
            lSingleResult.add((lPercentage / lClasscount) + 0.8);
            lSingleResult.add((lPercentage / lClasscount) - 0.8);
            lReturn.add(lSingleResult, "dicker Balken: Stufenmittelwert", "Gesamt");

            lRs.close();
            lStmt.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lReturn;
    }

    /**
     * Returns the category mean by category
     */
    public static int getCategoryMeanByCategory(String pCategoryName) {
        Connection lConn = Connector.getInstance().getConnection();
        int result = 0;
        try {
            // Averages every pupil's percentage for this category across the whole table; if no
            // rows match, 0 is returned.
            String lSql = "SELECT category, avg(percentage) as percentage FROM TMP_CLASS_RESULTS WHERE category = "
                    + "? "
                    + "GROUP BY category";
            PreparedStatement lStmt = lConn.prepareStatement(lSql);
            lStmt.setString(1, pCategoryName);

            Utils.debug(lSql);
            ResultSet lRs = lStmt.executeQuery();
            while (lRs.next()) {
                result = lRs.getInt("percentage");
            }

            lRs.close();
            lStmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * returns the overall result for the pupil.
     */
    public static int getPupilOverallResult(String pPupilNo) {
        Connection lConn = Connector.getInstance().getConnection();
        int result = 0;

        try {
            // Overall result is total correct over total questions, so categories with more
            // questions weigh more. Example: 4 of 5 and 9 of 10 give 13 / 15 = 86.67, rounded to
            // 87.
            String lSql = "SELECT sum(DETAIL_ANSW_CAT_CORRECT) as answ_correct, sum(DETAIL_Q_CAT_OVERALL) as no_of_q, pupil_no "
                    + "FROM TMP_CLASS_RESULTS where pupil_no = ? GROUP BY pupil_no";
            PreparedStatement lStmt = lConn.prepareStatement(lSql);
            lStmt.setString(1, pPupilNo);

            Utils.debug(lSql);
            ResultSet lRs = lStmt.executeQuery();
            double answCorrect;
            // Grouping by one pupil number yields at most one row; with no rows the result stays
            // 0.
            while (lRs.next()) {
                answCorrect = lRs.getDouble("answ_correct");
                result = (int) Math.round((answCorrect / (lRs.getDouble("no_of_q"))) * 100);
            }
            lRs.close();
            lStmt.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * returns the overall result for the class.
     */
    public static int getClassOverallResult(String pClassNo) {
        Connection lConn = Connector.getInstance().getConnection();
        int result = 0;

        try {
            // Weights each category percentage by its share of the class's questions: sum of p * q
            // / Q. Example: 80 on 5 questions and 60 on 15 gives 80 * 5 / 20 + 60 * 15 / 20 = 20 +
            // 45 = 65. With no matching rows the sum is null, read as 0.
            String lSql = "SELECT sum((b.PERCENTAGE / a.no_of_overall_questions) * b.DETAIL_Q_CAT_OVERALL) as percentage "
                    + "FROM (SELECT sum(DETAIL_Q_CAT_OVERALL) as no_of_overall_questions FROM TMP_SCHOOL_RESULTS "
                    + "WHERE TMP_SCHOOL_RESULTS.class_no = ?) a, TMP_SCHOOL_RESULTS b "
                    + "WHERE b.class_no = ?";
            PreparedStatement lStmt = lConn.prepareStatement(lSql);
            // The same class number filters both the subquery that totals questions and the outer
            // rows that are weighted.
            lStmt.setString(1, pClassNo);
            lStmt.setString(2, pClassNo);

            Utils.debug(lSql);
            ResultSet lRs = lStmt.executeQuery();
            while (lRs.next()) {
                result = (int) Math.round(lRs.getDouble("percentage"));
            }
            lRs.close();
            lStmt.close();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * returns a dataset to visualize with box-whisker
     */
    public static ToolBoxAndWhiskerCategoryDataset getClassBoxAndWhiskerDataset() {
        // Builds one box per category from QuestionMapper, each fed with the percentages of all
        // pupils in TMP_CLASS_RESULTS for that category.
        ArrayList<String> lCatList = QuestionMapper.getCategoryList();
        ToolBoxAndWhiskerCategoryDataset lDataset = new ToolBoxAndWhiskerCategoryDataset();

        for (int i = 0; i < lCatList.size(); i++) {
            List list = createValueList(lCatList.get(i));

            lDataset.add(list, "Klassenwerte", lCatList.get(i).substring(
                    lCatList.get(i).length() - 3, lCatList.get(i).length() - 1));

        }

        // An empty name selects the branch that collects each pupil's overall result for the
        // "Gesamt" box.
        List listClassComplete = createValueList("");
        lDataset.add(listClassComplete, "Klassenwerte", "Gesamt");

        return lDataset;
    }

    /**
     * creates a list with class pupil results; an empty category name gives the overall results
     */
    private static List createValueList(String pCategoryName) {
        Connection lConn = Connector.getInstance().getConnection();
        ArrayList lReturn = new ArrayList();
        try {
            // A non-empty name reads the stored percentages directly; pupils without a row for
            // this category are absent from the list.
            if (pCategoryName.length() > 0) {
                String lSql = "SELECT category, percentage FROM TMP_CLASS_RESULTS WHERE category = ?";
                PreparedStatement lStmt = lConn.prepareStatement(lSql);
                lStmt.setString(1, pCategoryName);
                Utils.debug(lSql);

                ResultSet lRs = lStmt.executeQuery();
                while (lRs.next()) {
                    lReturn.add(lRs.getDouble("percentage"));
                }
                lRs.close();
                lStmt.close();
            } else {
                Statement lStmt = lConn.createStatement();
                // Each pupil appears once thanks to DISTINCT, and its value comes from
                // getPupilOverallResult, one extra query per pupil, rounded to a whole number and
                // widened to double.
                String lSql = "SELECT DISTINCT pupil_no FROM TMP_CLASS_RESULTS";
                Utils.debug(lSql);

                ResultSet lRs = lStmt.executeQuery(lSql);
                while (lRs.next()) {
                    lReturn.add((double) PdfDataModule.getPupilOverallResult(lRs.getString("pupil_no")));
                }
                lRs.close();
                lStmt.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lReturn;
    }
}
