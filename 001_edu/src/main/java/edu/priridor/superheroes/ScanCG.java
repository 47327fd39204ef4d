/*
 * Scans one or more cgatools TSV variant files against the superhero panel and prints the hits.
 * main collects input paths from direct arguments and -i list files, lets -p switch the panel, and
 * then loads the panel through the shared static state of ScanForSuperheroes. For every input file
 * and every panel entry, it rereads the TSV from the top, classifies the entry as snp, del or ins,
 * and walks that chromosome's rows until one starts past the entry's end. A row with identical
 * coordinates and reference allele is checked against genotype and inheritance, and a hit is
 * recorded with addCgaMatch before the summary is printed.
 */
package edu.priridor.superheroes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * The ScanCG class processes a cgaTools TSV style tabular input file and matches all the variants
 * against the panel.vcf file. For each co-ordinate-matching variant in the panel.vcf, check for variant
 * type matches. All matches are stored in the static data structure provided by ScanForSuperHeroes.
 */
public class ScanCG extends ScanForSuperheroes {


	/**
	 * usage: ScanTsv 
	 * @param args command line arguments
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {

		// The pattern accepts -h, --h, -help and --help in any case; with no arguments at all the
		// help is shown too, and the exit status is HELP's ordinal, 1.
		if (args.length == 0 || args[0].toLowerCase().matches("\\-\\-?h(elp)?")) {
			printHelp();
			System.exit(ErrorCodes.HELP.ordinal());
		}

		String line;
		
		List<String> allInputFiles = new LinkedList<String>();
		
		// Flags that take a value advance i with ++i, so their value is consumed here and not read
		// as an input file on the next pass.
		for(int i = 0; i < args.length; i++) {
			if (args[i].toLowerCase().matches("\\-\\-?i(nput)?")) {
				List<String> thisListOfFiles = readFilesFromList(args[++i]);			
				allInputFiles.addAll(thisListOfFiles);		
				
			} else if (args[i].toLowerCase().matches("\\-\\-?p(anel)?")) { // -p to set a different VCF panel file
				// This sets the shared field that readSuperHeroPanel reads below; loading waits
				// until all arguments are parsed, so -p may appear anywhere in the argument list.
				FILE_PANEL_VCF = args[++i];
				
			} else {
				File f = new File(args[i]);			
				if (f.exists() && f.canRead()) {
					allInputFiles.add(args[i]);
				} else {
					System.err.println("#ERROR accessing file: " + args[i]);
					System.err.println(ErrorCodes.FILENOTFOUND.ordinal());
				}
			}
		}
		
		
		readSuperHeroPanel();
		System.err.println("#INFO --- Loaded master panel with " + panel.entries.size() + " entries");
				
		for(String tsvFile: allInputFiles) {
			if (allInputFiles.size() > 1) {
				System.err.println("#INFO scanning " + tsvFile);
			}
			// Each panel entry opens its own reader, so the whole TSV is scanned once per entry;
			// the early breaks below end only the current pass.
			for(PanelEntry entry: panel.entries) {
				BufferedReader br = new BufferedReader(new FileReader(tsvFile));
				boolean match = false;
				boolean frameshift = false;
				String entryVariantType = "snp";
				// The entry's class comes from its alleles: DEL or <DEL> and INS or <INS> decide
				// first, otherwise length does, e.g. ref ACGT with alt A is del, ref A with alt
				// ACG is ins, and equal lengths stay snp.
				if (entry.alt.toUpperCase().matches("\\<?DEL\\>?")) {
					entryVariantType = "del";
				} else if (entry.alt.toUpperCase().matches("\\<?INS\\>?")) {
					entryVariantType = "ins";
				} else if (entry.ref.length() > entry.alt.length()) {
					if ((entry.ref.length() - entry.alt.length()) % 3 != 0) {
						frameshift = true;
					}
					entryVariantType = "del";
				} else if (entry.ref.length() < entry.alt.length()) {
					entryVariantType = "ins";
					if ((entry.alt.length() - entry.ref.length()) % 3 != 0) {
						frameshift = true;
					}
				}
					
				while ((line = br.readLine()) != null) {
					if (line.startsWith("#") || line.startsWith(">") || line.trim().length() == 0) continue;
					CgaEntry cg = CgaEntry.makeFromTsv(line);
					
					if (!cg.chr.equals(entry.chr)) {
						continue;
					} else {
						// Once a row on the entry's chromosome starts after the entry's end,
						// reading stops; this relies on the TSV being sorted by start within each
						// chromosome.
						if (cg.start > entry.end) {
							break;
						} else {
							// Only rows whose start and end both equal the entry's are checked;
							// merely overlapping rows are passed over.
							if ((cg.start == entry.start) && (cg.end == entry.end)) {
								if (sameAllele(cg.ref, entry.ref)) {
									System.out.println("#INFO potential match at " + cg.chr + ":" + cg.start + "-" + cg.end);
									// no variant called at this position: stop reading for this panel entry
									if (cg.combined_type.equals("hom ref") || cg.combined_type.startsWith("no-call")) {
										break;
									}
									if (entryVariantType.equals("snp") && cg.combined_type.endsWith("snp")) {
										// allele 2 may contain de novo snp, but we check alllele 1
										if (entry.inheritance.equals("AR")) {
											// Recessive entries need both copies, so only a hom
											// snp whose first allele is the panel alt counts.
											if (cg.combined_type.equals("hom snp") && cg.allele1Seq.equalsIgnoreCase(entry.alt)) {
												match = true;
											}
										} else if (entry.inheritance.equals("AD") || entry.inheritance.equals("AD;AR")) {
											// Dominant entries need one copy, so for het-alt,
											// het-ref and half genotypes either allele may carry
											// the panel alt.
											String genotype = cg.combined_type;
											if (genotype.equals("hom snp")) {
												if (cg.allele1Seq.equalsIgnoreCase(entry.alt)) {
													match = true;
												}
											} else if (genotype.equals("het-alt snp")) {
												if (cg.allele1Seq.equalsIgnoreCase(entry.alt) || (cg.allele2Seq.equalsIgnoreCase(entry.alt))) {
													match = true;
												}
											} else if (genotype.equals("het-ref snp")) {
												if (cg.allele1Seq.equalsIgnoreCase(entry.alt) || (cg.allele2Seq.equalsIgnoreCase(entry.alt))) {
													match = true;
												}
											} else if (genotype.equals("half snp")) { // X chromosome
												if (cg.allele1Seq.equalsIgnoreCase(entry.alt) || (cg.allele2Seq.equalsIgnoreCase(entry.alt))) {
													match = true;
												}
											}
										}
									} else if (!entryVariantType.equals("snp") && cg.combined_type.endsWith(entryVariantType)) { // del or ins
										if (cg.allele1Seq.equalsIgnoreCase(cg.ref)) {
											if ((cg.ref.length() - cg.allele1Seq.length()) % 3 != 0) {
												frameshift = true;
											}
										} else {
											if ((cg.ref.length() - cg.allele2Seq.length()) % 3 != 0) {
												frameshift = true;
											}
										}
										if (entry.inheritance.equals("AR")) {
											// The added ? makes sameAllele drop the panel alt's
											// first base, e.g. allele1Seq T against panel alt AT
											// compares T with T and matches.
											if (cg.combined_type.equals("hom " + entryVariantType) && sameAllele("?" + cg.allele1Seq, entry.alt)) {
												match = true;
											}
										} else if ((entry.inheritance.equals("AD") || entry.inheritance.equals("AD;AR"))
												&& (sameAllele("?" + cg.allele1Seq, entry.alt) || sameAllele("?" + cg.allele2Seq, entry.alt))) {
											match = true;
										}
									}
									if (match) {
										// The sample name is the file name without its directory
										// and everything from its first dot, e.g.
										// /data/GS01.var.tsv becomes GS01.
										addCgaMatch(entry,cg, tsvFile.replaceFirst("^.*\\/(.+?)$","$1").replaceFirst("^(.+?)\\..*$", "$1"), tsvFile);
										break;
									}
								}
							}
						}
					}
				}			
				br.close();
			}			
		}
		
		// matches counts panel entries with hits, not single hits; those are listed per entry
		// below.
		if (matches.size() == 0) {
			System.out.println("#INFO found no matches for any of the panel entries.");
		} else if (matches.size() == 1) {
			System.out.println("#Found matches for one panel entry.");
		} else {
			System.out.println("#INFO found matches for " + matches.size() + " panel entries.");
		}
		for(PanelEntry entry: matches.keySet()) {
			System.out.println("Matches for " + entry.phenotype + ", " + entry.gene + " " + entry.hgvs_protein + " " + entry.hgvs_cds + " are");
			for(Match occurrence: matches.get(entry)) {
				System.out.println(occurrence);	
			}
		}
	}
	
	/**
	 * Compares an allele of the TSV file with one of the panel. CgaEntry writes indels with a leading ?
	 * for the base before them, which the panel's VCF alleles hold as their first base.
	 */
	static boolean sameAllele(String cgAllele, String panelAllele) {
		// An empty panel allele falls through to the plain comparison, which a ?-prefixed allele
		// can never equal; case is ignored in both paths.
		if (cgAllele.startsWith("?") && panelAllele.length() > 0) {
			return cgAllele.substring(1).equalsIgnoreCase(panelAllele.substring(1));
		}
		return cgAllele.equalsIgnoreCase(panelAllele);
	}

	public static void printHelp() {
		System.out.println("ScanTsv " + version);
		System.out.println("Scans TSV files that were produced by cgatools for superhero candidates.");
		System.out.println("ScanTsv <tsv-file> | -i <list>");
		System.out.println("Parameters:");
		System.out.println("<tsv-file> -  TSV file, as produced by cgatools");
		System.out.println("-i <list>  -  reads the full paths and names of TSV files from this file;");
		System.out.println("              combinations of multiple -i <list> and <tsv-file> are supported");
		System.out.println("-p <vcf>   -  reads the panel from this VCF file; defaut: panel.vcf");
	}

	
	static final String version = "1.00";

	
}
