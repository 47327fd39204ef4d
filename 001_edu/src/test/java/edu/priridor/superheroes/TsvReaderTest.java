/*
 * Checks that TsvReader keeps the # and > lines as headers and, for a region, returns entries
 * filled from each line's columns.
 */
package edu.priridor.superheroes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TsvReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsTheHeaderAndTheFilledEntriesOfARegion() throws Exception {
		String record = "7\t117199644\trs113993960\tATCT\tA";
		TsvReader reader = new TsvReader(ProgramRun.write(tmp.getRoot(), "variants.tsv", "#ASSEMBLY_ID\thg19",
				">locus\tpos\tid\tref\talt", "1\t1000\t.\tC\tT", record, "7\t117199800\t.\tG\tT", "11\t5248232\trs334\tT\tA").getPath());
		assertArrayEquals(new String[] { "#ASSEMBLY_ID\thg19", ">locus\tpos\tid\tref\talt" }, reader.getHeaders());

		// The region is asked as chr7 and finds a record written as 7; the record at 117199800
		// lies outside it.
		List<TsvEntry> entries = reader.getVariantsForRegion("chr7", 117199600, 117199700);
		assertEquals(1, entries.size());
		TsvEntry entry = entries.get(0);
		assertEquals(record, entry.original);
		// end is start plus ref length minus one: 117199644 + 4 - 1 = 117199647.
		assertEquals("7 117199644 117199647 rs113993960 ATCT A",
				entry.chr + " " + entry.start + " " + entry.end + " " + entry.dbSNP + " " + entry.ref + " " + entry.alt);
		assertTrue(reader.getVariantsForRegion("3", 1, 1000000).isEmpty());
	}
}
