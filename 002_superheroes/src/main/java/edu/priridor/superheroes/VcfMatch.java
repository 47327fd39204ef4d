/*
 * A match tied to one VCF variant, whose toString gives a one-line, human-readable summary per
 * sample.
 */
package edu.priridor.superheroes;

class VcfMatch extends Match {
	VcfEntry vcfEntry;
	public VcfMatch() {
		
	}
	
	public VcfMatch(PanelEntry panel, VcfEntry vcf, String filename) {
		this.panelEntry = panel;
		this.vcfEntry = vcf;
		this.sourceFilename = filename;
	}
	
	String sampleFormatData;
	
	/**
	 * Phenotype and inheritance are left out when null or "unknown". Without sample data, or with
	 * sampleName "unknown sample", a file-level line with genotype unknown is returned. Otherwise
	 * the sample's GT is looked up, e.g. "Sample S1 in file a.vcf, genotype 1/1, matches variant
	 * in GENE".
	 */
	@Override
	public String toString() {
		String gene = panelEntry.gene;
		String phenotype = panelEntry.phenotype;
		if (phenotype == null || phenotype.equalsIgnoreCase("unknown")) {
			phenotype = "";
		} else {
			phenotype = " for phenotype " + phenotype;
		}
		String inheritance = panelEntry.inheritance;
		if (inheritance == null || inheritance.equalsIgnoreCase("unknown")) {
			inheritance = "";
		} else {
			inheritance = ", inheritance: " + inheritance;
		}
		if (vcfEntry.sampleNameToKeyValuePairs == null 
			|| vcfEntry.sampleNameToKeyValuePairs.size() == 0 
			|| sampleName.toLowerCase().matches("unknown sample")) {
			return "File " + sourceFilename + ", genotype unknown, matches variant in "+ gene + phenotype + inheritance;
		}
		return "Sample " + sampleName + " in file " + sourceFilename 
				+ ", genotype " + vcfEntry.sampleNameToKeyValuePairs.get(sampleName).get("GT") 
				+ ", matches variant in " + gene + phenotype + inheritance;
	}
}
