/*
 * Runs CorePanelToKaryotype as a separate program on a small tab-separated allele panel. It then
 * reads the karyotype, band and track files written into pelrovel_data under the run directory.
 * The tests pin how categories, phenotypes, genes and alleles are laid out along one axis, with
 * each allele taking 1000 units in file order.
 */
package pelrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.priridor.superheroes.ProgramRun;

public class CorePanelToKaryotypeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** a core allele panel row; the columns the program does not read stay empty */
	private static String row(String phenotype, String category, String gene, String evidence, String rsId, String ref,
			String alt, String annotation) {
		// The fixed values in columns 4, 5, 6, 20 and 22 fill fields that no test asserts on; only
		// the parameters vary from row to row.
		String[] columns = new String[23];
		java.util.Arrays.fill(columns, "");
		columns[0] = phenotype;
		columns[1] = category;
		columns[2] = gene;
		columns[4] = "1";
		columns[5] = "2";
		columns[6] = "3";
		columns[8] = evidence;
		columns[10] = rsId;
		columns[15] = ref;
		columns[18] = alt;
		columns[20] = "35.6";
		columns[21] = annotation;
		columns[22] = "30";
		return String.join("\t", columns);
	}

	@Test
	public void writesCategoriesAsKaryotypesPhenotypesAsBandsAndTheAllelesOfEachGene() throws Exception {
		File dir = tmp.getRoot();
		File data = tmp.newFolder("pelrovel_data");
		// The first line is a header. The rows give HM one allele and RP two, with evidence 2, 0
		// and 1, and only the first CFTR row is annotated as a candidate.
		ProgramRun.write(dir, "core.tsv", "phenotype\tcategory\tgene",
				row("Sickle cell anemia", "HM", "HBB", "2", "rs334", "T", "A", ""),
				row("Cystic fibrosis", "RP", "CFTR", "0", "rs113993960", "ATCT", "A", "candidate"),
				row("Cystic fibrosis", "RP", "CFTR", "1", "rs75527207", "G", "A", ""));
		ProgramRun run = ProgramRun.run(dir, "pelrovel.CorePanelToKaryotype", "--in", "core.tsv");
		assertEquals(run.err, 0, run.exitCode);
		String karyotype = ProgramRun.read(new File(data, "karytopes_diseases_and_categories.txt"));
		// A category spans 1000 per allele, so HM runs 0-1000 and RP 0-2000, with its full name
		// and its lower-cased code as colour. Phenotype bands cover the same span, with spaces
		// turned into underscores.
		assertTrue(karyotype, karyotype.contains("chr - HM Hematologic 0 1000 hm\nchr - RP Respiratory 0 2000 rp\n"));
		assertTrue(karyotype, karyotype.contains("band HM b1 Sickle_cell_anemia 0 1000 spectral-11-div-1\n#\n"
				+ "band RP b1 Cystic_fibrosis 0 2000 spectral-11-div-1\n#\n"));
		String alleles = ProgramRun.read(new File(data, "alleles.txt"));
		assertTrue(alleles, alleles.contains("RP 0 1000 id=rs113993960\nRP 1000 2000 id=rs75527207\n"));
		assertTrue(ProgramRun.read(new File(data, "genes.txt")).contains("HM 0 1000 id=HBB\n"));
		// Evidence 0 comes out as 5 and evidence 1 as 1, one line per allele span.
		assertTrue(ProgramRun.read(new File(data, "evidence.txt")).contains("RP 0 1000 5\nRP 1000 2000 1\n"));
		// Only the annotated allele is listed, labelled with phenotype, gene and rsId joined by
		// underscores.
		assertEquals("RP 0 1000 Cystic_fibrosis_-_CFTR_rs113993960\n", ProgramRun.read(new File(data, "candidate_alleles.txt")));
	}

	@Test
	public void aGeneBandHoldsEachRsIdOfAnAlleleListedTwice() throws Exception {
		File dir = tmp.getRoot();
		File data = tmp.newFolder("pelrovel_data");
		ProgramRun.write(dir, "core.tsv", row("Cystic fibrosis", "RP", "CFTR", "2", "rs113993960", "ATCT", "A", ""),
				row("Cystic fibrosis", "RP", "CFTR", "2", "rs199826652", "ATCT", "A", ""),
				row("Cystic fibrosis", "RP", "SCNN1A", "2", "rs1", "G", "A", ""));
		ProgramRun.run(dir, "pelrovel.CorePanelToKaryotype", "--in", "core.tsv");
		// This panel has no header line. Two CFTR alleles with the same ref and alt still take
		// 1000 each, so CFTR runs 0-2000, SCNN1A follows at 2000-3000, and RP is 3000 long.
		assertTrue(ProgramRun.read(new File(data, "genes.txt")).contains("RP 0 2000 id=CFTR\nRP 2000 3000 id=SCNN1A\n"));
		assertTrue(ProgramRun.read(new File(data, "karytopes_diseases_and_categories.txt")).contains("chr - RP Respiratory 0 3000 rp\n"));
	}
}
