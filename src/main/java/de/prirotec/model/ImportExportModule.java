/*
 * Moves one class with its pupils and their answers between the Derby database and a ZIP archive.
 * Export asks Derby's SYSCS_EXPORT_QUERY to write three delimited .dat files into the working
 * directory, serializes the local tool info to toolinfo.ser, then packs and deletes all four
 * files. Import reverses this: it unpacks into the working directory, reads toolinfo.ser through a
 * class-name filter and compares the grade, then appends the CLASS, PUPIL and ANSWERS_MAP rows
 * with SYSCS_IMPORT_TABLE and renames the class that appeared. Both directions share these fixed
 * file names and start with clearExport; failures are printed and returned as false, while a grade
 * mismatch throws InvalidVersionException.
 */
package de.prirotec.model;

import de.prirotec.exception.InvalidVersionException;
import de.prirotec.model.eo.ClassMapper;
import de.prirotec.model.eo.ToolInfoEO;
import de.prirotec.model.eo.ToolInfoMapper;
import de.prirotec.utils.Connector;
import de.prirotec.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Klasse, die alle Aktionen zum Importieren und Exportieren von Klassendaten bearbeitet.
 * 
 */
public class ImportExportModule {

    /**
     * Exportiert eine gesamte Klasse inklusive aller Schüler, der Schülerantworten und der toolinfo.ser als ZIP-Datei in
     * eine beliebige Datei nach Wahl des Nutzers.
     * 
     * @param classNo
     *            Die Nummer der Klasse, die exportiert werden soll.
     * @param exportFileName
     *            Der Pfad zum Dateinamen + Endung der herauszuspeichernden Datei.
     * @return True, wenn alles gut lief, false bei Fehlern.
     */
    public static boolean exportClass(final String classNo, final String exportFileName) {
        // Removes .dat files left by an earlier run before new files with the same names are
        // written.
        clearExport();
        Connection conn = Connector.getInstance().getConnection();
        
        // Holds the names of the written files; the ZIP loop later packs and deletes exactly
        // these, so each name added must already exist on disk.
        ArrayList<String> packFiles = new ArrayList<String>();
        try {
            // Pupils die benötigt werden
            Statement stmt = conn.createStatement();
            // classNo is escaped because it is spliced into the literal; the result only feeds the
            // IN list built below.
            String pupilQuery = "SELECT pupil_no FROM PUPIL WHERE class_no = '" + escapeSql(classNo) + "'";
            Utils.debug(pupilQuery);
            ResultSet pupilResult = stmt.executeQuery(pupilQuery);
            // Builds a quoted, comma-separated list of pupil numbers, e.g. pupils P1 and P2 give
            // "('P1','P2'," at this point.
            String inClause = "";
            while (pupilResult.next()) {
                if (inClause.length() == 0) {
                    inClause += "(";
                }
                inClause += "'" + pupilResult.getString("pupil_no") + "',";
            }
            // The extra '' closes the list after the trailing comma, so P1 and P2 end as
            // "('P1','P2','')"; without pupils the list is "('')", which keeps the IN syntax
            // valid.
            if (inClause.length() > 0) {
                // extra leeren item verhindert fehler
                inClause += "'')";
            } else {
                // fuer leere klassen
                inClause = "('')";
            }

            // Arguments are query, target file, column delimiter %, character delimiter " and
            // encoding; the file name is relative, and the ZIP loop opens the same name, so both
            // must resolve to the same directory.
            PreparedStatement preparedStatement = conn.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_QUERY (?,?,?,?,?)");
            preparedStatement.setString(1, "SELECT pupil_no, question_no, answer FROM ANSWERS_MAP WHERE pupil_no IN " + inClause);
            preparedStatement.setString(2, "answers_map.dat");
            preparedStatement.setString(3, "%");
            preparedStatement.setString(4, "\"");
            preparedStatement.setString(5, "utf-8");
            preparedStatement.execute();
            packFiles.add("answers_map.dat");
            preparedStatement.close();

            // Exports the class row itself; the import later finds it by its class_no being new to
            // the target database.
            preparedStatement = conn.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_QUERY (?,?,?,?,?)");
            preparedStatement.setString(1, "select * from class where class_no = '" + escapeSql(classNo) + "'");
            preparedStatement.setString(2, "class.dat");
            preparedStatement.setString(3, "%");
            preparedStatement.setString(4, "\"");
            preparedStatement.setString(5, "utf-8");
            preparedStatement.execute();
            packFiles.add("class.dat");
            preparedStatement.close();
            
            // Exports every pupil row of the class, matching the pupils whose answers were
            // selected above.
            preparedStatement = conn.prepareStatement("CALL SYSCS_UTIL.SYSCS_EXPORT_QUERY (?,?,?,?,?)");
            preparedStatement.setString(1, "select * from pupil where class_no = '" + escapeSql(classNo) + "'");
            preparedStatement.setString(2, "pupil.dat");
            preparedStatement.setString(3, "%");
            preparedStatement.setString(4, "\"");
            preparedStatement.setString(5, "utf-8");
            preparedStatement.execute();
            packFiles.add("pupil.dat");

            // Closing happens only on success; after an SQLException, .dat files already written
            // stay until the next clearExport.
            stmt.close();
            preparedStatement.close();
        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("FEHLER: Klasse konnte nicht exportiert werden");
            return false;
        }

        // ToolInfo.ser als Datei "unterschreiben"
        try {
            // The local tool info travels with the archive so the import can compare its grade
            // with the importing tool's grade.
            ToolInfoMapper toolInfoMapper = new ToolInfoMapper();
            ToolInfoEO toolInfo = toolInfoMapper.getToolInfo();

            FileOutputStream fileOut = new FileOutputStream("toolinfo.ser");
            ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(toolInfo);
            objectOut.close();
            fileOut.close();

            packFiles.add("toolinfo.ser");

            // ZIP
            byte[] buf = new byte[1024];
            // Entries are named by the bare file names, which are the names the import later
            // reads: class.dat, pupil.dat, answers_map.dat and toolinfo.ser.
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(exportFileName));
            for (int i = 0; i < packFiles.size(); i++) {
                FileInputStream in = new FileInputStream(packFiles.get(i));
                out.putNextEntry(new ZipEntry(packFiles.get(i)));
    
                int len;
                // Copies in 1024-byte chunks until read returns -1 at end of file.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.closeEntry();
                in.close();
                
                // cleanen
                File f = new File(packFiles.get(i));
                // Each file is deleted right after packing; if an exception ends the loop, files
                // not yet reached remain on disk.
                f.delete();
            }
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.out.println("FEHLER: Datei " + exportFileName + " kann nicht gelsen oder geschrieben werden!");
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("FEHLER: Datei ist bereits geöffnet.");
            return false;
        } catch (SQLSyntaxErrorException e) {
            e.printStackTrace();
            System.out.println("FEHLER: Datenbankzugriff nicht möglich.");
            return false;
        }

        return true;
    }

    /**
     * Importiert eine von "exportClass" gespeicherte ZIP-Datei und schreibt die Daten in die lokale Datenbank. Wirft
     * ansonsten false zurück und die Daten werden nicht gespeichert.
     * 
     * @param newClassName
     *            Der gewuenschte Name der neuen Klasse
     * @param importFileName
     *            Der Pfad zum ZIP-File inkl. Dateinamen und Endung
     * @return True, wenn alles gut lief, false bei Fehlern.
     * @throws InvalidVersionException
     *             Wird geworfen, wenn das aktuelle Tool und das der Quelldatei unterschiedliche Jahrgangsstufen bedienen.
     */
    public static boolean importClass(final String newClassName, final String importFileName) throws InvalidVersionException {
        // Clearing first keeps an import step from reading a stale .dat file from an earlier run
        // if the archive lacks that entry.
        clearExport();
        
        ArrayList<String> fileList = new ArrayList<String>();

        // Unzip
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(importFileName));
            ZipEntry entry = in.getNextEntry();
            while (entry != null) {
                // nur den Dateinamen verwenden, damit nichts ausserhalb des Arbeitsordners geschrieben wird
                String outFilename = new File(entry.getName()).getName();
                fileList.add(outFilename);
                OutputStream out = new FileOutputStream(outFilename);

                byte[] buf = new byte[1024];
                int len;
                // ZipInputStream.read returns -1 at the end of the current entry, so this copies
                // exactly one entry before getNextEntry advances.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.close();
                entry = in.getNextEntry();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("FEHLER: Aus Quelldatei kann nicht gelesen werden.");
            return false;
        }

        // ToolInfo.ser lesen
        try {
            ToolInfoMapper toolInfoMapper = new ToolInfoMapper();
            ToolInfoEO localInfo = toolInfoMapper.getToolInfo();

            FileInputStream fileIn = new FileInputStream("toolinfo.ser");
            // Every class named in the stream is checked before it is loaded; a rejected name
            // raises InvalidClassException, which the IOException handler below turns into false.
            ObjectInputStream objectIn = new ObjectInputStream(fileIn) {
                @Override
                protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isKnownClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Klasse in toolinfo.ser nicht erlaubt");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(final String[] interfaces) throws IOException, ClassNotFoundException {
                    for (String name : interfaces) {
                        if (!isKnownClass(name)) {
                            throw new InvalidClassException(name, "Klasse in toolinfo.ser nicht erlaubt");
                        }
                    }
                    return super.resolveProxyClass(interfaces);
                }
            };
            // The whole object graph is read during this call, so the filter above applies to
            // every nested object as well.
            ToolInfoEO remoteInfo = (ToolInfoEO) objectIn.readObject();
            objectIn.close();
            fileIn.close();

            // Vergleiche der Jahrgangsstufe
            if (!localInfo.getGrade().equalsIgnoreCase(remoteInfo.getGrade())) {
                // entpackte Dateien löschen
                for (int i = 0; i < fileList.size(); i++) {
                    // On a grade mismatch the unpacked files are deleted here, because the throw
                    // skips the database steps and their cleanup; the comparison ignores case, so
                    // "Q1" and "q1" match.
                    File f = new File(fileList.get(i));
                    f.delete();
                }

                // This method does not catch the exception, so it reaches the caller instead of a
                // false result.
                throw new InvalidVersionException();
            }
        } catch (FileNotFoundException e) {
            // An archive without toolinfo.ser ends here with false; the unpacked files stay until
            // a later clearExport.
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (SQLSyntaxErrorException e) {
            e.printStackTrace();
            System.out.println("FEHLER: Datenbankzugriff nicht möglich.");
            return false;
        }

        // Collects the class numbers that exist before the import, e.g. classes 1 and 2 give
        // "('1','2','')", and an empty table gives "('')".
        Connection conn = Connector.getInstance().getConnection();
        String newClassNo = "";
        try {
            Statement stmt = conn.createStatement();
            String sql = "SELECT class_no FROM CLASS";
            ResultSet result = stmt.executeQuery(sql);
            String oldClassNos = "";
            while (result.next()) {
                if (oldClassNos.length() == 0) {
                    oldClassNos = "(";
                }
                oldClassNos += "'" + result.getString("class_no") + "',";
            }
            if (oldClassNos.length() == 0) {
                // extra leeres item verhindert fehler
                oldClassNos = "('')";
            } else {
                oldClassNos += "'')";
            }
            result.close();

            // Parameter 7 = 0 appends the rows from class.dat instead of replacing the table, so
            // the imported class keeps the class_no it had when exported.
            PreparedStatement preparedStatement = conn.prepareStatement("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE (?,?,?,?,?,?,?)");
            preparedStatement.setString(1, "APP"); // schema name
            preparedStatement.setString(2, "CLASS"); // table name
            preparedStatement.setString(3, "class.dat"); // input file name
            preparedStatement.setString(4, "%"); // column delimiter
            preparedStatement.setString(5, "\""); // character delimiter
            preparedStatement.setString(6, "utf-8"); // code set
            preparedStatement.setInt(7, 0); // replace
            preparedStatement.execute();
            preparedStatement.close();

            // Any class_no missing from the snapshot came from this import; if several appear the
            // last one read wins, and if none appear newClassNo stays empty.
            sql = "SELECT class_no FROM CLASS WHERE class_no NOT IN " + oldClassNos;
            result = stmt.executeQuery(sql);
            while (result.next()) {
                newClassNo = result.getString("class_no");
            }
            result.close();

            // Gives the imported class the user's chosen name and marks its description; both
            // values pass through escapeSql.
            sql = "UPDATE CLASS SET class_name = '" + escapeSql(newClassName) + "', description = '[Importierte Klasse]' WHERE class_no = '"
                    + escapeSql(newClassNo) + "'";
            stmt.execute(sql);

            stmt.close();

            // Pupils, then answers, are appended with the same parameters after the class row,
            // keeping the numbers from the exporting database.
            preparedStatement = conn.prepareStatement("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE (?,?,?,?,?,?,?)");
            preparedStatement.setString(1, "APP"); // schema name
            preparedStatement.setString(2, "PUPIL"); // table name
            preparedStatement.setString(3, "pupil.dat"); // input file name
            preparedStatement.setString(4, "%"); // column delimiter
            preparedStatement.setString(5, "\""); // character delimiter
            preparedStatement.setString(6, "utf-8"); // code set
            preparedStatement.setInt(7, 0); // replace
            preparedStatement.execute();
            preparedStatement.close();

            preparedStatement = conn.prepareStatement("CALL SYSCS_UTIL.SYSCS_IMPORT_TABLE (?,?,?,?,?,?,?)");
            preparedStatement.setString(1, "APP"); // schema name
            preparedStatement.setString(2, "ANSWERS_MAP"); // table name
            preparedStatement.setString(3, "answers_map.dat"); // input file name
            preparedStatement.setString(4, "%"); // column delimiter
            preparedStatement.setString(5, "\""); // character delimiter
            preparedStatement.setString(6, "utf-8"); // code set
            preparedStatement.setInt(7, 0); // replace
            preparedStatement.execute();

            preparedStatement.close();
            
            // entpackte Dateien löschen
            for (int i = 0; i < fileList.size(); i++) {
                File f = new File(fileList.get(i));
                f.delete();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("FEHLER: Klasse konnte nicht in die lokale Datenbank importiert werden");
            // eine bereits importierte Klasse samt Schülern und Antworten wieder entfernen
            if (newClassNo.length() > 0) {
                new ClassMapper().delete(newClassNo);
            }
            return false;
        }

        return true;
    }

    /**
     * Löscht die temporären Export/Importdateien aus dem Projektordner.
     */
    private static void clearExport() {
        // The boolean from delete is ignored, so missing files are not an error; toolinfo.ser is
        // not among these names.
        File f1 = new File("class.dat");
        f1.delete();

        File f2 = new File("pupil.dat");
        f2.delete();

        File f3 = new File("answers_map.dat");
        f3.delete();
    }

    /**
     * Verdoppelt einfache Anführungszeichen, damit der Wert sicher in einem SQL-Stringliteral steht.
     */
    private static String escapeSql(final String value) {
        // String.valueOf turns null into "null"; example: 5'a becomes 5''a, which reads back as
        // 5'a inside a quoted SQL literal.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Prueft, ob eine Klasse aus toolinfo.ser zur Java-Standardbibliothek oder zum eigenen Programm gehoert.
     */
    private static boolean isKnownClass(final String className) {
        // Works on JVM type names: "[[Ljava.lang.String;" loses both brackets, then L and ;, and
        // is checked as "java.lang.String".
        String name = className;
        boolean isArray = false;
        while (name.startsWith("[")) {
            name = name.substring(1);
            isArray = true;
        }
        if (isArray) {
            // A single remaining character after the brackets is a primitive array such as "[I",
            // accepted without a prefix check.
            if (name.length() == 1) {
                return true;
            }
            if (name.startsWith("L") && name.endsWith(";")) {
                name = name.substring(1, name.length() - 1);
            }
        }
        // Plain names pass only with the java. or de.prirotec. prefix, e.g.
        // "de.prirotec.model.eo.ToolInfoEO" is accepted.
        return name.startsWith("java.") || name.startsWith("de.prirotec.");
    }
}
