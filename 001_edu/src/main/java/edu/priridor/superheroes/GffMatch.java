/*
 * Pairs a panel entry with one parsed GFF variant and the file it came from. toString reports that
 * file, the variant's genotype, and the panel's phenotype and inheritance.
 */
package edu.priridor.superheroes;

class GffMatch extends Match {

	GffEntry gffEntry;
	String sampleFormatData;
	
	public GffMatch() {}
	
	public GffMatch(PanelEntry panelEntry, GffEntry gffEntry, String sourceFilename) {
		this.panelEntry = panelEntry;
		this.gffEntry = gffEntry;
		this.sourceFilename = sourceFilename;
	}
	
	@Override
	public String toString() {
		return "Sample in file "+this.sourceFilename+", "+
		        "genotype "+this.gffEntry.genotype+", "+
				"matches panel entry "+this.panelEntry.phenotype+", "+
		        "inheritance: "+this.panelEntry.inheritance;
	}
}
