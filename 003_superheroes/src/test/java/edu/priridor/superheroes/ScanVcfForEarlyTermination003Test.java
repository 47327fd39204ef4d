/*
 * Runs the shared frameshift scan with a CSQ annotation naming CFTR as a HIGH frameshift. It
 * checks the report, the exit code and the single output record.
 */
package edu.priridor.superheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Part 003's own ScanVcfForEarlyTermination, whose -o file holds the gene entries (without ref and alt).
 */
public class ScanVcfForEarlyTermination003Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void reportsAFrameshiftFoundThroughCsqAndWritesEachMatchOnce() throws Exception {
		ProgramRun run = ScanVcfForEarlyTerminationTest.scanFrameshift(tmp.getRoot(),
				"CSQ=ENST00000003084:CFTR:frameshift_variant:HIGH");
		assertEquals(run.err, 0, run.exitCode);
		assertTrue(run.out, run.out.contains("Sample HERO in file sample.vcf, genotype 1/1, matches panel entry Cystic fibrosis"));
		String[] records = ProgramRun.records(ProgramRun.read(new File(tmp.getRoot(), "out.vcf")));
		assertEquals(1, records.length);
		// The record is the CFTR gene entry, not the sample's variant: position 117120017, no ID,
		// ? for ref and alt, and QUAL 100. HERO's genotype is appended at the end.
		assertTrue(records[0], records[0].startsWith("7\t117120017\t.\t?\t?\t100\tPASS\tPHEN=Cystic fibrosis;"));
		assertTrue(records[0], records[0].endsWith("\tGT\t1/1\t#sample=HERO, file=sample.vcf"));
	}
}
