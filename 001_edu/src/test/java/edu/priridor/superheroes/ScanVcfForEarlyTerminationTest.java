/*
 * Runs ScanVcfForEarlyTermination in a child JVM on small VCFs against a gene list in the format
 * GetGeneList prints. It checks the frameshift and stop-gained findings on stdout and the match
 * VCF written with -o. scanFrameshift writes the list and a one-record VCF with one homozygous and
 * one heterozygous sample. Other cases cover four INFO annotation styles, the fallback to the
 * bundled panel when the list file is missing, and DiseaseGene ordering.
 */
package edu.priridor.superheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScanVcfForEarlyTerminationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String SCAN = "edu.priridor.superheroes.ScanVcfForEarlyTermination";

	static final String GENE_LIST_HEADER = "#gene\tgene_id\tphenotype\tdisease_category\tcyto\tinheritance\tpenetrance\tprevalence\tage_of_onset\tseverity\tchr\tgene_start\tgene_end";
	static final String CFTR_GENE = "CFTR\t1080\tCystic fibrosis\tRP\t7q31.2\tAR\t1\t1/2500\t1\t1\t7\t117120017\t117308718";
	static final String FRAMESHIFT_EFF = "EFF=FRAME_SHIFT(HIGH||ctt/-|p.F508fs|1480|CFTR|protein_coding|CODING|ENST00000003084|11|1)";

	/** Scans a VCF with a homozygous CFTR frameshift (HERO 1/1, CARRIER 0/1) against a gene list, with -o. */
	static ProgramRun scanFrameshift(File dir, String annotation) throws Exception {
		ProgramRun.write(dir, "genes.list", GENE_LIST_HEADER, CFTR_GENE);
		ProgramRun.writeVcf(dir, "sample.vcf", "HERO\tCARRIER",
				"7\t117199644\trs113993960\tATCT\tA\t50\tPASS\t" + annotation + "\tGT\t1/1\t0/1");
		return ProgramRun.run(dir, SCAN, "sample.vcf", "-g", "genes.list", "-o", "out.vcf");
	}

	@Test
	public void reportsAHomozygousFrameshiftInAListedGeneAndWritesEachMatchOnce() throws Exception {
		ProgramRun run = scanFrameshift(tmp.getRoot(), FRAMESHIFT_EFF);
		assertTrue(run.out, run.out.contains("#INFO found frameshift/stop-gained in gene CFTR at 7:117199644ATCT>A - p.F508fs"));
		assertTrue(run.out, run.out.contains("Sample HERO in file sample.vcf, genotype 1/1, matches panel entry Cystic fibrosis"));
		// One record only, though the VCF has two samples: the heterozygous CARRIER is not
		// written. The record takes the gene start 117120017 from the list rather than the variant
		// position, puts ? in REF and ALT, and names sample, file and genotype in its last column.
		String[] records = ProgramRun.records(ProgramRun.read(new File(tmp.getRoot(), "out.vcf")));
		assertEquals(1, records.length);
		assertTrue(records[0], records[0].startsWith("7\t117120017\t.\t?\t?\t100\tPASS\tPHEN=Cystic fibrosis;"));
		assertTrue(records[0], records[0].endsWith("\tSAMPLE:FILE:GT\tHERO:sample.vcf:1/1"));
	}

	@Test
	public void eachAnnotationKindFindsItsHomozygousVariantAndAHeterozygousCallDoesNot() throws Exception {
		File dir = tmp.getRoot();
		ProgramRun.write(dir, "genes.list", GENE_LIST_HEADER, CFTR_GENE);
		// Four homozygous variants annotated in four INFO styles (EFF, GL/FG, CSQ, SNPEFF_*), one
		// of them phased 1|1, must each be found. A heterozygous frameshift and a homozygous
		// missense must not.
		ProgramRun.writeVcf(dir, "sample.vcf", "S1",
				"7\t117150000\t.\tC\tCA\t50\tPASS\t" + FRAMESHIFT_EFF + "\tGT\t1/1",
				"7\t117160000\t.\tG\tT\t50\tPASS\tGL=CFTR;FG=stop_gained\tGT\t1|1",
				"7\t117170000\t.\tA\tAT\t50\tPASS\tCSQ=ENST00000003084:CFTR:frameshift_variant:HIGH\tGT\t1/1",
				"7\t117180000\t.\tC\tA\t50\tPASS\tSNPEFF_GENE_NAME=CFTR;SNPEFF_EFFECT=NONSENSE\tGT\t1/1",
				"7\t117190000\t.\tC\tCA\t50\tPASS\t" + FRAMESHIFT_EFF + "\tGT\t0/1",
				"7\t117195000\t.\tC\tT\t50\tPASS\tGL=CFTR;FG=missense_variant\tGT\t1/1");
		ProgramRun run = ProgramRun.run(dir, SCAN, "sample.vcf", "-g", "genes.list");
		for (String position : new String[] { "117150000", "117160000", "117170000", "117180000" })
			assertTrue(position + "\n" + run.out, run.out.contains("gene CFTR at 7:" + position));
		assertFalse(run.out, run.out.contains("7:117190000"));
		assertFalse(run.out, run.out.contains("7:117195000"));
	}

	@Test
	public void aMissingGeneListFallsBackToTheBundledPanelAndCountsIt() throws Exception {
		File dir = tmp.getRoot();
		ProgramRun.writeVcf(dir, "sample.vcf", "S1", "7\t117199644\t.\tATCT\tA\t50\tPASS\t" + FRAMESHIFT_EFF + "\tGT\t1/1");
		ProgramRun run = ProgramRun.run(dir, SCAN, "sample.vcf", "-g", "no-such.list");
		// The count message shows that the fallback panel VCF holds two genes.
		assertTrue(run.out, run.out.contains("#WARN no gene list found; using default panel.\n#INFO found 2 genes in the panel VCF."));
	}

	@Test
	public void aGeneListEntryWithoutPositionSortsBeforeOneWithAChromosome() {
		DiseaseGene cftr = DiseaseGene.makeFromTsv(CFTR_GENE);
		// A line with only ten columns, so no chromosome or extent; compareTo > 0 puts CFTR, which
		// has both, after it.
		DiseaseGene hbb = DiseaseGene.makeFromTsv("HBB\t3043\tSickle cell anemia\tHM\t11p15.4\tAR\t1\t1/600\t1\t1");
		assertTrue(cftr.compareTo(hbb) > 0);
	}
}
