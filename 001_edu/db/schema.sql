-- Schema of the databases that the superheroes database programs read and write, with only the
-- columns their code names. Loaded by start-mariadb.sh; safe to load again.

CREATE DATABASE IF NOT EXISTS proj_super_hero;
CREATE DATABASE IF NOT EXISTS var_reference;
CREATE DATABASE IF NOT EXISTS var_hgmd_pro_2013_2;
CREATE DATABASE IF NOT EXISTS kb_screen_panel;

-- disease genes: GetGeneList, GetNumbersByDiseaseCategory
CREATE TABLE IF NOT EXISTS proj_super_hero.categorization_700_diseases_122013 (
	gene VARCHAR(64),
	gene_id INT,
	phenotype VARCHAR(255),
	disease_category VARCHAR(64),
	unique_category VARCHAR(64),
	cyto VARCHAR(32),
	inheritance VARCHAR(32),
	penetrance INT,
	prevalence VARCHAR(64),
	age_of_onset INT,
	severity INT,
	clinical_annotation TEXT,
	omim VARCHAR(64),
	flag_removed INT DEFAULT 0
);

-- disease alleles: PanelToVcf, SuperheroPanel.makeFromDatabasetable, GetNumbersByDiseaseCategory
CREATE TABLE IF NOT EXISTS proj_super_hero.core_panel (
	phenotype VARCHAR(255),
	category VARCHAR(64),
	unique_category VARCHAR(64),
	gene VARCHAR(64),
	gene_id INT,
	inheritance VARCHAR(32),
	penetrance INT,
	prevalence VARCHAR(64),
	age_of_onset INT,
	severity INT,
	clinical_annot TEXT,
	evidence INT,
	cyto VARCHAR(32),
	chr VARCHAR(16),
	chrom_start INT,
	chrom_end INT,
	wild VARCHAR(255),
	mutant VARCHAR(255),
	mutation_category INT,
	hgvs_dna VARCHAR(255),
	hgvs_protein VARCHAR(255),
	cDNA_reference VARCHAR(64),
	dbSNP VARCHAR(32),
	candidate_source VARCHAR(255),
	reference TEXT,
	flag VARCHAR(255),
	exclusion VARCHAR(255),
	mutation_comment TEXT
);

-- HGMD alleles: HgmdPanel
CREATE TABLE IF NOT EXISTS proj_super_hero.hgmd_expanded_panel (
	phenotype VARCHAR(255),
	unique_category VARCHAR(64),
	gene VARCHAR(64),
	gene_id INT,
	chrom VARCHAR(32),
	chromosome VARCHAR(16),
	startCoord INT,
	endCoord INT,
	ref VARCHAR(255),
	alt VARCHAR(255),
	dbsnp VARCHAR(32),
	hgvs VARCHAR(255),
	descr VARCHAR(255),
	pmid VARCHAR(64),
	tag VARCHAR(8),
	remove VARCHAR(255)
);

-- Emory panel: LoadEmory reads the spreadsheet rows and writes the parsed mutations
CREATE TABLE IF NOT EXISTS proj_super_hero.panel_Emory_from_excel (
	disease VARCHAR(255),
	gene VARCHAR(64),
	target_mutation_1 VARCHAR(255),
	target_mutation_2 VARCHAR(255),
	target_mutation_3 VARCHAR(255),
	target_mutation_4 VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS proj_super_hero.panel_Emory (
	disease VARCHAR(255),
	gene VARCHAR(64),
	original_mutation VARCHAR(255),
	in_ACMG INT,
	hgvs_cds VARCHAR(255),
	hgvs_protein VARCHAR(255),
	hgvs_r VARCHAR(255),
	structural VARCHAR(255),
	comment VARCHAR(255)
);

-- gene extents: GetGeneList
CREATE TABLE IF NOT EXISTS var_reference.ensembl_genes (
	ENSG VARCHAR(32),
	entrez_id INT
);

CREATE TABLE IF NOT EXISTS var_reference.ensembl_exons (
	ENSG VARCHAR(32),
	Chromosome_Name VARCHAR(16),
	Gene_Start INT,
	Gene_End INT
);

-- HGMD mutations: GetNumbersByDiseaseCategory
CREATE TABLE IF NOT EXISTS var_hgmd_pro_2013_2.allmut (
	gene VARCHAR(64),
	chromosome VARCHAR(16),
	startCoord INT,
	hgvs VARCHAR(255),
	hgvsAll TEXT,
	dbSNP VARCHAR(32),
	tag VARCHAR(8)
);

-- candidates' frequencies: UpdateFromMasterCandidates
CREATE TABLE IF NOT EXISTS kb_screen_panel.super_hero_core_panel_high_conf_101513 (
	phenotype VARCHAR(255),
	gene VARCHAR(64),
	chrom_start INT,
	chrom_end INT,
	tgp_freq FLOAT,
	tgp_hom_mut_count INT,
	tgp_hom_mut_individuals TEXT,
	esp_hom_freq FLOAT,
	pgp_hom_mut_count INT,
	pgp_hom_mut_individuals TEXT,
	colon_cfr_hom_mut_count VARCHAR(16),
	colon_cfr_het_count VARCHAR(16),
	colon_cfr_hom_wt_count VARCHAR(16),
	tcga_hom_mut_count INT,
	tcga_details TEXT
);
