/*
 * Stand-in for GenPlay's edu.yu.einstein.genplay.core.multiGenome.tabixAPI.TabixReader, which no
 * package registry serves. It holds only the members that the superheroes toolkit calls and hands
 * the work on to picard's org.broad.tribble.readers.TabixReader.
 */
package edu.yu.einstein.genplay.core.multiGenome.tabixAPI;

import java.io.IOException;

public class TabixReader {

	private final org.broad.tribble.readers.TabixReader reader;

	/**
	 * Opens a bgzip file and its tabix index (the file name plus ".tbi").
	 */
	public TabixReader(String bgzippedFile) throws IOException {
		reader = new org.broad.tribble.readers.TabixReader(bgzippedFile);
	}

	/**
	 * @param region "chr:from-to"
	 * @return the records of the region, or null when the index does not know that chromosome
	 */
	public TabixIterator query(String region) {
		String chr = region.substring(0, region.lastIndexOf(':'));
		if (!reader.mChr2tid.containsKey(chr)) {
			return null;
		}
		return new TabixIterator(reader.query(region));
	}
}
