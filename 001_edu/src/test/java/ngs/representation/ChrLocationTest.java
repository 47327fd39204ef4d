/*
 * Checks ChrLocation when it is built from text or from a chromosome, start and end. It covers how
 * names are normalised, which strings are refused, containment, overlap, distance and sort order.
 * Each test builds fresh locations, so the tests share no state.
 */
package ngs.representation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ChrLocationTest {

	@Test
	public void parsesChrStartEndAndGroundsTheChromosomeName() {
		// The chr prefix is dropped. A lone position such as 11:5248232 gives start equal to end,
		// chrM becomes MT, a .. separator is read like a dash, and a lower-case x is raised to X.
		ChrLocation location = new ChrLocation("chr7:117199644-117199647");
		assertEquals("7:117199644-117199647", location.toString());
		assertEquals("11:5248232-5248232", new ChrLocation("11:5248232").toString());
		assertEquals("MT", new ChrLocation("chrM:10..20").chr());
		assertEquals("X", new ChrLocation("x", 1, 2).chr());
	}

	@Test
	public void rejectsAMalformedLocationAndAnUnknownChromosome() {
		// Each string must throw IllegalArgumentException: no range, three numbers, a non-numeric
		// start or end, and an unknown chromosome name.
		for (String malformed : new String[] { "7", "7:1-2-3", "7:start-20", "7:10-end", "chrQ:1-2" }) {
			try {
				new ChrLocation(malformed);
				fail(malformed);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void containsOverlapsAndDistanceOnTheSameAndOnDifferentChromosomes() {
		ChrLocation gene = new ChrLocation("7:100-200");
		assertTrue(gene.contains(new ChrLocation("7:100-150")));
		assertFalse(gene.contains(new ChrLocation("7:150-250")));
		assertFalse(gene.contains(new ChrLocation("8:120-130")));
		assertTrue(gene.overlaps(new ChrLocation("7:150-250")));
		assertTrue(gene.overlaps(new ChrLocation("7:50-300")));
		// Ends are inclusive, so 201-300 begins one past 200 and does not overlap. A location on
		// another chromosome neither overlaps nor is contained.
		assertFalse(gene.overlaps(new ChrLocation("7:201-300")));
		assertFalse(gene.overlaps(new ChrLocation("8:100-200")));
		assertEquals(0, gene.distance(new ChrLocation("7:150-250")));
		assertEquals(250, gene.distance(new ChrLocation("7:300-350")));
		// A different chromosome gives -1 rather than a distance.
		assertEquals(-1, gene.distance(new ChrLocation("8:300-350")));
	}

	@Test
	public void ordersByChromosomeNumberThenStartThenEnd() {
		ChrLocation chr7 = new ChrLocation("7:100-200");
		// Chromosomes compare by number, so 7 sorts before 11 even though the text "11" would come
		// first; X follows 22 and MT follows Y.
		assertTrue(chr7.compareTo(new ChrLocation("11:1-2")) < 0);
		assertTrue(new ChrLocation("X:1-2").compareTo(new ChrLocation("22:1-2")) > 0);
		assertTrue(new ChrLocation("MT:1-2").compareTo(new ChrLocation("Y:1-2")) > 0);
		assertTrue(chr7.compareTo(new ChrLocation("7:100-300")) < 0);
		// Start decides before end: 99 is below 100, so the wider 7:99-300 still sorts first.
		assertTrue(chr7.compareTo(new ChrLocation("7:99-300")) > 0);
		assertEquals(0, chr7.compareTo(new ChrLocation("chr7:100-200")));
	}
}
