/*
 * Runs the shared frameshift scan with a snpEff effect annotation, then checks the console report
 * and the single record written to out.vcf.
 */
package edu.priridor.superheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Part 002's own ScanVcfForEarlyTermination: records the snpEff effect of each match and writes the
 * sample's own VCF record with the panel's INFO.
 */
public class ScanVcfForEarlyTermination002Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheSamplesOwnRecordWithThePanelInfoAndTheEffectOnce() throws Exception {
		ProgramRun run = ScanVcfForEarlyTerminationTest.scanFrameshift(tmp.getRoot(),
				ScanVcfForEarlyTerminationTest.FRAMESHIFT_EFF);
		assertTrue(run.out, run.out.contains("Sample HERO in file sample.vcf, genotype 1/1, matches variant in CFTR for phenotype Cystic fibrosis"));
		String[] records = ProgramRun.records(ProgramRun.read(new File(tmp.getRoot(), "out.vcf")));
		assertEquals(1, records.length);
		// The record keeps the sample's own columns, such as QUAL 50. INFO opens with the sample's
		// effect followed by the panel's PHEN, and ends with the effect again before the
		// SAMPLE:FILE:GT format and HERO's values.
		assertTrue(records[0], records[0].startsWith("7\t117199644\trs113993960\tATCT\tA\t50\tPASS\t"
				+ ScanVcfForEarlyTerminationTest.FRAMESHIFT_EFF + ";PHEN=Cystic fibrosis;"));
		assertTrue(records[0], records[0].endsWith(";" + ScanVcfForEarlyTerminationTest.FRAMESHIFT_EFF + "\tSAMPLE:FILE:GT\tHERO:sample.vcf:1/1"));
	}
}
