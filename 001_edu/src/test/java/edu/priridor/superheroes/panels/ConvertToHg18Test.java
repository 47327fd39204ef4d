/*
 * Runs ConvertToHg18 on a small VCF and a mapping file whose lines give the new chromosome, start
 * and end, then a name chr:start-end:ref:alt for the old place. Mapped records get the new start
 * as POS and HG19=chr:pos, without chr, added to INFO; the trailing semicolon of DP=30; is not
 * doubled. The chr11 record keeps its chr prefix, and the unmapped record is left out and named on
 * stderr.
 */
package edu.priridor.superheroes.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.priridor.superheroes.ProgramRun;

public class ConvertToHg18Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rewritesMappedVariantsToHg18AndReportsAndLeavesOutTheOthers() throws Exception {
		File dir = tmp.getRoot();
		ProgramRun.write(dir, "mapping.txt",
				"chr7\t116986880\t116986884\tchr7:117199644-117199648:ATCT:A",
				"chr11\t5204808\t5204809\tchr11:5248232-5248233:T:A");
		String unmapped = "7\t117199700\t.\tG\tT\t50\tPASS\tDP=3";
		ProgramRun.write(dir, "hg19.vcf", "##fileformat=VCFv4.1", "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO",
				"7\t117199644\trs113993960\tATCT\tA\t50\tPASS\tDP=30;", unmapped,
				"chr11\t5248232\trs334\tT\tA\t50\tPASS\tDP=20");
		ProgramRun run = ProgramRun.run(dir, "edu.priridor.superheroes.panels.ConvertToHg18", "hg19.vcf", "mapping.txt");
		assertEquals("##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\n"
				+ "7\t116986880\trs113993960\tATCT\tA\t50\tPASS\tDP=30;HG19=7:117199644\n"
				+ "chr11\t5204808\trs334\tT\tA\t50\tPASS\tDP=20;HG19=11:5248232\n", run.out);
		assertTrue(run.err, run.err.contains("#no mapped coordinate for " + unmapped));
	}
}
