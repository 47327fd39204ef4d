/*
 * Checks the program that appends 1000 Genomes columns to a tab-separated variant list, both end
 * to end in a child JVM through ProgramRun and directly through frequencyxxx. Each test first
 * calls thousandGenomesDir, which writes a two-record chr7 VCF with four samples into kg/,
 * compresses it with bgzip and, when asked, indexes it with tabix. The program is then pointed at
 * that folder with -d.
 */
package edu.priridor.superheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ngs.representation.ChrLocation;

public class Add1kgFrequencyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String VARIANT_PRESENT = "7\t117199644\t117199647\tATCT\tA";
	private static final String VARIANT_ABSENT = "7\t117199700\t117199700\tG\tT";

	/** writes a 1000 Genomes file for chromosome 7, named as the program expects, into kg/ */
	private File thousandGenomesDir(boolean indexed) throws Exception {
		File dir = tmp.newFolder("kg");
		// In the first record, 2 of 4 samples are homozygous alt (NA1, NA4), which gives the 0.5
		// the program prints. Its AC=3 over AN=8 gives the 0.375 that frequencyxxx returns. The
		// second record gives 1/8 = 0.125.
		File vcf = ProgramRun.write(dir, "ALL.chr7.phase1_release_v3.20101123.snps_indels_svs.genotypes.vcf",
				"##fileformat=VCFv4.1",
				"#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tNA1\tNA2\tNA3\tNA4",
				"chr7\t117199644\trs113993960\tATCT\tA\t100\tPASS\tAC=3;AN=8\tGT\t1|1\t0|1\t0|0\t1|1",
				"chr7\t117199650\t.\tC\tG\t100\tPASS\tAC=1;AN=8\tGT\t0|1\t0|0\t0|0\t0|0");
		ProgramRun.bgzip(vcf, indexed ? "vcf" : null);
		return dir;
	}

	@Test
	public void givesTheShareOfHomozygousAltSamplesAndTheirNames() throws Exception {
		File dir = thousandGenomesDir(true);
		ProgramRun.write(tmp.getRoot(), "variants.tsv", "chr\tstart\tend\tref\talt", VARIANT_PRESENT, VARIANT_ABSENT,
				"11\t5248232\t5248232\tT\tA");
		ProgramRun run = ProgramRun.run(tmp.getRoot(), "edu.priridor.superheroes.Add1kgFrequency", "variants.tsv", "-d",
				dir.getPath());
		assertEquals(run.err, "chr\tstart\tend\tref\talt\t1KG hom alt GT freq\t1KG Samples\n"
				+ VARIANT_PRESENT + "\t0.5\tNA1, NA4\n"
				+ VARIANT_ABSENT + "\t0.0\n"
				+ "11\t5248232\t5248232\tT\tA\t0.0\n", run.out);
	}

	@Test
	public void frequencyxxxGivesTheAlleleFrequencyOfTheInfoField() throws Exception {
		File vcfGz = new File(thousandGenomesDir(true), "ALL.chr7.phase1_release_v3.20101123.snps_indels_svs.genotypes.vcf.gz");
		Add1kgFrequency thousandGenomes = new Add1kgFrequency(vcfGz.getPath());
		// Chromosome names with and without the chr prefix both find the chr7 records. Another alt
		// at a known position, or a chromosome without records, gives 0.
		assertEquals(0.375f, thousandGenomes.frequencyxxx("chr7", 117199644, 117199647, "ATCT", "A"), 0);
		assertEquals(0.125f, thousandGenomes.frequencyxxx(new ChrLocation("7:117199650-117199650"), "C", "G"), 0);
		assertEquals(0f, thousandGenomes.frequencyxxx("7", 117199650, 117199650, "C", "T"), 0);
		assertEquals(0f, thousandGenomes.frequencyxxx("8", 100, 100, "C", "T"), 0);
	}

	@Test
	public void aFileWithoutItsIndexIsReportedAndGivesNoFrequency() throws Exception {
		File dir = thousandGenomesDir(false);
		ProgramRun.write(tmp.getRoot(), "variants.tsv", VARIANT_PRESENT);
		ProgramRun run = ProgramRun.run(tmp.getRoot(), "edu.priridor.superheroes.Add1kgFrequency", "variants.tsv", "-d",
				dir.getPath());
		// Without the .tbi index the row still gets 0.0, and the failure shows only on stderr.
		assertEquals(VARIANT_PRESENT + "\t0.0\n", run.out);
		assertTrue(run.err, run.err.contains("#ERROR: cannot read tabix index"));
	}
}
