package edu.priridor.superheroes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * One parsed GFF line: location columns, the INFO key/value map, and VCF-style genotype and allele
 * counts derived from the INFO values.
 */
public class GffEntry {

	String original;
	String chr;
	int start;
	int end;
	String id;
	String ref;
	String alt;
	String info;
	Map<String, String> infos = new LinkedHashMap<String, String>();
	
	String genotype; // VCF genotype, e.g. 0/1, 1/0, 1/1, etc.
	int depth;
	int ac_ref;
	int ac_alt;
	String zygosity; // From GFF, probably hom/het
	
	/**
	 * Create and parse a GFF entry
	 * @param gffLine A single line from a GFF file
	 * @return GffEntry
	 */
	public static GffEntry makeFromGffLine(String gffLine) {
		// The line must have at least 9 tab-separated columns, and columns 3 and 4 must be
		// integers, or parsing throws; id comes from INFO, not column 1.
		GffEntry gff = new GffEntry();
		
		gff.original = gffLine;
		
		// 0 - chr
		// 1 - id
		// 2 - "sequence variant"
		// 3 - start
		// 4 - end
		// 5 - .
		// 6 - +/-
		// 7 - .
		// 8 - INFO
		String[] parts = gffLine.split("\t");
		
		gff.chr=parts[0];
		gff.start=Integer.parseInt(parts[3]);
		gff.end=Integer.parseInt(parts[4]);
		gff.info=parts[8];
		// INFO must be parsed first because zygosity, id, ref and alleles below are all read from
		// the map.
		gff.parseInfoField(gff.info);
		
		// Get the zygosity
		if (gff.infos.containsKey("mutType")) {
			// Hetero   31592      31592      REF=A;ALLELES=a/g606;SUPPORT=606/687;MUTTYPE=het
			// Homo     138137340  138137340  REF=A;ALLELES=g/g1202;SUPPORT=0/1202;MUTTYPE=hom
			// Triallele 229132	   229132	  REF=c;ALLELES=a/c/t;SUPPORT=132/79/153;MUTTYPE=-

			gff.zygosity=gff.infos.get("mutType");
		}
		
		if (gff.infos.containsKey("ID"))
			gff.id=gff.infos.get("ID");
		
		if (gff.infos.containsKey("ref"))
			gff.ref=gff.infos.get("ref");
		
		// ALLELES a/c/t will be translated into a different format:
		// REF - up until the first slash
		// ALT - separated by commas 
		
		if (  gff.infos.containsKey("alleles")
		    &&gff.infos.containsKey("support")
		    &&gff.zygosity!=null) {
			
			String alleles = gff.infos.get("alleles");
			// Only single-base, two-allele values such as "a/g" or "A|G" are handled; anything
			// else leaves genotype null, depth and counts 0 and alt null.
			if (alleles.matches("(?i)[ACGT][\\/\\|][ACGT]")) {
				// diallelic
				String sep = "/";
				
				// The genotype reuses the allele separator, so "a|g" produces e.g. "0|1" instead
				// of "0/1".
				if (!alleles.contains("/"))
					sep = alleles.substring(1,2);

				String[] allelesSplit = alleles.split("[\\/\\|]");
				String allele1 = allelesSplit[0];
				String allele2 = allelesSplit[1];
				
				// Get Support
				// SUPPORT=606/687;
				// Means that the first one is the reference's count, the last one is the other allele count
				
				String support = gff.infos.get("support");
				// Support must be exactly two non-negative integers; otherwise genotype and counts
				// stay unset.
				if (support.matches("\\d+\\/\\d+")) {
					String[] supportSplit = support.split("\\/");
					
					int supportRef = Integer.parseInt(supportSplit[0]);
					int supportAlt = Integer.parseInt(supportSplit[1]);
					
					// For diallelic markers, the depth and AC fields are pretty straightforward
					// Where the ref and alt alleles are not specifically given, they can be inferred.
					//
					// * alleles -- from ALLELES;
					// * supportRef -- first from SUPPORT
					// * supportAlt -- second from SUPPORT
					// 
					// Hom ref:
					// ref == alt (hom ref)					
					// ac_ref = supportRef
					// ac_alt = 0 
					// depth = supportRef
					// 
					// Normal (ref and alt == alt and ref)
					// either ref==allele1||ref==allele2
					// and the other alt == alt[1-2]
					// 
					// ac_ref = supportRef
					// ac_alt = supportAlt
					// depth = ac_ref + ac_alt
					//
					// Aberrant
					// allele1 == allele2
					// 
					// ac_alt = supportRef
					// ac_ref = 0
					// depth = ac_ref+ac_alt
					//
					// Multiallele
					// 
					// ac_alt = supportRef+supportAlt
					// ac_ref = 0
					// depth = ac_ref + ac_alt
					
					// Hom Ref
					if (allele1.equalsIgnoreCase(gff.ref)
						&&allele2.equalsIgnoreCase(gff.ref)) {
						gff.genotype = "0"+sep+"0";
						gff.depth=supportRef;
						gff.ac_ref=supportRef;
						gff.ac_alt=0;
						gff.alt=".";
					}
					else if (allele1.equalsIgnoreCase(gff.ref)
							&&!allele2.equalsIgnoreCase(gff.ref)) {
						
						// Example: ref a, alleles a/g, support 606/687, het gives depth 1293,
						// ac_ref 606, ac_alt 687, alt g, genotype 0/1.
						gff.depth=supportRef+supportAlt;
						gff.ac_ref=supportRef;
						gff.ac_alt=supportAlt;
						gff.alt=allele2;
						
						// For "hom", the larger count decides the genotype and a tie gives 0/0; a
						// zygosity other than hom or het leaves genotype null.
						if (gff.zygosity.equalsIgnoreCase("hom")) {
							if (gff.ac_ref>=gff.ac_alt) {
								gff.genotype = "0"+sep+"0";
							} else {
								gff.genotype = "1"+sep+"1";
							}
						} else {
							if (gff.zygosity.equalsIgnoreCase("het")) {
								gff.genotype = "0"+sep+"1";
							}
						}
					}
					else if (allele2.equalsIgnoreCase(gff.ref)
							&&!allele1.equalsIgnoreCase(gff.ref)) {
						
						gff.depth=supportRef+supportAlt;
						// The reference is the second allele here, so the two support counts are
						// swapped relative to the branch above.
						gff.ac_ref=supportAlt;
						gff.ac_alt=supportRef;
						gff.alt=allele1;

						if (gff.zygosity.equalsIgnoreCase("hom")) {
							if (gff.ac_ref>=gff.ac_alt) {
								gff.genotype = "0"+sep+"0";
							} else {
								gff.genotype = "1"+sep+"1";
							}
						} else {
							if (gff.zygosity.equalsIgnoreCase("het")) {
								// 1/0 keeps the allele order of ALLELES, with the alternate allele
								// listed first.
								gff.genotype = "1"+sep+"0";
							}
						}
					}
					else if (!allele1.equalsIgnoreCase(gff.ref)
							&&allele1.equalsIgnoreCase(allele2)) {
						// Aberrant hom, abnormal
						// e.g. ALLELES=cc/g0
						
						gff.genotype = "1"+sep+"1";

						// Only the first support number is used; the second is ignored.
						gff.depth = supportRef;
						gff.ac_ref = 0;
						gff.ac_alt = supportRef;
						gff.alt=allele1;

					}
					else if (!allele1.equalsIgnoreCase(gff.ref)
							&&!allele2.equalsIgnoreCase(gff.ref)
							&&!allele1.equalsIgnoreCase(allele2)){
						
						// Multiallele structure. As far as I know, this 
						// isn't represented in the GFF file.
						// e.g. ALLELES=g/c769;
						gff.depth=supportRef+supportAlt;
						// Neither allele is the reference, so alt lists both and genotype indexes
						// 1 and 2 refer to them in ALLELES order; all reads count as alternate.
						gff.ac_ref=0;
						gff.ac_alt=supportRef+supportAlt;
						gff.alt=allele1+","+allele2;
						
						if (gff.zygosity.equalsIgnoreCase("hom")) {
							// A tie in support goes to the first allele.
							if (supportRef>=supportAlt) {
								gff.genotype = "1"+sep+"1";
							} else {
								gff.genotype = "2"+sep+"2";
							}
						} else {
							if (gff.zygosity.equalsIgnoreCase("het")) {
								gff.genotype = "1"+sep+"2";
							}
						}						
					}
				}
			}
		}

		return gff;
	}
	
	/**
	 * INFO takes the form of key=value pairs separated by semicolons,
	 * optionally followed by whitespace. Quoted values keep any embedded
	 * separators; the surrounding quotation marks are removed.
	 * @param infoField INFO field from input GFF line
	 */
	public void parseInfoField(String infoField) {
		// Placeholder numbers start at 1 and map back to the quoted text, including its quotation
		// marks.
		Map<Integer, String> quotedFields = new LinkedHashMap<Integer, String>();
		
		// First we reduce the info field for processing into parts,
		// by replacing quoted things (with spaces) with %%%QUOTED_\d+%%% indicators
		// and a map containing the corresponding substitutions.
		int qI = 0;
		// Each pass replaces the leftmost complete quoted span, so semicolons or '=' inside quotes
		// survive the split; a lone unmatched quote does not match and ends the loop. Example:
		// a="x;y";b=1 becomes a=%%%QUOTED_1%%%;b=1.
		while (infoField.matches("^.*?(\".*?\").*$")) {
			qI++;
			String qS=infoField.replaceFirst("^.*?(\".*?\").*$", "$1");
			quotedFields.put(qI, qS);
			infoField=infoField.replaceFirst("(\".*?\")", "%%%QUOTED_"+qI+"%%%");
			
		}
		
		// Then we split by semicolon, with optional following whitespace.
		String[] infoParts = infoField.split("\\;\\s*");
		for (String infoPart : infoParts) {
			// Only the text between the first and second '=' becomes the value; anything after a
			// second unquoted '=' is dropped.
			String key = infoPart.split("=")[0];
			
			String value = "";
			// A key with no '=' or an empty value is stored as the flag value "true".
			try {
				value = infoPart.split("=")[1];
			} catch (java.lang.ArrayIndexOutOfBoundsException e) {
				value = "true";
			}
			if (value.length()==0) value="true";
			
			// Now we have to repopulate all the %%%QUOTED_\d+%%% indicators.
			while (value.indexOf("%%%QUOTED_")>=0) {
				qI = Integer.parseInt(value.replaceFirst("^.*?%%%QUOTED_(\\d+)%%%.*$", "$1"));
				String qS = quotedFields.get(qI);
				// quoteReplacement keeps any '$' or '\' in the quoted text literal.
				value = value.replaceFirst("%%%QUOTED_"+qI+"%%%", Matcher.quoteReplacement(qS));
			}	
			
			// Finally, remove quotation marks
			value = value.replaceFirst("^\"(.*)\"$","$1");
			// Keys are stored exactly as written, so lookups are case-sensitive; a repeated key
			// overwrites the earlier value but keeps its original position.
			infos.put(key, value);			
		}
		
	}

	public String toString() {
		return original;
	}
}
