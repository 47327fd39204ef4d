package edu.priridor.superheroes;

/**
 * A single Match between a sample from an individual and an entry from a 
 * phenotype-domain panel
 */
abstract class Match implements Comparable<Match>{

	PanelEntry panelEntry;
	String sampleName = "[Unknown sample name]";
	String sourceFilename;
	
	/**
	 * Matches sort by panel entry first, then by sample name, which defaults to a placeholder
	 * rather than null.
	 */
	@Override
	public int compareTo(Match o) {
		int r = this.panelEntry.compareTo(o.panelEntry);
		if (r != 0) return r;
				
		return this.sampleName.compareTo(o.sampleName);
	}
}
