/*
 * Runs the database-backed programs against a local MySQL-protocol server and checks what they
 * print or write back. The @Before method opens a JDBC connection with the test account and
 * deletes every row from nine tables in four schemas. Each test then inserts its rows through sql
 * and starts one program in a child JVM through ProgramRun, passing either ACCOUNT as program
 * arguments or HOSTS_OPTION as a JVM option. It then compares stdout, or table contents read back
 * through rows, with expected tab-separated text.
 */
package edu.priridor.superheroes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The database programs against the local MariaDB that db/start-mariadb.sh starts (see README).
 * Each test empties the tables it uses and inserts its own rows.
 */
public class DatabaseProgramsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** points db.example, the host that four programs name, at this machine */
	static final String[] HOSTS_OPTION = { "-Djdk.net.hosts.file=" + new File("db/hosts").getAbsolutePath() };
	static final String USER = "panel_user";
	static final String PASSWORD = "PASSWORD_PLACEHOLDER";
	static final String[] ACCOUNT = { "-h", "localhost", "-u", USER, "-p", PASSWORD };

	/**
	 * Names 25 columns in order, so each row tuple appended after VALUES must give its values in
	 * that same order.
	 */
	static final String CORE_PANEL_COLUMNS = "INSERT INTO proj_super_hero.core_panel (phenotype, category, unique_category, gene, gene_id,"
			+ " inheritance, penetrance, prevalence, age_of_onset, severity, clinical_annot, evidence, cyto, chr, chrom_start,"
			+ " chrom_end, wild, mutant, mutation_category, hgvs_dna, hgvs_protein, cDNA_reference, dbSNP, flag, exclusion) VALUES ";
	/**
	 * Lower-case 'hm' and 'ar', a chromosome without prefix, no flag and an exclusion text:
	 * PanelToVcf prints this row with DCAT=HM, INH=AR and filter EXCL.
	 */
	static final String HBB_ROW = "('Sickle cell anemia', 'hm', 'HM', 'HBB', 3043, 'ar', 1, '1/600', 1, 1, 'OMIM 603903', 2,"
			+ " '11p15.4', '11', 5248232, 5248232, 'T', 'A', 1, 'c.20A>T', 'p.Glu7Val', 'NM_000518.4', 'rs334', NULL, 'other phenotype')";
	/**
	 * Chromosome 'chr7', a dbSNP id without rs and flag 'mild': PanelToVcf prints chromosome 7, id
	 * rs113993960, filter FLAG and FLAG=mild, and makeFromDatabasetable reads chr as 7.
	 */
	static final String CFTR_ROW = "('Cystic fibrosis', 'RP', 'RP', 'CFTR', 1080, 'AR', 1, '1/2500', 1, 1, 'OMIM 219700', 2,"
			+ " '7q31.2', 'chr7', 117199644, 117199647, 'ATCT', 'A', 2, 'c.1521_1523delCTT', 'p.Phe508del', 'NM_000492.3',"
			+ " '113993960', 'mild', NULL)";

	private Connection db;

	@Before
	public void emptyTheTables() throws SQLException {
		// No default schema is chosen, so every statement must name its table as schema.table.
		db = DriverManager.getConnection("jdbc:mysql://localhost:3306/?useSSL=false", USER, PASSWORD);
		sql("DELETE FROM proj_super_hero.categorization_700_diseases_122013", "DELETE FROM proj_super_hero.core_panel",
				"DELETE FROM proj_super_hero.hgmd_expanded_panel", "DELETE FROM proj_super_hero.panel_Emory_from_excel",
				"DELETE FROM proj_super_hero.panel_Emory", "DELETE FROM var_reference.ensembl_genes",
				"DELETE FROM var_reference.ensembl_exons", "DELETE FROM var_hgmd_pro_2013_2.allmut",
				"DELETE FROM kb_screen_panel.super_hero_core_panel_high_conf_101513");
	}

	@After
	public void disconnect() throws SQLException {
		db.close();
	}

	/**
	 * Runs the statements in order on one Statement; the first that fails throws, and the rest are
	 * not run.
	 */
	private void sql(String... statements) throws SQLException {
		try (Statement statement = db.createStatement()) {
			for (String s : statements)
				statement.execute(s);
		}
	}

	/** each row of the query, its columns joined by tabs */
	private List<String> rows(String query) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (Statement statement = db.createStatement(); ResultSet rs = statement.executeQuery(query)) {
			while (rs.next()) {
				String row = rs.getString(1);
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
					row += "\t" + rs.getString(i);
				rows.add(row);
			}
		}
		return rows;
	}

	@Test
	public void getGeneListPrintsEachGeneWithItsChromosomeAndExonExtent() throws Exception {
		sql("INSERT INTO proj_super_hero.categorization_700_diseases_122013 (gene, gene_id, phenotype, disease_category, cyto,"
				+ " inheritance, penetrance, prevalence, age_of_onset, severity) VALUES"
				+ " ('HBB', 3043, 'Sickle cell anemia', 'HM', '11p15.4', 'AR', 1, '1/600', 1, 1),"
				+ " ('CFTR', 1080, 'Cystic fibrosis', 'RP', '7q31.2', 'AR', 1, '1/2500', 1, 1)",
				"INSERT INTO var_reference.ensembl_genes VALUES ('ENSG00000001626', 1080), ('ENSG00000244734', 3043)",
				"INSERT INTO var_reference.ensembl_exons VALUES ('ENSG00000001626', '7', 117120017, 117120201),"
						+ " ('ENSG00000001626', '7', 117307000, 117308718), ('ENSG00000244734', '11', 5248000, 5248301),"
						+ " ('ENSG00000244734', '11', 5246696, 5246956)");
		ProgramRun run = ProgramRun.run(tmp.getRoot(), "edu.priridor.superheroes.GetGeneList", ACCOUNT);
		// A gene's extent is its smallest exon start and largest exon end: for HBB, min(5248000,
		// 5246696) = 5246696 and max(5248301, 5246956) = 5248301. CFTR is printed first although
		// it was inserted second.
		assertEquals(run.err, "#gene\tgene_id\tphenotype\tdisease_category\tcyto\tinheritance\tpenetrance\tprevalence\tage_of_onset\tseverity\tchr\tgene_start\tgene_end\n"
				+ "CFTR\t1080\tCystic fibrosis\tRP\t7q31.2\tAR\t1\t1/2500\t1\t1\t7\t117120017\t117308718\n"
				+ "HBB\t3043\tSickle cell anemia\tHM\t11p15.4\tAR\t1\t1/600\t1\t1\t11\t5246696\t5248301\n", run.out);
	}

	@Test
	public void panelToVcfPrintsTheRowsSortedWithoutChrPrefixWithRsIdsAndFilters() throws Exception {
		sql(CORE_PANEL_COLUMNS + HBB_ROW + ", " + CFTR_ROW);
		ProgramRun run = ProgramRun.run(tmp.getRoot(), "edu.priridor.superheroes.PanelToVcf", ACCOUNT);
		assertTrue(run.out, run.out.startsWith(PanelEntry.getVcfHeader() + "\n"));
		// Records come sorted, chromosome 7 before 11, although HBB was inserted first. Each
		// record gets QUAL 100 and genotype 1/1.
		assertArrayEquals(run.err, new String[] {
				"7\t117199644\trs113993960\tATCT\tA\t100\tFLAG\tPHEN=Cystic fibrosis;DCAT=RP;MCAT=2;PNT=1;PRV=1/2500;INH=AR;SEV=1;AGE=1;"
						+ "GENE=CFTR;GID=1080;NUC=NM_000492.3;HGVSP=p.Phe508del;HGVSC=c.1521_1523delCTT;CYT=7q31.2;CLIN=OMIM 219700;EV=2;FLAG=mild\tGT\t1/1",
				"11\t5248232\trs334\tT\tA\t100\tEXCL\tPHEN=Sickle cell anemia;DCAT=HM;MCAT=1;PNT=1;PRV=1/600;INH=AR;SEV=1;AGE=1;"
						+ "GENE=HBB;GID=3043;NUC=NM_000518.4;HGVSP=p.Glu7Val;HGVSC=c.20A>T;CYT=11p15.4;CLIN=OMIM 603903;EV=2;EXCL=other phenotype\tGT\t1/1" },
				ProgramRun.records(run.out));
	}

	@Test
	public void superheroPanelReadsTheEntriesOfADatabaseTable() throws Exception {
		sql(CORE_PANEL_COLUMNS + CFTR_ROW);
		SuperheroPanel panel = SuperheroPanel.makeFromDatabasetable("localhost", "proj_super_hero", "core_panel", USER, PASSWORD);
		assertEquals(1, panel.size());
		PanelEntry entry = panel.entries.get(0);
		assertEquals("CFTR 7 117199644 117199647 ATCT A AR", entry.gene + " " + entry.chr + " " + entry.start + " " + entry.end
				+ " " + entry.ref + " " + entry.alt + " " + entry.inheritance);
	}

	@Test
	public void hgmdPanelPrintsOneVcfLinePerRowWithAChromosome() throws Exception {
		// Only the first of these three rows is printed: the second has no chromosome and the
		// third is marked for removal. The printed line turns chr11 into 11, adds p. and c.
		// prefixes to descr and hgvs, and gives the pmid as RF.
		sql("INSERT INTO proj_super_hero.hgmd_expanded_panel (phenotype, unique_category, gene, gene_id, chrom, chromosome,"
				+ " startCoord, endCoord, ref, alt, dbsnp, hgvs, descr, pmid, tag, remove) VALUES"
				+ " ('Sickle cell anemia', 'hm', 'HBB', 3043, '11p15.4', 'chr11', 5248232, 5248232, 'T', 'A', 'rs334', '20A>T', 'Glu7Val', '1000', 'DM', NULL),"
				+ " ('No position', 'HM', 'HBB', 3043, '11p15.4', NULL, 1, 1, 'T', 'A', NULL, '1A>T', 'Met1Leu', '1001', 'DM', NULL),"
				+ " ('Removed', 'HM', 'HBB', 3043, '11p15.4', '11', 5248233, 5248233, 'C', 'T', NULL, '19G>A', 'Glu7Lys', '1002', 'DM', 'yes')");
		ProgramRun run = ProgramRun.runWith(tmp.getRoot(), HOSTS_OPTION, "edu.priridor.superheroes.panels.HgmdPanel");
		assertArrayEquals(run.err, new String[] { "11\t5248232\trs334\tT\tA\t100\tPASS\tPHEN=Sickle cell anemia;DCAT=HM;PNT=0;INH=AR;"
				+ "GENE=HBB;GID=3043;HGVSP=p.Glu7Val;HGVSC=c.20A>T;CYT=11p15.4;RF=1000\tGT\t1/1" }, ProgramRun.records(run.out));
	}

	@Test
	public void loadEmorySplitsEachMutationIntoItsColumns() throws Exception {
		// One spreadsheet row with four mutation cells; the NULL cell and the empty cell give no
		// rows in the target table.
		sql("INSERT INTO proj_super_hero.panel_Emory_from_excel VALUES"
				+ " ('Cystic fibrosis', 'CFTR', 'c.350G>A p.R117H (ACMG)', 'del 55kb', NULL, '')");
		ProgramRun run = ProgramRun.runWith(tmp.getRoot(), HOSTS_OPTION, "edu.priridor.superheroes.panels.LoadEmory");
		assertEquals(run.err, 0, run.exitCode);
		// The cell marked (ACMG) gets in_ACMG 1 and is split into its c. and p. notations. The
		// plain deletion gets -1 and lands in another column. ORDER BY in_ACMG DESC fixes the
		// order of the two rows.
		assertEquals(List.of("Cystic fibrosis\tCFTR\tc.350G>A p.R117H (ACMG)\t1\tc.350G>A\tp.R117H\tnull\tnull\tnull",
				"Cystic fibrosis\tCFTR\tdel 55kb\t-1\tnull\tnull\tnull\tdel 55kb\tnull"),
				rows("SELECT * FROM proj_super_hero.panel_Emory ORDER BY in_ACMG DESC"));
	}

	@Test
	public void getNumbersByDiseaseCategoryCountsTheCategoriesThatHaveRows() throws Exception {
		// Two HM genes in the disease table, only HBB in the core panel, and one HBB mutation
		// tagged DM.
		sql("INSERT INTO proj_super_hero.categorization_700_diseases_122013 (gene, gene_id, phenotype, disease_category, unique_category,"
				+ " inheritance, penetrance, prevalence, age_of_onset, severity, flag_removed) VALUES"
				+ " ('HBB', 3043, 'Sickle cell anemia', 'HM', 'HM', 'AR', 1, '1/600', 1, 1, 0),"
				+ " ('HBA1', 3039, 'Alpha thalassemia', 'HM', 'HM', 'AR', 1, '1/1000', 1, 1, 0)",
				CORE_PANEL_COLUMNS + HBB_ROW, "INSERT INTO var_hgmd_pro_2013_2.allmut VALUES ('HBB', '11', 5248232, '20A>T', '', 'rs334', 'DM')");
		ProgramRun run = ProgramRun.runWith(tmp.getRoot(), HOSTS_OPTION, "edu.priridor.superheroes.paper.GetNumbersByDiseaseCategory");
		// The filtered disease panel counts both HM genes, while the unfiltered disease count and
		// the allele count give 1 for the single HBB entry. RP still gets a line, with 0.
		assertTrue(run.err, run.out.contains("HM\t#gene for category\tdisease panel\tfiltered\t2\n"));
		assertTrue(run.out, run.out.contains("HM\t#gene for category\tdisease panel\tunfiltered\t1\tfor DM/DM?\n"));
		assertTrue(run.out, run.out.contains("HM\t#chr, chrom_start, wild, mutant for category\tallele panel\tfiltered\t1\tfor DM/DM?\n"));
		assertTrue(run.out, run.out.contains("RP\t#gene for category\tdisease panel\tfiltered\t0\n"));
	}

	@Test
	public void updateFromMasterCandidatesUpdatesTheMatchingRow() throws Exception {
		sql("INSERT INTO kb_screen_panel.super_hero_core_panel_high_conf_101513 (phenotype, gene, chrom_start, chrom_end) VALUES"
				+ " ('Cystic fibrosis', 'CFTR', 117199644, 117199647), ('Cystic fibrosis', 'CFTR', 117227860, 117227860)");
		// One header line, then one candidate with a quoted phenotype. Its count cell 1/2/3 comes
		// back as three separate columns, and the quotes around TCGA-1 are dropped.
		ProgramRun.write(tmp.getRoot(), "Superhero_candidates_master_table.txt", "phenotype\tcategory\tgene",
				"\"Cystic fibrosis\"\tRP\tCFTR\t\t\t\tATCT\tA\tdel\t117199644\t117199647\t\t\t\t0.25\t2\tNA1,NA2\t0.5\t1\thu1\t1/2/3\t\t4\t\"TCGA-1\"");
		ProgramRun run = ProgramRun.runWith(tmp.getRoot(), HOSTS_OPTION, "edu.priridor.superheroes.UpdateFromMasterCandidates");
		assertEquals(run.err, 0, run.exitCode);
		// Only the row whose chrom_start equals the candidate's start is updated; the other keeps
		// all eleven updated columns null.
		assertEquals(List.of("117199644\t0.25\t2\tNA1,NA2\t0.5\t1\thu1\t1\t2\t3\t4\tTCGA-1", "117227860\tnull\tnull\tnull\tnull\tnull\tnull\tnull\tnull\tnull\tnull\tnull"),
				rows("SELECT chrom_start, tgp_freq, tgp_hom_mut_count, tgp_hom_mut_individuals, esp_hom_freq, pgp_hom_mut_count,"
						+ " pgp_hom_mut_individuals, colon_cfr_hom_mut_count, colon_cfr_het_count, colon_cfr_hom_wt_count,"
						+ " tcga_hom_mut_count, tcga_details FROM kb_screen_panel.super_hero_core_panel_high_conf_101513 ORDER BY chrom_start"));
	}
}
