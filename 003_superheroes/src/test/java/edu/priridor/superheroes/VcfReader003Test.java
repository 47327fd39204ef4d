package edu.priridor.superheroes;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Part 003's own VcfReader, which comes before 001's on this part's class path.
 */
public class VcfReader003Test extends VcfReaderTest {

	/**
	 * This class inherits every VcfReaderTest case, so they run against this part's VcfReader.
	 */
	@Test
	public void thisPartsVersionIsTheOneOnTheClassPath() {
		// This is the location the class was loaded from; the test fails if 001's copy comes first
		// on the class path.
		String location = VcfReader.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		assertTrue(location, location.contains("003_superheroes"));
	}
}
