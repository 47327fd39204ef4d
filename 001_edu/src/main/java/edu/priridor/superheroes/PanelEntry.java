/*
 * Holds one variant record from a disease panel, built from one of two database row layouts or
 * from a VCF data line, and writes it back out as VCF text or a short gene/variant label. The
 * factory methods fill the package-visible fields directly. makeInfoField builds the INFO column,
 * which both VCF line methods append after CHROM through FILTER. toVCF also adds a genotype column
 * from makeFormatAndSample. compareTo orders entries by chromosome, start, end, alt and phenotype,
 * and equals follows it, so a sorted list comes out in genomic order.
 */
package edu.priridor.superheroes;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PanelEntry
	implements Comparable<PanelEntry>
{
	/**
	 * A null string means the value is absent; makeInfoField then either omits the key or prints a
	 * placeholder, depending on the key.
	 */
	String phenotype, diseaseCategory, gene, cytoband, inheritance, prevalence, clinicalAnnotation, cDNA_reference, hgvs_cds, hgvs_protein, chr, ref, alt, dbSNP, reference, flag, exclusion, mutationComment, hgmdTag;
	/**
	 * Ints left unset stay 0; makeInfoField treats 0 as absent for MCAT, SEV, AGE, GID and EV, but
	 * always writes PNT.
	 */
	int penetrance, ageOfOnset, severity, evidence, mutationCategory, start, end, geneId;
	
	/**
	 * Reads the row the cursor is on, so the caller must already have called rs.next(); JDBC
	 * getInt returns 0 for SQL NULL.
	 */
	public static PanelEntry makeFromDbResult(ResultSet rs)
		throws SQLException
	{
		PanelEntry entry = new PanelEntry();
		
		entry.chr = rs.getString("chr");
		// Drops a leading "chr" in any case, so "chr7" becomes "7" and compareTo can rank it
		// numerically.
		if (entry.chr.toLowerCase().startsWith("chr"))
			entry.chr = entry.chr.substring(3);
		entry.start = rs.getInt("chrom_start");
		entry.end = rs.getInt("chrom_end");
		entry.ref = rs.getString("wild");
		entry.alt = rs.getString("mutant");
		
		entry.phenotype = rs.getString("phenotype");
		entry.ageOfOnset = rs.getInt("age_of_onset");
		entry.severity = rs.getInt("severity");
		entry.prevalence = rs.getString("prevalence");
		entry.penetrance = rs.getInt("penetrance");
		// Upper-cased and trimmed so that makeFormatAndSample's "AD" prefix test matches stored
		// text such as "ad ".
		entry.inheritance = rs.getString("inheritance").toUpperCase().trim();
		
		entry.cytoband = rs.getString("cyto");
		entry.dbSNP = rs.getString("dbSNP");
		
		entry.gene = rs.getString("gene");
		entry.geneId = rs.getInt("gene_id");
		entry.hgvs_cds = rs.getString("hgvs_dna");
		entry.hgvs_protein = rs.getString("hgvs_protein");
		entry.cDNA_reference = rs.getString("cDNA_reference");
		
		entry.diseaseCategory = rs.getString("category").toUpperCase();
		entry.mutationCategory = rs.getInt("mutation_category");
		entry.clinicalAnnotation = rs.getString("clinical_annot");
		entry.reference = rs.getString("reference");
		entry.evidence = rs.getInt("evidence");
		
		entry.flag = rs.getString("flag");
		entry.exclusion = rs.getString("exclusion");
		entry.mutationComment = rs.getString("mutation_comment");
		
		return entry;
	}
	
	
	/**
	 * Read an entry from a database row in the alternate (HGMD-tagged) layout.
	 */
	public static PanelEntry makeFromHgmdDbResult(ResultSet rs)
		throws SQLException
	{
		PanelEntry entry = new PanelEntry();
		
		// Because this is not AD, makeFormatAndSample gives these entries the 1/1 genotype.
		entry.inheritance = "AR"; //Assume recessive
		entry.gene = rs.getString("gene");
		entry.dbSNP = rs.getString("dbsnp");
		entry.chr = rs.getString("chromosome");
		entry.start = rs.getInt("startCoord");
		entry.end = rs.getInt("endCoord");
		entry.ref = rs.getString("ref");
		entry.alt = rs.getString("alt");
		
		entry.phenotype = rs.getString("phenotype");
		
		entry.cytoband = rs.getString("chrom");
		
		entry.geneId = rs.getInt("gene_id");
		// Prefixes are added to the stored text; for example, an hgvs value of 123A>G becomes
		// c.123A>G.
		entry.hgvs_cds = "c." + rs.getString("hgvs");
		entry.hgvs_protein = "p." + rs.getString("descr");
		
		entry.diseaseCategory = rs.getString("unique_category").toUpperCase();

		entry.reference = rs.getString("pmid");
		
		if (entry.chr.toLowerCase().startsWith("chr"))
			entry.chr = entry.chr.substring(3);
		
		// hgmdTag is set only by this layout, and makeInfoField does not write it.
		entry.hgmdTag = rs.getString("tag");
		
		return entry;
	}
	
	
	/**
	 * Keys match case-insensitively and unknown keys are ignored; the integer keys go through
	 * Integer.parseInt, which throws NumberFormatException on non-numeric text.
	 */
	public static PanelEntry makeFromVcf(String vcf)
	{
		PanelEntry entry = new PanelEntry();
		
		VcfEntry vcfEntry = VcfEntry.makeFromVcfLine(vcf);
		entry.chr = vcfEntry.chr;
		entry.start = vcfEntry.pos;
		entry.dbSNP = vcfEntry.id;
		entry.ref = vcfEntry.ref;
		entry.alt = vcfEntry.alt;
		// The span covers every ref base; for example, pos 100 with ref "ACG" gives end 102, and a
		// single-base ref gives end == start.
		entry.end = entry.start + entry.ref.length() - 1;
		
		// Accepts every INFO key that makeInfoField writes.
		for (String key : vcfEntry.infos.keySet())
		{
			if (key.equalsIgnoreCase("AGE"))
				entry.ageOfOnset = Integer.parseInt(vcfEntry.infos.get(key));
			else if (key.equalsIgnoreCase("CLIN"))
				entry.clinicalAnnotation = vcfEntry.infos.get(key);
			else if (key.equalsIgnoreCase("CYT"))
				entry.cytoband = vcfEntry.infos.get(key);
			else if (key.equalsIgnoreCase("DCAT"))
				entry.diseaseCategory = vcfEntry.infos.get(key);
			else if (key.equalsIgnoreCase("EV"))
				entry.evidence = Integer.parseInt(vcfEntry.infos.get(key));
			else if (key.equalsIgnoreCase("EXCL"))
				entry.exclusion = vcfEntry.infos.get(key);
			else if (key.equalsIgnoreCase("FLAG"))
				entry.flag = vcfEntry.infos.get(key);
			else if (key.equalsIgnoreCase("GENE"))
				entry.gene = vcfEntry.infos.get(key);
			else if (key.equalsIgnoreCase("GID"))
				entry.geneId = Integer.parseInt(vcfEntry.infos.get(key));
			else if (key.equalsIgnoreCase("HGVSC"))
				entry.hgvs_cds = vcfEntry.infos.get(key);
			else if (key.equalsIgnoreCase("HGVSP"))
				entry.hgvs_protein = vcfEntry.infos.get(key);
			else if (key.equalsIgnoreCase("INH"))
				entry.inheritance = vcfEntry.infos.get(key).trim();
			else if (key.equalsIgnoreCase("MCAT"))
				entry.mutationCategory = Integer.parseInt(vcfEntry.infos.get(key));
			else if (key.equalsIgnoreCase("NUC"))
				entry.cDNA_reference = vcfEntry.infos.get(key);
			else if (key.equalsIgnoreCase("PHEN"))
				entry.phenotype = vcfEntry.infos.get(key);
			else if (key.equalsIgnoreCase("PNT"))
				entry.penetrance = Integer.parseInt(vcfEntry.infos.get(key));
			else if (key.equalsIgnoreCase("PRV"))
				entry.prevalence = vcfEntry.infos.get(key);
			else if (key.equalsIgnoreCase("RF"))
				entry.reference = vcfEntry.infos.get(key);
			else if (key.equalsIgnoreCase("SEV"))
				entry.severity = Integer.parseInt(vcfEntry.infos.get(key));
			else if (key.equalsIgnoreCase("GID"))
				entry.geneId = Integer.parseInt(vcfEntry.infos.get(key));
		}
		
		return entry;
	}
	
	
	/**
	 * Determine whether the variant is a frameshift variant. Works primarily on
	 * an indel variant. If the change in length between ref and alt is not a
	 * multiple of 3, the variant is a frameshift.
	 */
	public boolean isFrameshift()
	{
		// SNV
		if (ref.length() == alt.length())
			return false;
		
		// This is the absolute length change; ref "A" to alt "ATT" gives 2, a frameshift, while
		// ref "ATTT" to alt "A" gives 3, not a frameshift.
		int diff = 0;
		if (ref.length() > alt.length())
			diff = ref.length() - alt.length();
		else
			diff = alt.length() - ref.length();
		
		return diff % 3 != 0;
	}
	
	
	/**
	 * If the variant is a nonsense variant creating a premature stop
	 */
	public boolean isStopGained()
	{
		// HGVS protein matches something like:
		// p.R100X
		// p.R100*
		// p.R100T*25
		if (hgvs_protein == null)
			return false;
		// Any text may come before "p.", and text after a space is allowed, so "p.Q5* het"
		// matches; p.R100T does not, because a * or X must follow the position.
		if (hgvs_protein.matches("^.*p\\.[A-Za-z]+\\d+[A-Za-z]*[\\*X][A-Za-z]*\\d*(\\s.*)?$"))
			return true;
		return false;
	}
	
	
	/**
	 * Builds semicolon-separated KEY=value pairs with no leading separator. PHEN, DCAT, PNT, INH,
	 * GENE, HGVSC and CYT are always written; the other keys appear only when set.
	 */
	public String makeInfoField()
	{
		String value = "";
		
		value += "PHEN=" + quoteIfContains(phenotype, ";");
		value += ";DCAT=" + quoteIfContains(diseaseCategory, ";");
		if (mutationCategory > 0)
			value += ";MCAT=" + mutationCategory;
		
		value += ";PNT=" + penetrance;
		// Quotes like quoteIfContains does, but a null prevalence leaves the key out instead of
		// printing NULL.
		if (prevalence != null)
			if (prevalence.indexOf(";") >= 0)
				value += ";PRV=\"" + prevalence + "\"";
			else
				value += ";PRV=" + prevalence;
		value += ";INH=" + quoteIfContains(inheritance, ";");
		
		if (severity > 0)
			value += ";SEV=" + severity;
		if (ageOfOnset > 0)
			value += ";AGE=" + ageOfOnset;
		
		value += ";GENE=" + gene;
		if (geneId > 0)
			value += ";GID=" + geneId;
		
		if (cDNA_reference != null)
			value += ";NUC=" + cDNA_reference;
		
		// Blank protein changes are skipped, so no empty HGVSP= key appears.
		if (hgvs_protein != null && hgvs_protein.trim().length() > 0)
			value += ";HGVSP=" + hgvs_protein;
		value += ";HGVSC=" + quoteIfContains(hgvs_cds, ";");
		
		value += ";CYT=" + cytoband;
		
		if (clinicalAnnotation != null)
			value += ";CLIN=" + quoteIfContains(clinicalAnnotation, ";");
		
		if (evidence > 0)
			value += ";EV=" + evidence;
		// RF, FLAG and EXCL are skipped when null, blank or the literal text "null".
		if (reference != null && reference.trim().length() > 0 && !reference.equalsIgnoreCase("null"))
			value += ";RF=" + quoteIfContains(reference, ";");
		
		if (flag != null && flag.trim().length() > 0 && !flag.equalsIgnoreCase("null"))
			value += ";FLAG=" + flag;
		
		if (exclusion != null && exclusion.trim().length() > 0 && !exclusion.equalsIgnoreCase("null"))
			value += ";EXCL=" + exclusion;
		
		return value;
	}
	
	
	/**
	 * Only include the data lines, not the header
	 */
	public String toVCFnoFormatAndSample()
	{
		String value = "";
		
		value += chr + "\t" + start + "\t";
		
		// ID column: all-digit values gain the rs prefix (12345 becomes rs12345), rs IDs are kept,
		// and anything else becomes ".".
		if (dbSNP == null || dbSNP.equalsIgnoreCase("null"))
			value += ".";
		else
        {
            if(dbSNP.matches("\\d+"))
            {
                value+= "rs"+dbSNP;
            }
            else if(dbSNP.toLowerCase().startsWith("rs"))
            {
                value+= dbSNP;
            }
            else
            {
                value+= ".";
            }
        }

		// Both <DEL> and DEL become the bare DEL symbol declared in the header; a null ref prints
		// "?".
		String myRef = ref;
		if(myRef != null)
		{
			if (myRef.toUpperCase().matches("<?DEL>?"))
				myRef = "DEL";
		}
		else
		{
			myRef = "?";
		}
		
		String myAlt = alt;
		if(myAlt != null)
		{
			if (myAlt.toUpperCase().matches("<?INS>?"))
				myAlt = "INS";
		}
		else
		{
			myAlt = "?";
		}
        
		value += "\t" + myRef + "\t" + myAlt;
		
		// EXCL is checked second, so it wins when both flag and exclusion are set.
		String filter = "PASS";
		if (flag != null && flag.trim().length() > 0 && !flag.equalsIgnoreCase("null"))
			filter = "FLAG";
		if (exclusion != null && exclusion.trim().length() > 0 && !exclusion.equalsIgnoreCase("null"))
			filter = "EXCL";
		// QUAL is always the fixed value 100.
		value += "\t" + 100 + "\t" + filter;
		
		value += "\t" + makeInfoField();		
		
		return value;
	}
	
	
	/**
	 * Writes the same first eight columns as toVCFnoFormatAndSample, then the FORMAT and SAMPLE
	 * columns, matching the ten-column header line.
	 */
	public String toVCF()
	{
		String value = "";
		
		value += chr + "\t" + start + "\t";

		if (dbSNP == null || dbSNP.equalsIgnoreCase("null"))
			value += ".";
		else
        {
            if(dbSNP.matches("\\d+"))
            {
                value+= "rs"+dbSNP;
            }
            else if(dbSNP.toLowerCase().startsWith("rs"))
            {
                value+= dbSNP;
            }
            else
            {
                value+= ".";
            }
        }
		
		String myRef = ref;
        if (myRef.toUpperCase().matches("<?DEL>?"))
			myRef = "DEL";
		String myAlt = alt;
		if (myAlt.toUpperCase().matches("<?INS>?"))
			myAlt = "INS";
		value += "\t" + myRef + "\t" + myAlt;

		String filter = "PASS";
		if (flag != null && flag.trim().length() > 0 && !flag.equalsIgnoreCase("null"))
			filter = "FLAG";
		if (exclusion != null && exclusion.trim().length() > 0 && !exclusion.equalsIgnoreCase("null"))
			filter = "EXCL";
		value += "\t" + 100 + "\t" + filter;		
		
		value += "\t" + makeInfoField();
		
		value += "\t" + makeFormatAndSample();
		
		return value;
	}
	
	
	public String makeFormatAndSample()
	{
		// The prefix test ignores case; a null inheritance or any other value, such as AR, gives
		// 1/1.
		if (inheritance != null && inheritance.toUpperCase().startsWith("AD"))
			return "GT\t0/1";
		return "GT\t1/1";
	}
	
	
	/**
	 * For example, gene ABC1, c.68_69del, p.?, chr 17, start 100, ref AG, alt A and dbSNP 123 give
	 * "ABC1 c.68_69del 17:100AG>A (rs123)".
	 */
	public String toGeneVariant()
	{
		String value = "";
		String myGene = gene;
		if (gene == null)
			myGene = "(unknown gene)";
		value = myGene;
		if (hgvs_cds != null && !hgvs_cds.equals("c.?"))
			value += " " + hgvs_cds;
		if (hgvs_protein != null && !hgvs_protein.equals("p.?"))
			value += " " + hgvs_protein;
		value += " " + chr + ":" + start + ref + ">" + alt;
		
		if (dbSNP != null)
		{
			if (dbSNP.matches("rs\\d+"))
				value += " (" + dbSNP + ")";
			else if (dbSNP.matches("\\d+"))
				value += " (rs" + dbSNP + ")";
		}
		
		return value;
	}
	
	
	/**
	 * For example, "a;b" becomes "\"a;b\"" when character is ";". A null value becomes the text
	 * NULL, so the key still appears.
	 */
	static String quoteIfContains(String s, String character)
	{
		if (s == null)
			return "NULL";
		if (s.indexOf(character) >= 0)
			return "\"" + s + "\"";
		return s;
	}
	
	
	/**
	 * Lines are joined with \n, and there is none after the final column line, so println supplies
	 * the last line break.
	 */
	public static String getVcfHeader()
	{
		String value = "";
		
		value += "##fileformat=VCFv4.1\n";
		
		value += "##INFO=<ID=AGE,Number=1,Type=Integer,Description=\"Age of onset: 1, 2, or 3\">\n";
		value += "##INFO=<ID=CLIN,Number=A,Type=String,Description=\"Clinical annotation\">\n";
		value += "##INFO=<ID=CYT,Number=A,Type=String,Description=\"Cytoband\">\n";
		value += "##INFO=<ID=DCAT,Number=A,Type=String,Description=\"Disease category\">\n";
		value += "##INFO=<ID=EXCL,Number=A,Type=String,Description=\"Flags entries to be excluded from further analyses, for any reason\">\n";
		value += "##INFO=<ID=EV,Number=1,Type=Integer,Description=\"Evidence: 0, 1, or 2\">\n";
		value += "##INFO=<ID=FLAG,Number=A,Type=String,Description=\"Flags incorrect or irrelevant variants: mild phenotype, likely polymorphism, etc. Should be excluded from further analyses.\">\n";
		value += "##INFO=<ID=GENE,Number=A,Type=String,Description=\"Gene symbol, gene affected by this variant\">\n";
		value += "##INFO=<ID=GID,Number=1,Type=Integer,Description=\"Entrez Gene ID\">\n";
		value += "##INFO=<ID=HGVSC,Number=A,Type=String,Description=\"CDS change, HGVS formatted\">\n";
		value += "##INFO=<ID=HGVSP,Number=A,Type=String,Description=\"Protein change, HGVS formatted\">\n";
		value += "##INFO=<ID=INH,Number=A,Type=String,Description=\"Inheritance: AR or AD\">\n";
		value += "##INFO=<ID=MCAT,Number=1,Type=Integer,Description=\"Mutation category: 1=SNV, 2=small indel, 3=large indel, 4=nucleotide repeat, 5=CNV\">\n";
		value += "##INFO=<ID=NUC,Number=A,Type=String,Description=\"cDNA reference\">\n";
		value += "##INFO=<ID=PHEN,Number=A,Type=String,Description=\"Phenotype\">\n";
		value += "##INFO=<ID=PNT,Number=1,Type=Integer,Description=\"Penetrance: 1, 2, or 3\">\n";
		value += "##INFO=<ID=PRV,Number=A,Type=String,Description=\"Prevalence\">\n";
		value += "##INFO=<ID=RF,Number=A,Type=String,Description=\"Literature reference, usually a PubMed ID\">\n";
		value += "##INFO=<ID=SEV,Number=1,Type=Integer,Description=\"Severity: 1, 2, or 3\">\n";
		value += "##REF=<ID=DEL,Description=\"Imprecise deletion,, or deletion of unknown or unspecified sequence\">\n";
		value += "##ALT=<ID=INS,Description=\"Imprecise insertion or insertion of unknown or unspecified sequence\">\n";
		value += "##FILTER=<ID=EXCL,Description=\"Flags entries to be excluded from further analysis, for any reason; details can be found in the INFO column for the EXCL key\">\n";
		value += "##FILTER=<ID=FLAG,Description=\"Flags incorrect or irrelevant variants: mild phenotype, likely polymorphism, etc. Details can be found in the INFO column for the FLAG key\">\n";
		value += "##FORMAT=<ID=GT,Number=1,Type=String,Description=\"Genotype, 0/1 for INH=AD, 1/1 otherwise\">\n";
		
		value += "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tSAMPLE";
		
		return value;
	}


	@Override
	public int compareTo(PanelEntry o) {
		// First, compare chromosome
		if (!chr.equalsIgnoreCase(o.chr))
		{
			// Ranks chromosomes: numeric names by value, then X=23, Y=24 and M/MT=25, so "2" sorts
			// before "10" and X sorts after 22. For example, "10" vs "X" returns 10-23 = -13. Any
			// other name gets -1.
			int chrVal = -1;
			int otherChrVal = -1;
			if (chr.matches("\\d+"))
				chrVal = Integer.parseInt(chr);
			else if (chr.toLowerCase().matches("(chr)?x"))
				chrVal = 23;
			else if (chr.toLowerCase().matches("(chr)?y"))
				chrVal = 24;
			else if (chr.toLowerCase().matches("(chr)?mt?"))
				chrVal = 25;
			
			if (o.chr.matches("\\d+"))
				otherChrVal = Integer.parseInt(o.chr);
			else if (o.chr.toLowerCase().matches("(chr)?x"))
				otherChrVal = 23;
			else if (o.chr.toLowerCase().matches("(chr)?y"))
				otherChrVal = 24;
			else if (o.chr.toLowerCase().matches("(chr)?mt?"))
				otherChrVal = 25;
			
			// Names that differ only by spelling but share a rank, such as "x" and "chrX", fall
			// through to the position checks.
			if (chrVal != otherChrVal)
				return chrVal - otherChrVal;
			// Two unranked names are compared alphabetically; both sort before every ranked
			// chromosome.
			if (chrVal == -1)
				return chr.compareToIgnoreCase(o.chr);
		}
		
		// Next, compare start positions
		if (start != o.start)
			return start - o.start;
		
		// Next, compare end positions
		if (end != o.end)
			return end - o.end;
		
		// next, compare alt allele
		if (alt != null && o.alt != null && !alt.equalsIgnoreCase(o.alt))
			return alt.toLowerCase().compareTo(o.alt.toLowerCase());
		
		// then compare phenotypes
		if (phenotype != null && o.phenotype != null && !phenotype.equalsIgnoreCase(o.phenotype))
			return phenotype.toLowerCase().compareTo(o.phenotype.toLowerCase());
		
		return 0;
	}
	
	
	@Override
	public boolean equals(Object o)
	{
		// Entries that compare as 0 are equal even if they differ in fields compareTo ignores,
		// such as gene or flag.
		if (!(o instanceof PanelEntry))
			return false;
		if (compareTo((PanelEntry)o) != 0)
			return false;
		return true;
	}
	
	
	@Override
	public int hashCode()
	{
		// only what compareTo always compares: it takes X and chrX as one chromosome and
		// skips the alt allele and phenotype where one entry has none
		int hash = 17;
		hash = 17 * hash + start;
		hash = 17 * hash + end;
		return hash;
	}
}
