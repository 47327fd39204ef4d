/*
 * Exports one tab-separated row per gene from a disease categorization table, adding chromosome
 * coordinates looked up in a second schema. Command-line flags supply the database host, user,
 * password and output target. A grouped query yields one row per gene, and its metadata column
 * names form the header. For each gene with a positive gene_id, a second statement fetches the
 * chromosome, the smallest exon start and the largest exon end, and appends them to that row.
 */
package edu.priridor.superheroes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class GetGeneList {

	static final String DB_NAME = "proj_super_hero";
	/**
	 * The name contains digits and underscores, so the query wraps it in backquotes.
	 */
	static final String TABLE_NAME = "categorization_700_diseases_122013";
	
	public static void main(String[] args) throws SQLException, ClassNotFoundException, FileNotFoundException {
		String dbHost = "";
		String dbUser = "";
		String dbPass = "";
		// "STDOUT" is a sentinel compared case-insensitively, so "-o stdout" also writes to the
		// console.
		String outputFile = "STDOUT";
		
		// Each recognised flag consumes the following argument by advancing i. Flags are
		// lowercased and take one or two dashes, so "-P", "--pass" and "--password" all set the
		// password. Any other token ends the program with status 1.
		for (int i =0; i<args.length; i++) {
			if (args[i].toLowerCase().matches("\\-\\-?(db|h)")) {
				i++;
				dbHost = args[i];
			}
			else if (args[i].toLowerCase().matches("\\-\\-?u(ser)?")) {
				i++;
				dbUser = args[i];
			}
			else if (args[i].toLowerCase().matches("\\-\\-?p(ass(word)?)?")) {
				i++;
				dbPass = args[i];
			}
			else if (args[i].toLowerCase().matches("\\-\\-?o(ut(file)?)?")) {
				i++;
				outputFile = args[i];
			}
			else {
				System.err.println("Unsupported parameter: "+args[i]);
				System.exit(1);
			}
		}	
		
		
		PrintStream outputStream;

		// Set up output, either to file or to STDOUT
		if (outputFile.equalsIgnoreCase("STDOUT"))
			outputStream = System.out;
		else
			outputStream = new PrintStream(new File(outputFile));

		// Loading the driver class by name registers it with DriverManager; a missing driver
		// surfaces as ClassNotFoundException out of main.
		Class.forName("com.mysql.jdbc.Driver");
		Connection con = DriverManager.getConnection("jdbc:mysql://" + dbHost
				+ "/" + DB_NAME, dbUser, dbPass);

		Statement stmt = con.createStatement();
		// A separate statement is needed because running the position query on stmt would close
		// rsDiseaseGenes, which is still being iterated.
		Statement stmt2 = con.createStatement();
		
		/**
		 * sample query of GENES, DISEASES, GENE_IDS, and PHENOTYPE, 
		 * without using subquery or inner joins
		 */
		ResultSet rsDiseaseGenes = stmt
				.executeQuery("SELECT gene, gene_id, group_concat(phenotype) as \"phenotype\", disease_category, cyto, inheritance, penetrance, prevalence, age_of_onset, severity FROM `"
						+ TABLE_NAME + "` GROUP BY GENE ORDER BY GENE ASC");
		
		// count columns in result set, and print their names
		ResultSetMetaData rsmd = rsDiseaseGenes.getMetaData();
		// The header begins with "#" and follows the query's column order. The three coordinate
		// columns are always appended, even though rows without a position lookup leave them
		// empty.
		String headerLine = "#" + rsmd.getColumnName(1).trim();
		for (int i=2; i<=rsmd.getColumnCount(); i++) {
			headerLine += "\t" + rsmd.getColumnName(i).trim();
		}		
		headerLine += "\tchr"
				+ "\tgene_start"
				+ "\tgene_end";
		outputStream.println(headerLine);
		
		// Print out results
		// --- Relative Metadata Fields ---
		// GENE, GENE_ID, PHENOTYPE, DISEASE_CATEGORY, CYTO, INHERITANCE, PENETRANCE, PREVALENCE, AGE_OF_ONSET, SEVERITY
		while (rsDiseaseGenes.next()) {
			outputStream.print(rsDiseaseGenes.getString(1).trim());

			for (int i = 2; i <= rsmd.getColumnCount(); i++) {
				outputStream.print("\t" + rsDiseaseGenes.getString(i).trim());
			}
	
			// Compute min start position and max end position for this gene
			if (rsDiseaseGenes.getInt("gene_id") > 0) {
				ResultSet rsGenePos = stmt2.executeQuery("SELECT " +
						"e.Chromosome_Name as chr, " +
						"MIN(e.Gene_Start) as minstart, " +
						"MAX(e.Gene_End) as maxend " +
						"FROM var_reference.ensembl_genes g, " +
						"var_reference.ensembl_exons e " +
						"WHERE g.entrez_id = " + rsDiseaseGenes.getInt("gene_id") + " " +
						"AND g.ENSG = e.ENSG " +
						"GROUP BY e.ENSG");
				// The query groups by ENSG, so an id that maps to several Ensembl genes yields
				// several rows, and only the first is printed.
				if (rsGenePos.next()) {
					outputStream.print("\t" + rsGenePos.getString("chr") + "\t" +
										rsGenePos.getInt("minstart") + "\t"+
										rsGenePos.getInt("maxend"));
				}
				// Closed before the next gene so that stmt2 can run its next query.
				rsGenePos.close();
			} 

			outputStream.println();
		}
		
		rsDiseaseGenes.close();
		stmt.close();
		stmt2.close();
		con.close();
	}

}
