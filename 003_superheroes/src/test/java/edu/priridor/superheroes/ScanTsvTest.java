/*
 * Runs ScanTsv as its own process on panels and samples written to a temporary folder. It covers
 * VCF and GFF input, the -o output VCF, the --DP and --GQ sample filters, and lower-case GFF
 * alleles. Panel records come from the constants in ScanVcfTest.
 */
package edu.priridor.superheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScanTsvTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String SCAN_TSV = "edu.priridor.superheroes.ScanTsv";

	@Test
	public void scansAVcfAgainstItsPanelAndWritesTheMatchesToTheOutputVcf() throws Exception {
		File dir = tmp.getRoot();
		ProgramRun.writePanel(dir, "panel.vcf", ScanVcfTest.RECESSIVE_ENTRY);
		// HERO is 1/1 and CARRIER 0/1, so only HERO fits the recessive entry.
		ProgramRun.writeVcf(dir, "sample.vcf", "HERO\tCARRIER", "11\t5248232\trs334\tT\tA\t50\tPASS\t.\tGT\t1/1\t0/1");
		ProgramRun run = ProgramRun.run(dir, SCAN_TSV, "-p", "panel.vcf", "sample.vcf", "-o", "out.vcf");
		assertTrue(run.out, run.out.contains("  Sample HERO in file sample.vcf, genotype 1/1, matches panel entry Recessive disease"));
		String[] records = ProgramRun.records(ProgramRun.read(new File(dir, "out.vcf")));
		assertEquals(1, records.length);
		// The record carries the panel's QUAL 100 and INFO rather than the sample's. It ends with
		// HERO's genotype and a comment naming the sample and file.
		assertTrue(records[0], records[0].startsWith("11\t5248232\trs334\tT\tA\t100\tPASS\tPHEN=Recessive disease;"));
		assertTrue(records[0], records[0].endsWith("\tGT\t1/1\t#sample=HERO, file=sample.vcf"));
	}

	@Test
	public void scansAGffAgainstItsPanel() throws Exception {
		File dir = tmp.getRoot();
		// The dominant entry is rewritten to G>T so that the GFF SNP at 7:117199644 can match it.
		ProgramRun.writePanel(dir, "panel.vcf", ScanVcfTest.DOMINANT_ENTRY.replace("ATCT\tA", "G\tT"), ScanVcfTest.RECESSIVE_ENTRY);
		ProgramRun.write(dir, "sample.gff", "##gff-version 3",
				"7\tmaq\tSNP\t117199644\t117199644\t.\t+\t.\tID=v1;ref=G;alleles=G/T;support=12/10;mutType=het",
				"11\tmaq\tSNP\t5248232\t5248232\t.\t+\t.\tID=v2;ref=T;alleles=T/A;support=2/30;mutType=hom");
		// GFF rows carry no sample name. mutType het is reported as 0/1 and hom as 1/1.
		String out = ProgramRun.run(dir, SCAN_TSV, "--gff", "-p", "panel.vcf", "sample.gff").out;
		assertTrue(out, out.contains("#INFO Found match 0/1 for AD"));
		assertTrue(out, out.contains("#INFO Found match 1/1 for AR"));
		assertTrue(out, out.contains("  Sample in file sample.gff, genotype 1/1, matches panel entry Recessive disease"));
	}

	@Test
	public void depthAndGenotypeQualityFiltersSkipWeakSamples() throws Exception {
		File dir = tmp.getRoot();
		ProgramRun.writePanel(dir, "panel.vcf", ScanVcfTest.RECESSIVE_ENTRY);
		ProgramRun.writeVcf(dir, "sample.vcf", "SHALLOW\tUNSURE\tGOOD",
				"11\t5248232\trs334\tT\tA\t50\tPASS\t.\tGT:DP:GQ\t1/1:5:99\t1/1:30:10.5\t1/1:30:99");
		// SHALLOW fails --DP with depth 5, UNSURE fails --GQ with quality 10.5, and only GOOD
		// passes. Skips go to stderr and the exit code stays 0. Depth prints as a whole number and
		// quality as a decimal, so the threshold 20 shows as 20.0.
		ProgramRun run = ProgramRun.run(dir, SCAN_TSV, "-p", "panel.vcf", "--DP", "10", "--GQ", "20", "sample.vcf");
		assertTrue(run.out, run.out.contains("Sample GOOD"));
		assertFalse(run.out, run.out.contains("Sample SHALLOW"));
		assertFalse(run.out, run.out.contains("Sample UNSURE"));
		assertTrue(run.err, run.err.contains("#INFO skipped sample with too low coverage: 5 < 10"));
		assertTrue(run.err, run.err.contains("#INFO skipped sample with too low genotype quality: 10.5 < 20.0"));
		assertEquals(0, run.exitCode);
	}

	@Test
	public void readsGffAllelesWrittenInLowerCase() throws Exception {
		File dir = tmp.getRoot();
		ProgramRun.writePanel(dir, "panel.vcf", ScanVcfTest.RECESSIVE_ENTRY);
		// ref=t and alleles=t/a must still match the upper-case T>A panel entry.
		ProgramRun.write(dir, "sample.gff", "11\tmaq\tSNP\t5248232\t5248232\t.\t+\t.\tID=v2;ref=t;alleles=t/a;support=2/30;mutType=hom");
		String out = ProgramRun.run(dir, SCAN_TSV, "--gff", "-p", "panel.vcf", "sample.gff").out;
		assertTrue(out, out.contains("  Sample in file sample.gff, genotype 1/1, matches panel entry Recessive disease"));
	}
}
