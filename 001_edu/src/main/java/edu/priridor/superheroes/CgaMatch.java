/*
 * Ties a PanelEntry to the CgaEntry it matched and the source file name, the first and last held
 * in fields inherited from Match. toString joins sample, file, genotype type, phenotype and
 * inheritance into one line.
 */
package edu.priridor.superheroes;

class CgaMatch extends Match {
    CgaEntry cgaEntry;
    String sampleFormatData;

    public CgaMatch(){
    }

    public CgaMatch(PanelEntry diseaseVariant, CgaEntry cgaEntry, String sourceFilename)
    {
        this.panelEntry = diseaseVariant;
        this.cgaEntry = cgaEntry;
        this.sourceFilename = sourceFilename;
    }
    
    public String toString()
    {
        return "Sample " + sampleName + " in file " + sourceFilename + ", genotype " + cgaEntry.combined_type +
        ", matches panel entry " + panelEntry.phenotype + ", inheritance: " + panelEntry.inheritance;
    }
    
}
