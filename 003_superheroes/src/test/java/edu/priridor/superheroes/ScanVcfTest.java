/*
 * Runs ScanVcf as its own process and checks how panel entries are matched against sample
 * genotypes. Cases are the bundled panel when -p is absent, recessive versus dominant inheritance,
 * compound genotypes and genotype counts, output for entries without inheritance, and a missing
 * input file. One test calls PanelEntry.isStopGained directly.
 */
package edu.priridor.superheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScanVcfTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String SCAN_VCF = "edu.priridor.superheroes.ScanVcf";

	/**
	 * Panel records shared with ScanTsvTest: an AR entry requiring genotype 1/1 and an AD entry
	 * needing only 0/1.
	 */
	static final String RECESSIVE_ENTRY = "11\t5248232\trs334\tT\tA\t100\tPASS\tPHEN=Recessive disease;INH=AR;GENE=HBB\tGT\t1/1";
	static final String DOMINANT_ENTRY = "7\t117199644\t.\tATCT\tA\t100\tPASS\tPHEN=Dominant disease;INH=AD;GENE=CFTR\tGT\t0/1";

	@Test
	public void reportsTheHomozygousSampleForTheBundledHbbAllele() throws Exception {
		File dir = tmp.getRoot();
		ProgramRun.writeVcf(dir, "sample.vcf", "HERO\tCARRIER", "11\t5248232\trs334\tT\tA\t50\tPASS\tDP=30\tGT\t1/1\t0/1");
		// Without -p the program uses its own panel, whose HBB entry puts HGVS names and rs334 in
		// the match heading.
		ProgramRun run = ProgramRun.run(dir, SCAN_VCF, "sample.vcf");
		assertEquals(run.err, 0, run.exitCode);
		assertTrue(run.out, run.out.contains("Matches for Sickle cell anemia, HBB c.20A>T p.Glu7Val 11:5248232T>A (rs334) are\n"
				+ "  Sample HERO in file sample.vcf, genotype 1/1, matches panel entry Sickle cell anemia, inheritance: AR"));
		assertFalse(run.out, run.out.contains("CARRIER"));
	}

	@Test
	public void recessiveNeedsHomozygousAltWhereDominantTakesHetAndHom() throws Exception {
		File dir = tmp.getRoot();
		ProgramRun.writePanel(dir, "panel.vcf", DOMINANT_ENTRY, RECESSIVE_ENTRY);
		// The samples are homozygous alt, heterozygous and reference. The second record is phased,
		// so the | separator must be read like /.
		ProgramRun.writeVcf(dir, "sample.vcf", "HOM\tHET\tREF",
				"7\t117199644\t.\tATCT\tA\t50\tPASS\t.\tGT\t1/1\t0/1\t0/0",
				"11\t5248232\t.\tT\tA\t50\tPASS\t.\tGT\t1|1\t1|0\t0|0");
		String out = ProgramRun.run(dir, SCAN_VCF, "-p", "panel.vcf", "sample.vcf").out;
		assertTrue(out, out.contains("Sample HOM in file sample.vcf, genotype 1/1, matches panel entry Dominant disease"));
		assertTrue(out, out.contains("Sample HET in file sample.vcf, genotype 0/1, matches panel entry Dominant disease"));
		assertTrue(out, out.contains("Sample HOM in file sample.vcf, genotype 1|1, matches panel entry Recessive disease"));
		// The recessive entry refuses HET's 1|0, and REF matches neither entry.
		assertFalse(out, out.contains("Sample HET in file sample.vcf, genotype 1|0"));
		assertFalse(out, out.contains("Sample REF"));
	}

	@Test
	public void compoundGenotypesAndGenotypeCountsGiveMatchesOrPotentialMatches() throws Exception {
		File dir = tmp.getRoot();
		ProgramRun.writePanel(dir, "panel.vcf",
				"7\t117199644\t.\tATCT\tA\t100\tPASS\tPHEN=Counted disease;INH=AR;GENE=CFTR\tGT\t1/1", RECESSIVE_ENTRY);
		ProgramRun.writeVcf(dir, "compound.vcf", "S1", "11\t5248232\t.\tT\tA\t50\tPASS\t.\tGT\t1/2");
		// counts.vcf has no sample columns, only GTS genotype strings with GTC counts. At
		// 7:117199644, AA is the alt/alt genotype, with count 2.
		ProgramRun.writeVcf(dir, "counts.vcf", null,
				"7\t117199644\t.\tATCT\tA\t50\tPASS\tGTS=ATCTATCT,ATCTA,AA;GTC=5,1,2",
				"11\t5248232\t.\tT\tA\t50\tPASS\tGTS=TT,TA;GTC=3,1");
		String out = ProgramRun.run(dir, SCAN_VCF, "-p", "panel.vcf", "compound.vcf", "counts.vcf").out;
		assertTrue(out, out.contains("#INFO match found via genotype counts, no sample data available: 7\t117199644"));
		assertTrue(out, out.contains("Matches for Counted disease, CFTR 7:117199644ATCT>A are\n"
				+ "  File counts.vcf, genotype unknown, matches panel entry Counted disease"));
		// S1's compound 1/2 gives only a potential match for the recessive entry. The counts file
		// matches both entries with genotype unknown.
		assertTrue(out, out.contains("Potential matches for Recessive disease, HBB 11:5248232T>A (rs334) are\n"
				+ "  Sample S1 in file compound.vcf, genotype 1/2"));
		assertTrue(out, out.contains("  File counts.vcf, genotype unknown, matches panel entry Recessive disease"));
	}

	@Test
	public void aPanelEntryWithoutInheritanceIsWrittenToOutputAsHomozygous() throws Exception {
		File dir = tmp.getRoot();
		ProgramRun.writePanel(dir, "panel.vcf", "11\t5248232\trs334\tT\tA\t100\tPASS\tPHEN=Sickle cell anemia;DCAT=HM;GENE=HBB\tGT\t1/1");
		ProgramRun.writeVcf(dir, "sample.vcf", "HERO\tCARRIER", "11\t5248232\trs334\tT\tA\t50\tPASS\tDP=30\tGT\t1/1\t0/1");
		ProgramRun run = ProgramRun.run(dir, SCAN_VCF, "-p", "panel.vcf", "sample.vcf", "-o", "out.vcf");
		assertEquals(run.err, 0, run.exitCode);
		String[] records = ProgramRun.records(ProgramRun.read(new File(dir, "out.vcf")));
		assertEquals(2, records.length);
		// Both samples give a record, including CARRIER with 0/1. Each record shows INH=NULL and
		// the panel genotype 1/1.
		for (String record : records) {
			assertTrue(record, record.contains("INH=NULL") && record.contains("\tGT\t1/1\t#sample="));
		}
	}

	@Test
	public void aMissingInputFileGivesItsErrorAndExitCode() throws Exception {
		ProgramRun run = ProgramRun.run(tmp.getRoot(), SCAN_VCF, "no-such.vcf");
		// The exit code is the ordinal of FILENOTFOUND in ScanForSuperheroes.ErrorCodes, so
		// reordering that enum changes it.
		assertEquals(ScanForSuperheroes.ErrorCodes.FILENOTFOUND.ordinal(), run.exitCode);
		assertTrue(run.err, run.err.contains("#ERROR accessing file: no-such.vcf"));
	}

	@Test
	public void stopGainedReadsProteinChangesInOneAndThreeLetterCodes() {
		PanelEntry entry = new PanelEntry();
		// One entry is reused. Each string ends its protein change with * in one-letter,
		// frameshift or three-letter notation, while Glu7Val has no stop.
		for (String stop : new String[] { "p.R100T*25", "p.Ser63Leufs*94", "p.Gln1350*" }) {
			entry.hgvs_protein = stop;
			assertTrue(stop, entry.isStopGained());
		}
		entry.hgvs_protein = "p.Glu7Val";
		assertFalse(entry.isStopGained());
	}
}
