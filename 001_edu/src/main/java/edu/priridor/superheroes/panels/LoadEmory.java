/*
 * Splits free-text target mutations from a spreadsheet-import table into structured parts and
 * inserts one row per mutation into the panel table. For each of four source columns it reads
 * every row, skips empty cells, and peels pieces off the text in a fixed order: an ACMG marker,
 * then c., r. and p. notations, then a structural deletion or insertion. Whatever text remains is
 * stored as a free remainder. Progress is printed to stdout and the remainders to stderr.
 */
package edu.priridor.superheroes.panels;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class LoadEmory {

	public static void main(String[] args) throws ClassNotFoundException, SQLException {
		String dbName = "proj_super_hero";
		Class.forName("com.mysql.jdbc.Driver");
		Connection mySqlConnection = 
			DriverManager.getConnection("jdbc:mysql://db.example:3306/" + dbName, "panel_user", "PASSWORD_PLACEHOLDER");
	
		Statement statement = mySqlConnection.createStatement();
		PreparedStatement insertStatement = mySqlConnection.prepareStatement(
			"INSERT INTO `" + dbName + "`.panel_Emory " + 
			" (disease, gene, original_mutation, in_ACMG," +
			" hgvs_cds, hgvs_protein, hgvs_r, " +
			" structural, comment)" +
			" VALUES" +
			" (?, ?, ?, ?, ?, ?, ?, ?, ?)");
		ResultSet rs = null;
		
		// Each pass aliases target_mutation_1 to _4 as `mutation`, so one loop body handles all
		// four columns; a gene with three filled columns gives three inserts.
		int[] muts = new int[]{1,2,3,4};
		for(int i = 0; i < muts.length; i++) {
			String m = "" + muts[i];
			rs = statement.executeQuery("SELECT disease, gene, target_mutation_" + m + " as `mutation` from `" + dbName + "`.panel_Emory_from_excel");
			while(rs.next()) {
				String dis = rs.getString("disease");
				String gene = rs.getString("gene");
				String mut = rs.getString("mutation");
				String orig = mut;
				// Stays -1 unless an ACMG marker is found, and is written as in_ACMG.
				int acmg = -1;
				String structural = null;
				String mutation = null;
				String pdot = null;
				String rdot = null;
				String cdot = null;
				// Null or blank cells are skipped, so no row is inserted for them.
				if(mut == null) {
					continue;
				} else if (mut.trim().length() == 0) {
					continue;
				} else {
					System.out.println("gene=" + gene);
					System.out.println(" mut=" + mut);					
					
					
					// The marker, with optional parentheses, becomes one space; "c.35G>A (ACMG)"
					// becomes "c.35G>A".
					if(mut.matches(".*\\s*\\(?ACMG\\)?\\s*.*")) {
						acmg = 1;
						mut = mut.replaceFirst("(\\s*\\(?ACMG\\)?\\s*)", " ").trim();
						System.out.println("     is in ACMG\n     " + mut);
					}
					
					if(mut.matches(".*\\d+\\s+(del|ins|dup).*")) {
						// Joins a number to a following del/ins/dup, e.g. "c.123 del" to
						// "c.123del", so the c. pattern below captures it as one token.
						mut = mut.replaceAll("(\\d+)\\s+(del|ins|dup)", "$1$2");
						System.out.println("     " + mut);
					}

					if(mut.matches(".*c\\..*")) {
						// Captures the first c. token made of digits, A/C/G/T, + - * > _ or
						// del/ins/dup and cuts it out of mut; "c.35G>A p.G12D" gives cdot
						// "c.35G>A" and leaves "p.G12D".
						cdot = mut.replaceFirst("^.*?(c\\.(?:[0-9ACGT\\+\\-\\*\\>\\_]|del|ins|dup)+).*?$", "$1");
						mut = mut.replaceFirst("^(.*?)(c\\.(?:[0-9ACGT\\+\\-\\*\\>\\_]|del|ins|dup)+)(.*?)$", "$1 $3").trim();
						System.out.println("  c.=" + cdot);
						System.out.println("     " + mut);
					}


					if(mut.matches(".*r\\..*")) {
						rdot = mut.replaceFirst("^.*?(r\\.(?:[0-9ACGT\\+\\-\\*\\>\\_]|del|ins|dup)+).*?$", "$1");
						mut = mut.replaceFirst("^(.*?)(r\\.(?:[0-9ACGT\\+\\-\\*\\>\\_]|del|ins|dup)+)(.*?)$", "$1 $3").trim();
						System.out.println("  r.=" + rdot);
						System.out.println("     " + mut);
					}
					
					if(mut.matches(".*p\\..*")) {
						// A p. token may hold uppercase letters, digits, "*" or "fs", such as
						// "p.G12D" or "p.R97fs".
						pdot = mut.replaceFirst("^.*?(p\\.([A-Z0-9\\*]|fs)+).*?$", "$1");
						mut = mut.replaceFirst("^(.*?)(p\\.(?:[A-Z0-9\\*]|fs)+)(.*?)$", "$1 $3").trim();
						System.out.println("  p.=" + pdot);
						System.out.println("     " + mut);
					}
					
					// Text left over that starts with del or ins and holds something like "2kb" or
					// "ex3" is stored as structural, trimmed in its original case, and mut is
					// cleared.
					if(mut.toLowerCase().matches("(del|ins).*(\\d+kb|ex\\d+).*")) {
						structural = mut.trim();
						mut = "";
					}
					
					
					if(mut.length() > 0) {
						mutation = mut;
						System.err.println("     Mutation = >>" + mut + "<< in gene >>" + gene + "<<");
					}
					
					// The parameters follow the column list, so pdot goes to hgvs_protein, rdot to
					// hgvs_r and the remainder to comment.
					insertStatement.setString(1, dis);
					insertStatement.setString(2, gene);
					insertStatement.setString(3, orig);
					insertStatement.setInt(4, acmg);
					insertStatement.setString(5, cdot);
					insertStatement.setString(6, pdot);
					insertStatement.setString(7, rdot);
					insertStatement.setString(8, structural);
					insertStatement.setString(9, mutation);
					insertStatement.execute();
					
				}
				
				
			}
			// Each result set is closed before the shared statement runs the next column's query.
			rs.close();
		}
		
		
		
		
		statement.close();
		insertStatement.close();
		mySqlConnection.close();
	}

}
