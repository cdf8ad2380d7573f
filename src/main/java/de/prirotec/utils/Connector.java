/*
 * Holds one lazily created connection to the embedded Derby database tooldb for the whole program.
 * getInstance builds the single Connector on first call. Its constructor loads the driver and
 * connects, ending the process on any failure, so getConnection afterwards returns a non-null
 * connection. shutdown closes that connection and stops the Derby engine without clearing the
 * singleton, so it belongs at the very end, after all database work.
 */
package de.prirotec.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Connector {

	private static Connector instance = null;
	private Connection iConnection = null;
	/** Class name of the DB Driver */
	private String iDriver = "org.apache.derby.jdbc.EmbeddedDriver";

	private Connector() {
		
		String lDbName = "tooldb";	
		// create=true lets Derby create an empty tooldb when none exists, so a missing
		// installation yields a database without tables rather than a connection error.
		String lConnectionURL = "jdbc:derby:"+lDbName+";create=true";
		
		// Load DB Driver
		try {
			Class.forName(iDriver);
			Utils.debug("Treiber " + iDriver + " erfolgreich geladen. ");
			// Get connection
			iConnection = DriverManager.getConnection(lConnectionURL);
		} catch (ClassNotFoundException e) {
			System.err.println(e.getMessage());
			System.out.println("FEHLER: Bitte CLASSPATH variable überprüfen.");
			System.exit(0);
		} catch(SQLException e) {
			System.err.println(e.getMessage());
			System.out.println("FEHLER: Verbindung mit Datenbank kann nicht hergestellt werden. Bitte Installation prüfen.");
			System.exit(0);
		}
		
	}

	/**
	 * Synchronize method for singleton access
	 * @return
	 */
	public static synchronized Connector getInstance() {
		// The check runs under the class lock of this synchronized method, so concurrent first
		// calls still build only one Connector.
		if (instance == null) {
			instance = new Connector();
		}
		return instance;
	}

	/**
	 * Return a connection instance
	 * @return
	 */
	public Connection getConnection() {
		return iConnection;
	}
	
	/**
	 * Used for shutdown process
	 */
	public void shutdown() {

		try {
			// The connection is closed before the engine shutdown. The shutdown URL then reports
			// success through an SQLException with state XJ015, which is why that exception is
			// expected.
			this.iConnection.close();

			if (iDriver.equals("org.apache.derby.jdbc.EmbeddedDriver")) {
				// Expected Derby-exception
				boolean gotSQLExc = false;
				try {
					DriverManager.getConnection("jdbc:derby:;shutdown=true");
				} catch (SQLException se) {
					if (se.getSQLState().equals("XJ015")) {
						gotSQLExc = true;
					}
				}
				if (!gotSQLExc) {
					System.out
							.println("FEHLER: Datenbank konnte nicht heruntergefahren werden.");
				} else {
					Utils.debug("Datenbank heruntergefahren.");
				}
			}

		} catch (Throwable e) {
			errorPrint(e);
			System.out.println("FEHLER: Beim Zugriff auf die Datenbank sind Fehler aufgetreten!");
			System.exit(0);
		}
		
	}
	
	/**
	 * Print SQL Errors
	 * @param e
	 */
	static void errorPrint(Throwable e) {
		if (e instanceof SQLException)
			SQLExceptionPrint((SQLException) e);
		else {
			System.out.println("A non SQL error occured.");
			e.printStackTrace();
		}
	}

	/**
	 * Print SQL Exception
	 * @param sqle
	 */
	static void SQLExceptionPrint(SQLException sqle) {
		// Walks the getNextException chain until null, printing every linked exception.
		while (sqle != null) {
			System.out.println("\n---SQLException Caught---\n");
			System.out.println("SQLState:   "
					+ (sqle.getSQLState()));
			System.out.println("Severity: "
					+ (sqle.getErrorCode()));
			System.out.println("Message:  " + (sqle.getMessage()));
			sqle.printStackTrace();
			sqle = sqle.getNextException();
		}
	}
}
