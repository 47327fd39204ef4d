/*
 * Pairs a panel entry with the VCF entry that matched it and the name of its source file, and
 * describes the match as text.
 */
package edu.priridor.superheroes;

/**
 * A Match found in a VCF file, carrying the matching VCF entry.
 */
class VcfMatch extends Match {

    VcfEntry vcfEntry;
    String sampleFormatData;

    public VcfMatch() {
        super();
    }

    public VcfMatch(PanelEntry entry, VcfEntry v, String fileName) {
        super();
        panelEntry = entry;
        vcfEntry = v;
        sourceFilename = fileName;
    }

    /**
     * Reports the sample's GT value only if per-sample data exists and the sample name is not
     * "unknown sample" in any letter case; otherwise it reports the genotype as unknown.
     */
    public String toString() {
        if (vcfEntry.sampleNameToKeyValuePairs != null
            && vcfEntry.sampleNameToKeyValuePairs.size() > 0
            && !sampleName.toLowerCase().matches("unknown sample")) {

            return "Sample " + sampleName + " in file " + sourceFilename + ", genotype " + vcfEntry.sampleNameToKeyValuePairs.get(sampleName).get("GT")  + ", matches panel entry " + panelEntry.phenotype + ", inheritance: " + panelEntry.inheritance;
        }

        return "File " + sourceFilename + ", genotype unknown, matches panel entry " + panelEntry.phenotype + ", inheritance: " + panelEntry.inheritance;
    }
}
