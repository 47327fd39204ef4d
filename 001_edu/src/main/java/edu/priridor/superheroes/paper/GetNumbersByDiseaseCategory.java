/*
 * Counts, for each disease category, how many distinct phenotypes, genes and variant positions
 * appear in two MySQL tables, and prints each count as a tab-separated line. The eight query
 * templates differ in three ways: the source table (the categorization table or core_panel),
 * whether the penetrance, severity and onset filter applies, and whether rows must join to HGMD
 * entries tagged DM or DM?. main fills the two placeholders in each template by string
 * replacement, runs it on one shared Statement and reads the single cnt value. The category column
 * names and forced genes are spliced into the templates when the class initializes, so changing
 * them later has no effect.
 */
package edu.priridor.superheroes.paper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class GetNumbersByDiseaseCategory {

	/**
	 * Each code is matched by substring against the category column, so a row whose category value
	 * contains several codes is counted under each of them.
	 */
	static String disease_categories[] = new String[] {"CD", "CU", "DF", "DV", "ED", "GE", "HM", "HP", "IM", "MB", "NM", "NU", "OC", "OT", "RN", "RP", "SK"};
	/**
	 * Each entry is pasted inside count(distinct ...); the last one is a list, so MySQL counts
	 * distinct combinations of chromosome, start, ref and alt rather than single values.
	 */
	static String distinct_columns[] = new String[] {"phenotype", "gene", "chr, chrom_start, wild, mutant"};
	
	/**
	 * Inserted in backquotes into the templates at class initialization; both fields currently
	 * name the same column.
	 */
	static String column_disease_category_allele = "unique_category";
	static String column_disease_category_genes = "unique_category";
	
	/**
	 * A ready-made SQL list placed inside IN (...), so it must keep the quoted, comma-separated
	 * form.
	 */
	static String force_genes = "\"SHANK3\", \"PSEN1\"";
	
	/**
	 * The outer count resolves "phenotype" and "gene" to the inner aliases Phenotype and Gene
	 * because MySQL column names are case-insensitive. The inner ORDER BY does not change the
	 * count. Rows with a NULL flag_removed are also dropped, since a comparison with NULL is never
	 * true. The onset condition is waived for phenotypes containing Alzheimer.
	 */
	static String SQL_get_count_by_cat_from_disease_panel_filtered = ""
			+"select count(distinct XXXDISTINCTCOLUMNXXX) as cnt from "
			+ "( "
			+"SELECT `"+column_disease_category_genes+"` as \"Disease category\", phenotype as Phenotype, gene AS Gene,"
			+" inheritance AS Inheritance, penetrance AS Penetrance, prevalence AS Prevalence, age_of_onset AS \"Age of onset\", severity, `clinical_annotation` AS \"Clinical annotation\", omim AS OMIM"
			+" FROM categorization_700_diseases_122013"
			+" WHERE penetrance IN (1,2,3)"
			+" AND severity IN (1,2,3)"
			+" AND (age_of_onset IN (1,2,3) OR phenotype LIKE \"%Alzheimer%\")"
			+" AND `"+column_disease_category_genes+"` LIKE \"%XXXDISEASECATEGORYXXX%\""
			+" AND flag_removed != 1"
			+" ORDER BY `"+column_disease_category_genes+"`"
			+" ) as a;";

	/**
	 * Keeps only the category match, with no penetrance, severity, onset or flag_removed
	 * conditions.
	 */
	static String SQL_get_count_by_cat_from_disease_panel_unfiltered = ""
			+ "select count(distinct XXXDISTINCTCOLUMNXXX) as cnt from "
					+ "( "
					+"SELECT `"+column_disease_category_genes+"` as \"Disease category\", phenotype as Phenotype, gene AS Gene,"
					+" inheritance AS Inheritance, penetrance AS Penetrance, prevalence AS Prevalence, age_of_onset AS \"Age of onset\", severity, `clinical_annotation` AS \"Clinical annotation\", omim AS OMIM"
					+" FROM categorization_700_diseases_122013"
					+" WHERE `"+column_disease_category_genes+"` LIKE \"%XXXDISEASECATEGORYXXX%\""
					+" ORDER BY `"+column_disease_category_genes+"`"
					+ " ) as a;";

	/**
	 * chrom_start, wild and mutant are selected again without aliases at the end because the
	 * earlier copies are renamed Start, Ref and Alt, and the third distinct_columns entry refers
	 * to them by their raw names. Genes in force_genes pass even when they fail the penetrance,
	 * severity and onset filter.
	 */
	static String SQL_get_count_by_cat_from_allele_panel_filtered = ""
			+ "select count(distinct XXXDISTINCTCOLUMNXXX) as cnt from "
					+ "( "
					+"SELECT `"+column_disease_category_allele+"` AS \"Disease category\", phenotype AS Phenotype, gene AS Gene,"
					+" inheritance AS Inheritance, penetrance AS Penetrance, prevalence AS Prevalence, age_of_onset AS \"Age of onset\", severity AS Severity, clinical_annot AS \"Clinical annotation\", evidence AS Evidence,"
					+" cyto AS Cytoband, chr AS Chr, chrom_start AS Start, chrom_end AS End, wild AS \"Ref\", mutant AS \"Alt\", mutation_category AS \"Variant type\", `hgvs_dna` AS \"HGVS CDS\", hgvs_protein AS \"HGVS protein\", "
					+" COALESCE(dbsnp, '') AS dbSNP, COALESCE(candidate_source, '') AS \"Found in datasets\", reference AS \"Literature references\", chrom_start, wild, mutant"
					+" FROM core_panel"
					+" WHERE `"+column_disease_category_allele+"` LIKE \"%XXXDISEASECATEGORYXXX%\""
					+" AND ( ( penetrance IN (1,2,3)"
					+ 		"         AND severity IN (1,2,3)"
					+ 		"         AND (age_of_onset IN (1,2,3) OR phenotype LIKE \"%Alzheimer%\")"
					+ "       ) OR "
					+ "       gene IN ("+force_genes+")"
					+ "     )"
					+" ORDER BY `"+column_disease_category_allele+"` ASC, phenotype ASC, gene ASC"
					+ " ) as a;";

	/**
	 * Same allele-panel columns as the filtered form, restricted only by the category match.
	 */
	static String SQL_get_count_by_cat_from_allele_panel_unfiltered = ""
			+ "select count(distinct XXXDISTINCTCOLUMNXXX) as cnt from "
			+ "( "
					+"SELECT `"+column_disease_category_allele+"` AS \"Disease category\", phenotype AS Phenotype, gene AS Gene,"
					+" inheritance AS Inheritance, penetrance AS Penetrance, prevalence AS Prevalence, age_of_onset AS \"Age of onset\", severity AS Severity, clinical_annot AS \"Clinical annotation\", evidence AS Evidence,"
					+" cyto AS Cytoband, chr AS Chr, chrom_start AS Start, chrom_end AS End, wild AS \"Ref\", mutant AS \"Alt\", mutation_category AS \"Variant type\", `hgvs_dna` AS \"HGVS CDS\", hgvs_protein AS \"HGVS protein\", "
					+" COALESCE(dbsnp, '') AS dbSNP, COALESCE(candidate_source, '') AS \"Found in datasets\", reference AS \"Literature references\", chrom_start, wild, mutant"
					+" FROM core_panel"
					+" WHERE `"+column_disease_category_allele+"` LIKE \"%XXXDISEASECATEGORYXXX%\""
					+" ORDER BY `"+column_disease_category_allele+"` ASC, phenotype ASC, gene ASC"
				+ " ) as a;";
	
	/**
	 * A variant joins HGMD when the chromosome and start coordinate match and hgvs_dna equals "c."
	 * followed by the HGMD hgvs value. If several HGMD rows match one variant, the inner query
	 * repeats that variant, but count(distinct) collapses the repeats.
	 */
	static String SQL_get_count_by_cat_from_allele_panel_filtered_with_HGMD_DM = ""
			+ "select count(distinct XXXDISTINCTCOLUMNXXX) as cnt from "
			+ "( "
			+ "  SELECT c.`"+column_disease_category_allele+"` AS \"Disease category\", c.phenotype AS Phenotype, c.gene AS Gene, "
			+ "    inheritance AS Inheritance, penetrance AS Penetrance, prevalence AS Prevalence, age_of_onset AS \"Age of onset\", severity AS Severity, clinical_annot AS \"Clinical annotation\", evidence AS Evidence,"
			+ "     cyto AS Cytoband, chr AS Chr, chrom_start AS Start, chrom_end AS End, wild AS \"Ref\", mutant AS \"Alt\", mutation_category AS \"Variant type\", `hgvs_dna` AS \"HGVS CDS\", hgvs_protein AS \"HGVS protein\","
			+ "     COALESCE(c.dbsnp, '') AS dbSNP, COALESCE(candidate_source, '') AS \"Found in datasets\", reference AS \"Literature references\", chrom_start, wild, mutant,"
			+ "     a.dbSNP as HGMD_dbSNP, a.hgvs, a.hgvsAll, a.tag AS HGMD_tag"
			+ "   FROM core_panel c"
			+ "   JOIN var_hgmd_pro_2013_2.allmut a ON (c.chr = a.chromosome and c.chrom_start = a.startCoord and c.hgvs_dna = concat(\"c.\", a.hgvs))"
			+ "   WHERE c.`"+column_disease_category_allele+"` LIKE \"%XXXDISEASECATEGORYXXX%\""
			+ "   AND ( ( c.penetrance IN (1,2,3)" 
			+ "           AND c.severity IN (1,2,3)"
			+ "           AND (c.age_of_onset IN (1, 2,3) OR c.phenotype LIKE \"%Alzheimer%\")"
			+ "        ) "
			+ "        OR "
			+ "        c.gene in ("+force_genes+")"
			+ "       )"
			+ "   AND a.tag IN (\"DM\", \"DM?\")"
			+ "   ORDER BY c.`"+column_disease_category_allele+"` ASC, c.phenotype ASC, c.gene ASC"
			+ " ) as i;";

	/**
	 * Same HGMD join and DM/DM? restriction as the filtered form, without the penetrance,
	 * severity, onset or forced-gene conditions.
	 */
	static String SQL_get_count_by_cat_from_allele_panel_unfiltered_with_HGMD_DM = ""
			+ "select count(distinct XXXDISTINCTCOLUMNXXX) as cnt from "
			+ "( "
			+ "  SELECT c.`"+column_disease_category_allele+"` AS \"Disease category\", c.phenotype AS Phenotype, c.gene AS Gene, "
			+ "    inheritance AS Inheritance, penetrance AS Penetrance, prevalence AS Prevalence, age_of_onset AS \"Age of onset\", severity AS Severity, clinical_annot AS \"Clinical annotation\", evidence AS Evidence,"
			+ "     cyto AS Cytoband, chr AS Chr, chrom_start AS Start, chrom_end AS End, wild AS \"Ref\", mutant AS \"Alt\", mutation_category AS \"Variant type\", `hgvs_dna` AS \"HGVS CDS\", hgvs_protein AS \"HGVS protein\","
			+ "     COALESCE(c.dbsnp, '') AS dbSNP, COALESCE(candidate_source, '') AS \"Found in datasets\", reference AS \"Literature references\", chrom_start, wild, mutant,"
			+ "     a.dbSNP as HGMD_dbSNP, a.hgvs, a.hgvsAll, a.tag AS HGMD_tag"
			+ "   FROM core_panel c"
			+ "   JOIN var_hgmd_pro_2013_2.allmut a ON (c.chr = a.chromosome and c.chrom_start = a.startCoord and c.hgvs_dna = concat(\"c.\", a.hgvs))"
			+ "   WHERE c.`"+column_disease_category_allele+"` LIKE \"%XXXDISEASECATEGORYXXX%\""
			+ "   AND a.tag IN (\"DM\", \"DM?\")"
			+ "   ORDER BY c.`"+column_disease_category_allele+"` ASC, c.phenotype ASC, c.gene ASC"
			+ " ) as i;";	

	/**
	 * The join is on gene alone, so each disease row repeats once per DM or DM? mutation of its
	 * gene; the distinct count removes those repeats. Category matching here uses the
	 * disease_category column, not column_disease_category_genes. The flag_removed test sits
	 * inside the filter group, so forced genes are counted even when flagged removed.
	 */
	static String SQL_get_count_by_cat_from_disease_panel_filtered_with_HGMD_DM = ""
			+ "select count(distinct XXXDISTINCTCOLUMNXXX) as cnt from "
			+ "(" 
			+ "SELECT disease_category as \"Disease category\", phenotype as Phenotype, c.gene AS Gene, "
			+ " inheritance AS Inheritance, penetrance AS Penetrance, prevalence AS Prevalence, age_of_onset AS \"Age of onset\", severity, `clinical_annotation` AS \"Clinical annotation\", omim AS OMIM, "
			+ " a.dbSNP as HGMD_dbSNP, a.hgvs, a.hgvsAll, a.tag AS HGMD_tag"
			+ " FROM categorization_700_diseases_122013 c"
			+ " JOIN var_hgmd_pro_2013_2.allmut a ON (c.gene = a.gene)"
			+ " WHERE ( ( penetrance IN (1,2,3)"
			+ "           AND severity IN (1,2,3)"
			+ "           AND ( age_of_onset IN (1,2,3) OR phenotype LIKE \"%Alzheimer%\")"
			+ "           AND c.flag_removed != 1"
			+ "         ) "
			+ "        OR "
			+ "        c.gene in ("+force_genes+")"
			+ "       )"
			+ "   AND disease_category LIKE \"%XXXDISEASECATEGORYXXX%\""
			+ "   AND a.tag IN (\"DM\", \"DM?\")"
			+ " ORDER BY disease_category"
			+") as a";
	
	/**
	 * Unfiltered disease panel joined by gene to DM and DM? HGMD rows, with no flag_removed test.
	 */
	static String SQL_get_count_by_cat_from_disease_panel_unfiltered_with_HGMD_DM = ""
			+ "select count(distinct XXXDISTINCTCOLUMNXXX) as cnt from "
			+ "("
			+ "\t SELECT `"+column_disease_category_genes+"` as \"Disease category\", phenotype as Phenotype, c.gene AS Gene,"
			+ "\t   inheritance AS Inheritance, penetrance AS Penetrance, prevalence AS Prevalence, age_of_onset AS \"Age of onset\", severity, `clinical_annotation` AS \"Clinical annotation\", omim AS OMIM,"
			+ "\t   a.dbSNP as HGMD_dbSNP, a.hgvs, a.hgvsAll, a.tag AS HGMD_tag"
			+ "  FROM categorization_700_diseases_122013 c"
			+ "  JOIN var_hgmd_pro_2013_2.allmut a ON (c.gene = a.gene)"
			+ "  WHERE `"+column_disease_category_genes+"` LIKE \"%XXXDISEASECATEGORYXXX%\""
			+ "    AND a.tag IN (\"DM\", \"DM?\")"

			+ "  ORDER BY `"+column_disease_category_genes+"`"
					+ ") as a";


	static String DB_USER = "dbuser";
	static String DB_PASS = "YOUR_DB_PASSWORD";
	static String DB_HOST = "db.example";
	static String DB_SCHEMA = "proj_super_hero";

	
	
	/**
	 * Prints, for each distinct column and disease category, the counts from the
	 * disease panel and the allele panel, with and without filtering and HGMD DM/DM? restriction.
	 */
	public static void main(String[] args) throws ClassNotFoundException, SQLException {
		// Loads the MySQL driver class so that DriverManager can resolve the jdbc:mysql URL.
		Class.forName("com.mysql.jdbc.Driver");
		Connection connection = DriverManager.getConnection("jdbc:mysql://"+DB_HOST+"/"+DB_SCHEMA, DB_USER, DB_PASS);
		// All queries share this Statement; under JDBC, each executeQuery closes the Statement's
		// previous ResultSet, so rs is only readable until the next query runs.
		Statement state = connection.createStatement();
		
		String sql = null;
		ResultSet rs = null;
		
		System.out.println("Analyzing "+disease_categories.length+" disease categories...");
		
		// There are 3 columns × 17 categories. The two non-allele columns run 8 queries each and
		// the allele column runs 4, so 2×17×8 + 17×4 = 340 queries in total.
		for(String actual_column: distinct_columns) {
			for(String disease_category: disease_categories) {
				
				// -1 is what gets printed when no row has been read into counted.
				int counted = -1;
				
				// the disease panel has no allele coordinates, so it is only counted for phenotype and gene
				if(! actual_column.equalsIgnoreCase("chr, chrom_start, wild, mutant")) {
					// Both placeholders are replaced with replaceAll, which treats the pattern as
					// a regex and gives $ and \ special meaning in the replacement; the current
					// values contain neither. For example, gene and CD produce count(distinct
					// gene) with LIKE "%CD%".
					sql = SQL_get_count_by_cat_from_disease_panel_filtered.replaceAll("XXXDISTINCTCOLUMNXXX", actual_column).replaceAll("XXXDISEASECATEGORYXXX", disease_category);
					rs = state.executeQuery(sql);
					if(rs.next()) { counted = rs.getInt("cnt"); }
					// Output columns are category, the counted column, panel, filter mode and
					// count; the HGMD variants add a trailing "for DM/DM?" field.
					System.out.println(disease_category+"\t#"+actual_column+" for category\tdisease panel\tfiltered\t"+counted);

					sql = SQL_get_count_by_cat_from_disease_panel_unfiltered.replaceAll("XXXDISTINCTCOLUMNXXX", actual_column).replaceAll("XXXDISEASECATEGORYXXX", disease_category);
					rs = state.executeQuery(sql);
					counted = -1;
					if(rs.next()) { counted = rs.getInt("cnt"); }
					System.out.println(disease_category+"\t#"+actual_column+" for category\tdisease panel\tunfiltered\t"+counted);

					sql = SQL_get_count_by_cat_from_disease_panel_filtered_with_HGMD_DM.replaceAll("XXXDISTINCTCOLUMNXXX", actual_column).replaceAll("XXXDISEASECATEGORYXXX", disease_category);
					rs = state.executeQuery(sql);
					if(rs.next()) { counted = rs.getInt("cnt"); }
					System.out.println(disease_category+"\t#"+actual_column+" for category\tdisease panel\tfiltered\t"+counted+"\tfor DM/DM?");

					sql = SQL_get_count_by_cat_from_disease_panel_unfiltered_with_HGMD_DM.replaceAll("XXXDISTINCTCOLUMNXXX", actual_column).replaceAll("XXXDISEASECATEGORYXXX", disease_category);
					rs = state.executeQuery(sql);
					counted = -1;
					if(rs.next()) { counted = rs.getInt("cnt"); }
					System.out.println(disease_category+"\t#"+actual_column+" for category\tdisease panel\tunfiltered\t"+counted+"\tfor DM/DM?");

				}
				// The allele-panel queries run for every column, including the position tuple,
				// because core_panel carries chr, chrom_start, wild and mutant.
				sql = SQL_get_count_by_cat_from_allele_panel_filtered.replaceAll("XXXDISTINCTCOLUMNXXX", actual_column).replaceAll("XXXDISEASECATEGORYXXX", disease_category);
				rs = state.executeQuery(sql);
				counted = -1;
				if(rs.next()) { counted = rs.getInt("cnt"); }
				System.out.println(disease_category+"\t#"+actual_column+" for category\tallele panel\tfiltered\t"+counted);
				
				sql = SQL_get_count_by_cat_from_allele_panel_unfiltered.replaceAll("XXXDISTINCTCOLUMNXXX", actual_column).replaceAll("XXXDISEASECATEGORYXXX", disease_category);
				rs = state.executeQuery(sql);
				counted = -1;
				if(rs.next()) { counted = rs.getInt("cnt"); }
				System.out.println(disease_category+"\t#"+actual_column+" for category\tallele panel\tunfiltered\t"+counted);
				
				sql = SQL_get_count_by_cat_from_allele_panel_filtered_with_HGMD_DM.replaceAll("XXXDISTINCTCOLUMNXXX", actual_column).replaceAll("XXXDISEASECATEGORYXXX", disease_category);
				rs = state.executeQuery(sql);
				counted = -1;
				if(rs.next()) { counted = rs.getInt("cnt"); }
				System.out.println(disease_category+"\t#"+actual_column+" for category\tallele panel\tfiltered\t"+counted+"\tfor DM/DM?");
				
				sql = SQL_get_count_by_cat_from_allele_panel_unfiltered_with_HGMD_DM.replaceAll("XXXDISTINCTCOLUMNXXX", actual_column).replaceAll("XXXDISEASECATEGORYXXX", disease_category);
				rs = state.executeQuery(sql);
				counted = -1;
				if(rs.next()) { counted = rs.getInt("cnt"); }
				System.out.println(disease_category+"\t#"+actual_column+" for category\tallele panel\tunfiltered\t"+counted+"\tfor DM/DM?");
				
				// Closes only the last result set of this category; the earlier ones were already
				// closed when the Statement ran its next query.
				rs.close();
			}
			
		}
		// The Statement is closed before the Connection that created it; an SQLException from any
		// query leaves main before these lines run.
		state.close();
		connection.close();
	}

}
