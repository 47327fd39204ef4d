/*
 * Reads a tab-separated master candidate table and copies its frequency and count columns into
 * matching database rows. Each data line is split into columns, and the helper parsers turn blank
 * or non-numeric cells into 0 or null. The values are then bound to one prepared UPDATE, which is
 * printed and run. Rows are matched by phenotype, gene, start and end position.
 */
package edu.priridor.superheroes;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class UpdateFromMasterCandidates {

    public static void main(String [] args) throws ClassNotFoundException, SQLException, IOException {

        // Loading the driver class registers it with DriverManager before getConnection asks for a
        // jdbc:mysql URL.
        Class.forName("com.mysql.jdbc.Driver");

        Connection con = DriverManager.getConnection( "jdbc:mysql://db.example/kb_screen_panel", "USERNAME", "PASSWORD");
        // Prepared once and reused for every input line: parameters 1-11 set the new values, and
        // 12-15 choose the rows to update.
        PreparedStatement stmt = con.prepareStatement("UPDATE super_hero_core_panel_high_conf_101513 SET tgp_freq=? , tgp_hom_mut_count=? , tgp_hom_mut_individuals=?"
                + " , esp_hom_freq=? , pgp_hom_mut_count=? , pgp_hom_mut_individuals=?"
                + " , colon_cfr_hom_mut_count=? , colon_cfr_het_count=? , colon_cfr_hom_wt_count=?"
                + " , tcga_hom_mut_count=? , tcga_details=?"
                + " WHERE phenotype=? AND gene=? AND chrom_start=? AND chrom_end=?");

        BufferedReader reader = new BufferedReader(new FileReader("Superhero_candidates_master_table.txt"));
        String line = "";
        while ((line = reader.readLine()) != null) {
            // Skips comment lines and the column header line, which starts with "phen" in any
            // letter case.
            if (line.startsWith("#") || line.toLowerCase().startsWith("phen")) { continue; }
            String cols[] = line.split("\t");

            // Strips one pair of surrounding double quotes, so "\"Tall\"" becomes Tall.
            String phenotype    = cols[ 0].replaceFirst("^\"(.*)\"$", "$1");
            String gene         = cols[ 2];
            String ref          = cols[ 6];
            String alt          = cols[ 7];
            String type         = cols[ 8];
            int chr_pos_start   = intOr0(cols[9]);
            int chr_pos_end     = intOr0(cols[10]);
            float tgp_freq              = floatOr0(cols[14]);
            int tgp_homozygous          = intOr0(cols[15]);
            String tgp_homozygous_names = strOrNull(cols[16]);
            float esp_freq              = floatOr0(cols[17]);
            int pgp_homozygous          = intOr0(cols[18]);

            // String.split drops trailing empty fields, so columns 19-23 may be missing and need a
            // length check; columns up to 18 must be present on every data line.
            String pgp_homozygous_id = null;
            if (cols.length > 19) { pgp_homozygous_id = strOrNull(cols[ 19]); }
            String colon_cfr_homozygous = null;
            if (cols.length > 20) { colon_cfr_homozygous = strOrNull(cols[ 20]); }
            String colon_gts = null;
            if (cols.length > 21) { colon_gts = strOrNull(cols[ 21]); }

            int tcga_homozygous = 0;
            if (cols.length > 22) { tcga_homozygous = intOr0(cols[ 22]); }
            String tcga = null;
            if (cols.length > 23) { tcga = strOrNull(cols[ 23]); }

            // A value such as 3/10/87 splits into homozygous mutant, heterozygous and homozygous
            // reference counts and must have all three parts; without the column, each count stays
            // "0".
            String cfr_homozygous = "0", cfr_heterozygous = "0", cfr_homozygous_ref = "0";
            if (colon_cfr_homozygous != null) {
                String [] parts = colon_cfr_homozygous.split("\\/");
                cfr_homozygous = parts[0];
                cfr_heterozygous = parts[1];
                cfr_homozygous_ref = parts[2];
            }

            stmt.setFloat(1, tgp_freq);
            stmt.setInt(2, tgp_homozygous);
            stmt.setString(3, nullIfBlank(tgp_homozygous_names));
            stmt.setFloat(4, esp_freq);
            stmt.setInt(5, pgp_homozygous);
            stmt.setString(6, nullIfBlank(pgp_homozygous_id));
            stmt.setString(7, cfr_homozygous);
            stmt.setString(8, cfr_heterozygous);
            stmt.setString(9, cfr_homozygous_ref);
            stmt.setInt(10, tcga_homozygous);
            stmt.setString(11, nullIfBlank(tcga));
            stmt.setString(12, nullIfBlank(phenotype));
            stmt.setString(13, nullIfBlank(gene));
            stmt.setInt(14, chr_pos_start);
            stmt.setInt(15, chr_pos_end);

            System.out.println(stmt);

            // Each line is its own update, and a line that matches no row changes nothing without
            // raising an error.
            stmt.executeUpdate();
        }
        reader.close();
    }

    // blank values are stored as SQL NULL
    private static String nullIfBlank(String str) {
        if (str != null && str.trim().length() != 0) {
            return str;
        }
        return null;
    }

    /**
     * Null, blank or unparsable text gives 0.0f, so "0.25" becomes 0.25 and "NA" becomes 0;
     * parseFloat accepts surrounding spaces.
     */
    public static float floatOr0(String str) {
        float freq = 0.0f;
        if (str != null && str.trim().length() != 0) {
            try {
                freq = Float.parseFloat(str);
            } catch (NumberFormatException nfe) {
                // not a number, keep 0
            }
        }
        return freq;
    }

    /**
     * Unlike parseFloat, parseInt rejects surrounding spaces, so " 5" gives 0.
     */
    public static int intOr0(String str) {
        int freq = 0;
        if (str != null && str.trim().length() != 0) {
            try {
                freq = Integer.parseInt(str);
            } catch (NumberFormatException nfe) {
                // not a number, keep 0
            }
        }
        return freq;
    }

    public static String strOrNull(String str) {
        if (str != null && str.trim().length() != 0) {
            return str.replaceFirst("^\"(.*)\"$", "$1");
        }
        return null;
    }

    /**
     * Returns text for direct use in SQL: abc becomes "abc", and blank input becomes the literal
     * word NULL.
     */
    public static String quotedOrNull(String str) {
        if (str != null && str.trim().length() != 0) {
            return "\"" + str + "\"";
        }
        return "NULL";
    }
}
