package edu.priridor.superheroes;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A variant from the curated panel, the HGMD query or a panel VCF line. Sorted by chromosome,
 * start, end, alt and phenotype.
 */
public class PanelEntry implements Comparable<PanelEntry>
{
	// ****************************
	//		 INNER FIELDS
	// ****************************


	// coordinates
	String chr;
	/**
	 * Inclusive coordinates; the VCF loader fills start from POS.
	 */
	int start, end;
	String ref, alt;

	// field names
	String dbSNP;
	String gene;
	String hgvs_cds, hgvs_protein;
	String cytoband;

	// internal annotations
	String cDNA_reference; // link with the cDNA reference for this locus
	String mutationComment; // e.g., "this looks benign, actual mutation may be different" for PEX1 G843D
	int geneId = 0;

	// curated annotations
	int ageOfOnset;
	int severity;
	String diseaseCategory; // AR; AD-LoF; AD-Dom
	String phenotype; // Phenotype
	String prevalence;
	int penetrance;
	String inheritance;
	int evidence; // Evidence level (0, 1, or 2)
	int mutationCategory; // Mutation category (see lookup table) 
	// 1: SNV, 2: smallInDel, 3: bigInDel, 4: repeat, 5: CNV
	String clinicalAnnotation; // clinical annotation, e.g., OMIM
	String reference; // references, PubMed IDs, etc.
	String flag; // "over accepted penetrance", "semi-dominant", etc.
	String exclusion; // "Mendelian variant is annotated in this locus, but it is NOT associated with this phenotype" (e.g. ATP6V1B1 in Parkinsonian-pyramidal)

	// HGMD fields
	String hgmdTag;

	// ****************************
	//		  LOADER CODE
	// ****************************

	public static PanelEntry makeFromDbResult(ResultSet r) throws SQLException
	{
		PanelEntry e = new PanelEntry();
		e.chr = r.getString("chr");
		// Strips a "chr" prefix in any case, e.g. "chr7" gives "7" and "CHRX" gives "X".
		if (e.chr.toLowerCase().startsWith("chr"))
			e.chr = e.chr.substring(3); // strip "chr"
		// getInt returns 0 for SQL NULL, which makeInfoField later treats as absent for most
		// integer fields.
		e.start = r.getInt("chrom_start");
		e.end = r.getInt("chrom_end");
		e.ref = r.getString("wild");
		e.alt = r.getString("mutant");

		e.phenotype = r.getString("phenotype");
		e.ageOfOnset = r.getInt("age_of_onset");
		e.severity = r.getInt("severity");
		e.prevalence = r.getString("prevalence");
		e.penetrance = r.getInt("penetrance");
		// Inheritance and category columns must be non-null, since they are upper-cased without a
		// null check.
		e.inheritance = r.getString("inheritance").toUpperCase().trim();
		e.cytoband = r.getString("cyto");
		e.dbSNP = r.getString("dbSNP");
		e.gene = r.getString("gene");
		e.geneId = r.getInt("gene_id");
		e.hgvs_cds = r.getString("hgvs_dna"); // hgvs_dna
		e.hgvs_protein = r.getString("hgvs_protein"); // hgvs_protein
		e.cDNA_reference = r.getString("cDNA_reference");
		e.diseaseCategory = r.getString("category").toUpperCase();
		e.mutationCategory = r.getInt("mutation_category");
		e.clinicalAnnotation = r.getString("clinical_annot");
		e.reference = r.getString("reference");
		e.evidence = r.getInt("evidence");
		e.flag = r.getString("flag");
		e.exclusion = r.getString("exclusion");
		e.mutationComment = r.getString("mutation_comment");

		return e;
	}

	// for HGMD mutation/gene query results
	public static PanelEntry makeFromHgmdDbResult(ResultSet r) throws SQLException
	{
		PanelEntry e = new PanelEntry();

		// entries from this source are treated as autosomal recessive
		e.inheritance = "AR";

		e.gene = r.getString("gene");
		e.dbSNP = r.getString("dbsnp");
		e.chr = r.getString("chromosome");
		e.start = r.getInt("startCoord");
		e.end = r.getInt("endCoord");
		e.ref = r.getString("ref");
		e.alt = r.getString("alt");

		e.phenotype = r.getString("phenotype");
		e.cytoband = r.getString("chrom");
		e.geneId = r.getInt("gene_id");
		// Only the prefix is added; the stored value is taken as it is.
		e.hgvs_cds = "c." + r.getString("hgvs"); // hgvs field has no "c." prefix
		e.hgvs_protein = "p." + r.getString("descr"); // prepend "p." prefix
		e.diseaseCategory = r.getString("unique_category").toUpperCase();
		e.reference = r.getString("pmid"); // PubMed ID

		// strip "chr" prefix
		if (e.chr.toLowerCase().startsWith("chr"))
			e.chr = e.chr.substring(3);
		
		e.hgmdTag = r.getString("tag");
		
		return e;
	}

	public static PanelEntry makeFromVcf(String vcfStr)
	{
		PanelEntry e = new PanelEntry();
		VcfEntry v = VcfEntry.makeFromVcfLine(vcfStr);
		
		// coordinates
		e.chr = v.chr;
		e.start = v.pos;
		e.dbSNP = v.id;
		e.ref = v.ref;
		e.alt = v.alt;
		// End is inclusive: POS 100 with REF "ACG" gives end 102.
		e.end = e.start + e.ref.length() - 1;

		// INFO
		for (String k : v.infos.keySet())
		{
			// alphabetical order!
			if (k.equalsIgnoreCase("AGE"))
				e.ageOfOnset = Integer.parseInt(v.infos.get(k));
			
			else if (k.equalsIgnoreCase("CLIN"))
				e.clinicalAnnotation = v.infos.get(k);
			
			else if (k.equalsIgnoreCase("CYT"))
				e.cytoband = v.infos.get(k);
			
			else if (k.equalsIgnoreCase("DCAT"))
				e.diseaseCategory = v.infos.get(k);
			
			else if (k.equalsIgnoreCase("EV"))
				e.evidence = Integer.parseInt(v.infos.get(k));
			
			else if (k.equalsIgnoreCase("EXCL"))
				e.exclusion = v.infos.get(k);
			
			else if (k.equalsIgnoreCase("FLAG"))
				e.flag = v.infos.get(k);
		
			else if (k.equalsIgnoreCase("GENE"))
				e.gene = v.infos.get(k);

			else if (k.equalsIgnoreCase("GID"))
				e.geneId = Integer.parseInt(v.infos.get(k));
				
			else if (k.equalsIgnoreCase("HGVSC"))
				e.hgvs_cds = v.infos.get(k);

			else if (k.equalsIgnoreCase("HGVSP"))
				e.hgvs_protein = v.infos.get(k);

			else if (k.equalsIgnoreCase("INH"))
				e.inheritance = v.infos.get(k).trim();

			else if (k.equalsIgnoreCase("MCAT"))
				e.mutationCategory = Integer.parseInt(v.infos.get(k));

			else if (k.equalsIgnoreCase("NUC"))
				e.cDNA_reference = v.infos.get(k);

			else if (k.equalsIgnoreCase("PHEN"))
				e.phenotype = v.infos.get(k);

			else if (k.equalsIgnoreCase("PNT"))
				e.penetrance = Integer.parseInt(v.infos.get(k));
			
			else if (k.equalsIgnoreCase("PRV"))
				e.prevalence = v.infos.get(k);

			else if (k.equalsIgnoreCase("RF"))
				e.reference = v.infos.get(k);

			else if (k.equalsIgnoreCase("SEV"))
				e.severity = Integer.parseInt(v.infos.get(k));

			else if (k.equalsIgnoreCase("GID"))
				e.geneId = Integer.parseInt(v.infos.get(k));
		}
			
		return e;
	}

	public boolean isFrameshift()
	{
		int dif;
		if (ref.length() == alt.length())
			return false; // SNV
		if (ref.length() > alt.length())
			dif = ref.length() - alt.length(); // deletion
		else
			dif = alt.length() - ref.length(); // insertion
		// The length difference decides; e.g. ATG>A (2) is a frameshift, ATGC>A (3) is not.
		// Same-length changes, multi-base ones included, never count.
		return dif % 3 != 0;
	}

	public boolean isStopGained()
	{
		// HGVS values can be quite complex; e.g.,
		// p.Ser63Leufs*94, p.Gln1350Glufs*51

		if (hgvs_protein != null)
		{
			// Matches a letters-digits position, optional letters, then '*' or 'X': both p.Gln12*
			// and p.Ser63Leufs*94 count, as do values with text before "p." or a space-separated
			// tail.
			if (hgvs_protein.matches("^.*p\\.[A-Za-z]+\\d+[A-Za-z]*[\\*X][A-Za-z]*\\d*(\\s.*)?$"))
				return true;
		}
		return false;
	}

	public String makeInfoField()
	{
		// INFO fields written here:
		// AGE - age of onset
		// CLIN - clinical annotation (e.g. OMIM phenotype)
		// CYT - cytoband
		// DCAT - disease category
		// EV - evidence
		// EXCL - flags entries to be excluded
		// FLAG - flags troublesome variants
		// GENE - gene symbol
		// GID - Entrez Gene ID
		// HGVSC - CDS alteration (using HGVS nomenclature)
		// HGVSP - protein alteration (HGVS)
		// INH - inheritance
		// MCAT - mutation category: SNV(1), smallInDel(2), bigInDel(3), repeat(4), CNV(5)
		// NUC - cDNA reference
		// PHEN - phenotype
		// PNT - penetrance
		// PRV - prevalence
		// RF - reference(s), PubMed ID, etc.
		// SEV - severity

		String s = "";

		// order of fields:
		// gene variant disease ...
		s += "PHEN=" + quoteIfContains(phenotype, ";");
		// Values holding ';' are quoted because ';' separates INFO entries; a null value goes
		// through quoteIfContains and comes out as "NULL".
		s += ";DCAT=" + quoteIfContains(diseaseCategory, ";");
		// Integer fields of 0 or less are left out, so they read back as 0; PNT alone is always
		// written.
		if (mutationCategory > 0)
			s += ";MCAT=" + mutationCategory;
		s += ";PNT=" + penetrance;
		if (prevalence != null && prevalence.indexOf(";") >= 0)
			s += ";PRV=\"" + prevalence + "\"";
		else if (prevalence != null)
			s += ";PRV=" + prevalence;
		s += ";INH=" + quoteIfContains(inheritance, ";");
		if (severity > 0)
			s += ";SEV=" + severity;
		if (ageOfOnset > 0)
			s += ";AGE=" + ageOfOnset;

		s += ";GENE=" + gene;
		if (geneId > 0)
			s += ";GID=" + geneId;
		if (cDNA_reference != null)
			s += ";NUC=" + cDNA_reference;

		if (hgvs_protein != null && hgvs_protein.trim().length() > 0)
			s += ";HGVSP=" + hgvs_protein;
		s += ";HGVSC=" + quoteIfContains(hgvs_cds, ";");

		s += ";CYT=" + cytoband;
		if (clinicalAnnotation != null)
			s += ";CLIN=" + quoteIfContains(clinicalAnnotation, ";");
		if (evidence > 0)
			s += ";EV=" + evidence;
		// Blank values and the text "null" in any case are treated as absent.
		if (reference != null && reference.trim().length() > 0
				&& !reference.equalsIgnoreCase("null"))
			s += ";RF=" + quoteIfContains(reference, ";");
		if (flag != null && flag.trim().length() > 0
				&& !flag.equalsIgnoreCase("null"))
			s += ";FLAG=" + flag;
		if (exclusion != null && exclusion.trim().length() > 0
				&& !exclusion.equalsIgnoreCase("null"))
			// EXCL is for exclusion purposes: don't consider this variant if it's listed
			// (e.g. ATP6V1B1 and Parkinsonian-pyramidal syndrome)
			s += ";EXCL=" + exclusion;

		return s;
	}

	public String toVCF()
	{
		String s = chr + "\t" + start + "\t";
		// ID
		if (dbSNP != null && !dbSNP.equalsIgnoreCase("null"))
		{
			// A bare number like "12345" becomes "rs12345"; IDs neither numeric nor starting with
			// "rs" are written as ".".
			if (dbSNP.matches("\\d+")) // never starts with rs
				s += "rs" + dbSNP;
			else if (dbSNP.toLowerCase().startsWith("rs"))
				s += dbSNP;
			else
				s += ".";
		}
		else
			s += ".";

		// Exchange symbolic REF/ALT with proper values
		String ref = this.ref;
		// Symbolic alleles with or without angle brackets become bare DEL or INS, the IDs declared
		// in getVcfHeader.
		if (ref == null)
			ref = "?";
		else if (ref.toUpperCase().matches("<?DEL>?"))
			ref = "DEL";

		String alt = this.alt;
		if (alt == null)
			alt = "?";
		else if (alt.toUpperCase().matches("<?INS>?"))
			alt = "INS";

		// ref, alt
		s += ("\t" + ref + "\t" + alt);

		// qual, filter
		String f = "PASS";
		if (flag != null && flag.trim().length() > 0
				&& !flag.equalsIgnoreCase("null"))
			f = "FLAG";
		// Checked after FLAG, so EXCL wins when both are set.
		if (exclusion != null && exclusion.trim().length() > 0
				&& !exclusion.equalsIgnoreCase("null"))
			f = "EXCL";
		// QUAL is always 100.
		s += "\t" + "100\t" + f;

		// info
		s += ("\t" + makeInfoField());

		// sample
		s += ("\t" + makeFormatAndSample());
		return s;
	}

	public String makeFormatAndSample() {
		// Only inheritance starting with "AD" is written heterozygous; null falls through to 1/1,
		// matching the GT line in getVcfHeader.
		if (inheritance != null && inheritance.toUpperCase().startsWith("AD"))
		{	
			return "GT\t0/1";
		}
		else // AR, XL, or anything else encoded
		{
			return "GT\t1/1";
		}
	}

	/**
	 * Example: "GENE c.1A>G p.Met1? 1:100A>G (rs123)"; "c.?" and "p.?" are left out, and an ID is
	 * added only when it is numeric or "rs" plus digits.
	 */
	public String toGeneVariant()
	{
		String s = "";
		String g = gene;
		if (gene == null)
			g = "(unknown gene)";
		// "c.?" unknown variants shouldn't be printed out
		if (hgvs_cds != null && !hgvs_cds.equals("c.?"))
			g += (" " + hgvs_cds);
		if (hgvs_protein != null && !hgvs_protein.equals("p.?"))
			g += (" " + hgvs_protein);

		s = g + " " + chr + ":" + start + ref + ">" + alt;
		if (dbSNP != null)
		{
			if (dbSNP.matches("rs\\d+"))
				s += (" (" + dbSNP + ")");
			else if (dbSNP.matches("\\d+"))
				s += (" (rs" + dbSNP + ")");
		}
		return s;
	}

	/**
	 * Wraps s in double quotes when it holds ch; null becomes the text "NULL".
	 */
	static String quoteIfContains(String s, String ch)
	{
		if (s == null)
			return "NULL";
		if (s.indexOf(ch) >= 0)
			return "\"" + s + "\"";
		return s;
	}

	/**
	 * Every key written by makeInfoField and both FILTER values used by toVCF need a line here.
	 * The column line ends without a newline and names one sample column, matching
	 * makeFormatAndSample.
	 */
	public static String getVcfHeader()
	{
		String s = "";
		s += "##fileformat=VCFv4.1\n";
		s += ("##INFO=<ID=AGE,Number=1,Type=Integer,Description=\"Age of onset: 1, 2, or 3\">\n");
		s += ("##INFO=<ID=CLIN,Number=A,Type=String,Description=\"Clinical annotation\">\n");
		s += ("##INFO=<ID=CYT,Number=A,Type=String,Description=\"Cytoband\">\n");
		s += ("##INFO=<ID=DCAT,Number=A,Type=String,Description=\"Disease category\">\n");
		s += ("##INFO=<ID=EXCL,Number=A,Type=String,Description=\"Flags entries to be excluded from further analyses, for any reason\">\n");
		s += ("##INFO=<ID=EV,Number=1,Type=Integer,Description=\"Evidence: 0, 1, or 2\">\n");
		s += ("##INFO=<ID=FLAG,Number=A,Type=String,Description=\"Flags incorrect or irrelevant variants: mild phenotype, likely polymorphism, etc. Should be excluded from further analyses.\">\n");
		s += ("##INFO=<ID=GENE,Number=A,Type=String,Description=\"Gene symbol, gene affected by this variant\">\n");
		s += ("##INFO=<ID=GID,Number=1,Type=Integer,Description=\"Entrez Gene ID\">\n");
		s += ("##INFO=<ID=HGVSC,Number=A,Type=String,Description=\"CDS change, HGVS formatted\">\n");
		s += ("##INFO=<ID=HGVSP,Number=A,Type=String,Description=\"Protein change, HGVS formatted\">\n");
		s += ("##INFO=<ID=INH,Number=A,Type=String,Description=\"Inheritance: AR or AD\">\n");
		s += ("##INFO=<ID=MCAT,Number=1,Type=Integer,Description=\"Mutation category: 1=SNV, 2=small indel, 3=large indel, 4=nucleotide repeat, 5=CNV\">\n");
		s += ("##INFO=<ID=NUC,Number=A,Type=String,Description=\"cDNA reference\">\n");
		s += ("##INFO=<ID=PHEN,Number=A,Type=String,Description=\"Phenotype\">\n");
		s += ("##INFO=<ID=PNT,Number=1,Type=Integer,Description=\"Penetrance: 1, 2, or 3\">\n");
		s += ("##INFO=<ID=PRV,Number=A,Type=String,Description=\"Prevalence\">\n");
		s += ("##INFO=<ID=RF,Number=A,Type=String,Description=\"Literature reference, usually a PubMed ID\">\n");
		s += ("##INFO=<ID=SEV,Number=1,Type=Integer,Description=\"Severity: 1, 2, or 3\">\n");
		s += ("##REF=<ID=DEL,Description=\"Imprecise deletion,, or deletion of unknown or unspecified sequence\">\n");
		s += ("##ALT=<ID=INS,Description=\"Imprecise insertion or insertion of unknown or unspecified sequence\">\n");
		s += ("##FILTER=<ID=EXCL,Description=\"Flags entries to be excluded from further analysis, for any reason; details can be found in the INFO column for the EXCL key\">\n");
		s += ("##FILTER=<ID=FLAG,Description=\"Flags incorrect or irrelevant variants: mild phenotype, likely polymorphism, etc. Details can be found in the INFO column for the FLAG key\">\n");
		s += ("##FORMAT=<ID=GT,Number=1,Type=String,Description=\"Genotype, 0/1 for INH=AD, 1/1 otherwise\">\n");
		s += "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tSAMPLE";
		return s;
	}

	// ****************************
	//		  STANDARD CODE
	// ****************************

	@Override
	public int compareTo(PanelEntry o)
	{
		// Chromosome names map to ranks so that numeric names sort numerically, then X=23, Y=24
		// and M or MT=25; "X" and "chrX" share a rank and fall through to the position checks.
		// Names matching none of these get -1, so they sort before chromosome 1 and among
		// themselves by name, ignoring case.
		if (!chr.equalsIgnoreCase(o.chr))
		{
			// map chromosome names to numbers (X=23, Y=24, MT=25, unknown=-1)
			int iLeft = -1, iRight = -1;

			if (chr.matches("\\d+"))
				iLeft = Integer.parseInt(chr);
			else if (chr.toLowerCase().matches("(chr)?x"))
				iLeft = 23;
			else if (chr.toLowerCase().matches("(chr)?y"))
				iLeft = 24;
			else if (chr.toLowerCase().matches("(chr)?mt?"))
				iLeft = 25;

			if (o.chr.matches("\\d+"))
				iRight = Integer.parseInt(o.chr);
			else if (o.chr.toLowerCase().matches("(chr)?x"))
				iRight = 23;
			else if (o.chr.toLowerCase().matches("(chr)?y"))
				iRight = 24;
			else if (o.chr.toLowerCase().matches("(chr)?mt?"))
				iRight = 25;

			if (iLeft != iRight)
				return iLeft - iRight;
			if (iLeft == -1)
				return chr.compareToIgnoreCase(o.chr);
		}

		if (this.start != o.start)
			return this.start - o.start;
		if (this.end != o.end)
			return this.end - o.end;

		// Alt alleles and then phenotypes are compared only when both entries have one, so an
		// entry missing either ties with any entry at the same coordinates.
		if (this.alt != null && o.alt != null && !this.alt.equalsIgnoreCase(o.alt))
			return this.alt.toLowerCase().compareTo(o.alt.toLowerCase());

		// same position, two different diseases?
		if (this.phenotype != null && o.phenotype != null)
			if (!this.phenotype.equalsIgnoreCase(o.phenotype))
				return this.phenotype.toLowerCase().compareTo(o.phenotype.toLowerCase());

		return 0;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof PanelEntry))
			return false;

		PanelEntry o = (PanelEntry)other;
		// Equality is exactly compareTo returning 0, so entries differing only in fields compareTo
		// skips, such as gene or evidence, count as equal.
		if (this.compareTo(o) != 0)
			return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		// only what compareTo always compares: it takes X and chrX as one chromosome and
		// skips the alt allele and phenotype where one entry has none
		int k = 17;
		int h = 17;
		// Example: start=100 and end=100 give (17*17+100)*17+100 = 6713.
		h = h * k + this.start;
		h = h * k + this.end;

		return h;
	}
}
