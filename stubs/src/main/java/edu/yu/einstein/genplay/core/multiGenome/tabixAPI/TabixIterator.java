/*
 * Stand-in for GenPlay's edu.yu.einstein.genplay.core.multiGenome.tabixAPI.TabixIterator, which no
 * package registry serves. It hands the work on to picard's org.broad.tribble.readers.TabixReader.Iterator.
 */
package edu.yu.einstein.genplay.core.multiGenome.tabixAPI;

import java.io.IOException;

public class TabixIterator {

	private final org.broad.tribble.readers.TabixReader.Iterator iterator;

	TabixIterator(org.broad.tribble.readers.TabixReader.Iterator iterator) {
		this.iterator = iterator;
	}

	/**
	 * @return the next record line of the region, or null at its end
	 */
	public String next() throws IOException {
		return iterator.next();
	}
}
