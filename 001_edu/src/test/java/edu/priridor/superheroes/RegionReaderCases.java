package edu.priridor.superheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The cases a region reader program (VcfReader, GffReader) passes on a plain file, a bgzip file
 * without index and a bgzip file with its tabix index: `Reader <file> [<chr> <start> <end>]`.
 */
public abstract class RegionReaderCases {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected abstract String mainClass();

	/** vcf or gff: the file extension and the tabix preset */
	protected abstract String format();

	protected abstract String[] header();

	/** a record at 7:117199644 */
	protected abstract String recordOnChr7();

	/** a record at 11:5248232 */
	protected abstract String recordOnChr11();

	/**
	 * The same lines are written three ways: plain.<format>, noindex.<format>.gz without index,
	 * and indexed.<format>.gz with its tabix index, in that order.
	 */
	private File[] threeForms() throws Exception {
		File dir = tmp.getRoot();
		// The header lines come first, then exactly two records.
		String[] lines = new String[header().length + 2];
		System.arraycopy(header(), 0, lines, 0, header().length);
		lines[header().length] = recordOnChr7();
		lines[header().length + 1] = recordOnChr11();
		return new File[] {
				ProgramRun.write(dir, "plain." + format(), lines),
				ProgramRun.bgzip(ProgramRun.write(dir, "noindex." + format(), lines), null),
				ProgramRun.bgzip(ProgramRun.write(dir, "indexed." + format(), lines), format()) };
	}

	@Test
	public void regionPrintsItsRecordsFromEachForm() throws Exception {
		for (File file : threeForms()) {
			// 117199600-117199700 holds only the chr7 record. 5248232-5248232 shows that a
			// one-base region includes both ends.
			ProgramRun run = ProgramRun.run(tmp.getRoot(), mainClass(), file.getName(), "7", "117199600", "117199700");
			assertEquals(file.getName() + ": " + run.err, recordOnChr7() + "\n", run.out);
			run = ProgramRun.run(tmp.getRoot(), mainClass(), file.getName(), "11", "5248232", "5248232");
			assertEquals(file.getName() + ": " + run.err, recordOnChr11() + "\n", run.out);
		}
	}

	@Test
	public void regionOnAChromosomeAbsentFromTheFileGivesNoRecordsAndNoFailure() throws Exception {
		for (File file : threeForms()) {
			// No form has chromosome 3; the run must still exit 0, print nothing and throw
			// nothing.
			ProgramRun run = ProgramRun.run(tmp.getRoot(), mainClass(), file.getName(), "3", "1", "200000000");
			assertEquals(file.getName() + ": " + run.err, 0, run.exitCode);
			assertEquals(file.getName(), "", run.out);
			assertFalse(file.getName() + ": " + run.err, run.err.contains("Exception"));
		}
	}

	@Test
	public void fileAlonePrintsTheHeaderLines() throws Exception {
		// Only the indexed form is checked here.
		File indexed = threeForms()[2];
		ProgramRun run = ProgramRun.run(tmp.getRoot(), mainClass(), indexed.getName());
		assertEquals(String.join("\n", header()) + "\n", run.out);
	}
}
