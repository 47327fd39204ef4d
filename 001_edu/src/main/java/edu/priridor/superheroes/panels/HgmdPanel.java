/*
 * Reads panel rows from a MySQL table into PanelEntry objects, sorts them and prints each as a VCF
 * line. main parses the output option, builds the panel through makeFromDatabasetable, then sorts
 * and writes to stdout or the chosen file.
 */
package edu.priridor.superheroes.panels;

import edu.priridor.superheroes.PanelEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HgmdPanel {

	List<PanelEntry> entries = new LinkedList<PanelEntry>();

	public static void main(String[] args) throws ClassNotFoundException, SQLException, FileNotFoundException {

		String outFile = "STDOUT";
		for(int i = 0; i < args.length; i++) {
			// Matches "-o", "--o", "-out", "--outfile" and similar in any case, then takes the
			// next argument as the path; any other argument exits with status 1.
			if(args[i].toLowerCase().matches("\\-\\-?o(ut(file)?)?")) {
				i++;
				outFile = args[i];
			} else {
				System.err.println("Unsupported parameter: " + args[i]);
				System.exit(1);
			}
		}
		
		PrintStream os = System.out;
		
		// "STDOUT" in any case keeps System.out as the target.
		if(!outFile.equalsIgnoreCase("STDOUT")) {
			os = new PrintStream(new File(outFile));	
		}
		
		HgmdPanel panel = HgmdPanel.makeFromDatabasetable("db.example", "proj_super_hero", "hgmd_expanded_panel", "panel_user", "PASSWORD_PLACEHOLDER");
		
		// Relies on PanelEntry's natural ordering, so the VCF lines come out in that order.
		Collections.sort(panel.entries);
		for(PanelEntry entry: panel.entries) {
			os.println(entry.toVCF());	
		}
		
		
		// This also closes System.out when no file was given.
		os.close();
	}
	
	

	/**
	 * Opens one connection and turns each row into an entry via PanelEntry.makeFromHgmdDbResult,
	 * then closes the result set, statement and connection in turn.
	 */
	public static HgmdPanel makeFromDatabasetable(String server, String db, String table, String user, String pass) throws ClassNotFoundException, SQLException {
		HgmdPanel panel = new HgmdPanel();
		Class.forName("com.mysql.jdbc.Driver");
		Connection mySqlConnection = 
			DriverManager.getConnection("jdbc:mysql://" + server + "/" + db, user, pass);
	
		Statement statement = mySqlConnection.createStatement();
		// Only rows with a chromosome and with no value in the remove column become entries.
		ResultSet rs = statement.executeQuery("SELECT * FROM `" + table + "` WHERE chromosome IS NOT NULL AND remove IS NULL");
		while(rs.next()) {
			PanelEntry e = PanelEntry.makeFromHgmdDbResult(rs);
			panel.entries.add(e);
		}
		rs.close();
		statement.close();
		mySqlConnection.close();
		
		return panel;
	}
	
	
	
	
}
