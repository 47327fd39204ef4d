/*
 * Exports every row of one MySQL table as VCF. It reads host, user, password and output path
 * flags, writes the header, and loads each row into a PanelEntry. The rows are then sorted with
 * compareTo and printed with toVCF. All rows are read and the connection closed before sorting, so
 * the output follows genomic order rather than table order.
 */
package edu.priridor.superheroes;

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

public class PanelToVcf {

	static final String DB_NAME = "proj_super_hero";
	static final String TABLE_NAME = "core_panel";
	
	public static void main(String[] args)
		throws SQLException, ClassNotFoundException, FileNotFoundException
	{
		String mysqlHost = "", mysqlUser = "", mysqlPassword = "";
		String outputPath = "STDOUT";
		
		for (int i=0; i<args.length; i++)
		{
			// Flags accept one or two dashes, such as -h or --db, and each one takes the next
			// argument as its value.
			if (args[i].toLowerCase().matches("\\-\\-?(db|h)"))
			{
				i++;
				mysqlHost = args[i];
			}
			else if (args[i].toLowerCase().matches("\\-\\-?u(ser)?"))
			{
				i++;
				mysqlUser = args[i];
			}
			else if (args[i].toLowerCase().matches("\\-\\-?p(ass(word)?)?"))
			{
				i++;
				mysqlPassword = args[i];
			}
			else if (args[i].toLowerCase().matches("\\-\\-?o(ut(file)?)?"))
			{
				i++;
				outputPath = args[i];
			}
			else
			{
				System.err.println("Unsupported parameter: " + args[i]);
				System.exit(1);
			}
		}

		PrintStream vcfOut = System.out;
		// "STDOUT" in any case, which is also the default, means standard output.
		if (!outputPath.equalsIgnoreCase("STDOUT"))
			vcfOut = new PrintStream(new File(outputPath));
		
		vcfOut.println(PanelEntry.getVcfHeader());
		
		Class.forName("com.mysql.jdbc.Driver");
		Connection conn = DriverManager.getConnection("jdbc:mysql://" + mysqlHost + "/" + DB_NAME, mysqlUser, mysqlPassword);
		Statement stmt = conn.createStatement();
		
		List<PanelEntry> allEntries = new LinkedList<PanelEntry>();
		
		ResultSet rs = stmt.executeQuery("SELECT * FROM `" + TABLE_NAME + "`");
		while (rs.next())
		{
			PanelEntry entry = PanelEntry.makeFromDbResult(rs);
			allEntries.add(entry);
		}
		rs.close();
		stmt.close();
		conn.close();
		
		// Sorting uses PanelEntry.compareTo, so the output runs in chromosome and position order.
		Collections.sort(allEntries);
		
		for (PanelEntry entry : allEntries)
			vcfOut.println(entry.toVCF());
	}
}
