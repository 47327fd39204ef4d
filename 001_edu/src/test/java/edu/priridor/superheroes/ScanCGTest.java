/*
 * Runs ScanCG in a child JVM on small tab-separated genome files whose column line starts with >
 * and checks the match lines it prints. The first test relies on the panel bundled with the
 * program. The others write their own panel VCF with writePanel and pass it with -p, to show how
 * zygosity meets inheritance and how indels are matched.
 */
package edu.priridor.superheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScanCGTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String MASTERVAR_HEADER = "#ASSEMBLY_ID\tGS000000000-ASM";
	private static final String COLUMNS = ">locus\tploidy\tchromosome\tbegin\tend\tzygosity\tvarType\treference\tallele1Seq\tallele2Seq";

	@Test
	public void reportsAHomozygousHbbSnpWithTheBundledPanelWhoseFirstEntryLiesOnChr7() throws Exception {
		File dir = tmp.getRoot();
		// Begin 5248231 and end 5248232 cover the one base the panel places at 5248232. The sample
		// is reported as GS01, the file name without .tsv, and the chr7 ref line matches nothing.
		ProgramRun.write(dir, "GS01.tsv", MASTERVAR_HEADER, COLUMNS,
				"1\t2\tchr7\t117199600\t117199601\thom\tref\tG\tG\tG",
				"2\t2\tchr11\t5248231\t5248232\thom\tsnp\tT\tA\tA");
		ProgramRun run = ProgramRun.run(dir, "edu.priridor.superheroes.ScanCG", "GS01.tsv");
		assertEquals(run.err, 0, run.exitCode);
		assertTrue(run.out, run.out.contains("Matches for Sickle cell anemia, HBB p.Glu7Val c.20A>T are\n"
				+ "Sample GS01 in file GS01.tsv, genotype hom snp, matches panel entry Sickle cell anemia, inheritance: AR"));
	}

	@Test
	public void recessiveEntryNeedsAHomozygousSnpWhereDominantOneTakesAHeterozygousOne() throws Exception {
		File dir = tmp.getRoot();
		ProgramRun.writePanel(dir, "panel.vcf",
				"1\t1000\t.\tC\tT\t100\tPASS\tPHEN=Recessive disease;INH=AR;GENE=G1\tGT\t1/1",
				"2\t2000\t.\tG\tA\t100\tPASS\tPHEN=Dominant disease;INH=AD;GENE=G2\tGT\t0/1");
		// Both calls are het-ref, so only the AD entry, whose panel genotype is 0/1, may match;
		// the AR entry needs hom.
		ProgramRun.write(dir, "GS02.tsv", COLUMNS,
				"1\t2\tchr1\t999\t1000\thet-ref\tsnp\tC\tT\tC",
				"2\t2\tchr2\t1999\t2000\thet-ref\tsnp\tG\tA\tG");
		ProgramRun run = ProgramRun.run(dir, "edu.priridor.superheroes.ScanCG", "-p", "panel.vcf", "GS02.tsv");
		assertTrue(run.out, run.out.contains("matches panel entry Dominant disease"));
		assertFalse(run.out, run.out.contains("matches panel entry Recessive disease"));
	}

	@Test
	public void matchesIndelsWhoseBaseBeforeTheChangeOnlyThePanelNames() throws Exception {
		File dir = tmp.getRoot();
		ProgramRun.writePanel(dir, "panel.vcf",
				"1\t1000\t.\tACG\tA\t100\tPASS\tPHEN=Dominant deletion;INH=AD;GENE=G1\tGT\t0/1",
				"2\t2000\t.\tC\tCTT\t100\tPASS\tPHEN=Recessive insertion;INH=AR;GENE=G2\tGT\t1/1");
		// The panel writes each indel with the base before it (ACG>A at 1000, C>CTT at 2000),
		// while the file lists only the changed bases: CG deleted over 1000 to 1002, and TT
		// inserted at 2000.
		ProgramRun.write(dir, "GS03.tsv", COLUMNS + "\tallele1VarScoreVAF",
				"1\t2\tchr1\t1000\t1002\thet-ref\tdel\tCG\tCG\t\t90",
				"2\t2\tchr2\t2000\t2000\thom\tins\t\tTT\tTT\t90");
		ProgramRun run = ProgramRun.run(dir, "edu.priridor.superheroes.ScanCG", "-p", "panel.vcf", "GS03.tsv");
		assertTrue(run.out, run.out.contains("genotype het-ref del, matches panel entry Dominant deletion"));
		assertTrue(run.out, run.out.contains("genotype hom ins, matches panel entry Recessive insertion"));
	}
}
