package edu.priridor.superheroes;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

/**
 * List of panel entries (disease genes or alleles) against which to scan.
 */

public class SuperheroPanel
{

	/** all genes regardless of phenotype */
	List<PanelEntry>						entries				= new LinkedList<PanelEntry>();

	/**
	 * Header lines of the panel VCF file, if the panel was read from one.
	 */
	List<String>							vcfHeaderLines		= new LinkedList<String>();


	/**
	 * Reads super hero panel from VCF file.
	 * 
	 * @param filename
	 * @return the panel
	 * @throws IOException
	 */
	public static SuperheroPanel makeFromVcfFile(String filename) throws IOException
	{
		// Unlike the TSV reader, every line not starting with "#" becomes an entry, blank lines
		// included; header lines keep their order.
		SuperheroPanel panel = new SuperheroPanel();

		BufferedReader br = new BufferedReader(new FileReader(filename));
		String line = "";

		while ((line = br.readLine()) != null)
		{
			if (line.startsWith("#"))
			{
				panel.vcfHeaderLines.add(line);
				continue;
			}
			PanelEntry se = PanelEntry.makeFromVcf(line);
			panel.entries.add(se);
		}

		br.close();
		return panel;
	}

	/**
	 * Reads super hero panel from VCF file.
	 * 
	 * @param br
	 * @return the panel
	 * @throws IOException
	 */
	public static SuperheroPanel makeFromVcfFile(BufferedReader br) throws IOException
	{
		// The caller owns br; it is read to the end but not closed here.
		SuperheroPanel panel = new SuperheroPanel();

		String line = "";

		while ((line = br.readLine()) != null)
		{
			if (line.startsWith("#"))
			{
				panel.vcfHeaderLines.add(line);
				continue;
			}
			PanelEntry se = PanelEntry.makeFromVcf(line);
			panel.entries.add(se);
		}

		return panel;
	}


	/**
	 * Reads super hero panel from a MySQL database table.
	 * 
	 * @param hostname
	 * @param database
	 * @param tablename
	 * @param user
	 * @param password
	 * @return the panel
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	public static SuperheroPanel makeFromDatabasetable(String hostname, String database, String tablename, String user, String password)
			throws ClassNotFoundException, SQLException
	{
		SuperheroPanel panel = new SuperheroPanel();

		// Loads the MySQL JDBC driver; if it is not on the classpath, this throws
		// ClassNotFoundException.
		Class.forName("com.mysql.jdbc.Driver");

		Connection c = DriverManager.getConnection("jdbc:mysql://" + hostname + "/" + database, user, password);
		Statement stmt = c.createStatement();
		// escape backticks so the table name cannot break out of the quoted identifier
		ResultSet rs = stmt.executeQuery("SELECT * FROM `" + String.valueOf(tablename).replace("`", "``") + "`");

		// One entry per row, in the order the database returns them, since the query has no ORDER
		// BY.
		while (rs.next())
		{
			PanelEntry se = PanelEntry.makeFromDbResult(rs);
			panel.entries.add(se);
		}

		rs.close();
		stmt.close();
		c.close();

		return panel;

	}


	/**
	 * No duplicate check; the scanner queries each gene name only once per file.
	 */
	public void add(PanelEntry entry)
	{
		this.entries.add(entry);
	}


	public int size()
	{
		return this.entries.size();
	}


}
