/*
 * Scans VCF files for frameshift or stop-gained variants that are homozygous for the first
 * alternate allele in the genes of a panel, and records each carrier sample as a match. main first
 * parses the arguments into static settings used unqualified from the superclass chain. It then
 * builds the panel from a bundled resource, a custom gene list read through readPanel, or the
 * default panel. For each readable VCF it queries a padded window around every gene once, checks
 * one of three annotation styles, and hands hits to addVcfMatch. After all files it prints the
 * matches grouped by panel entry, gathers them into allMatches and optionally writes them out as
 * VCF.
 */
package edu.priridor.superheroes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ScanVcfForEarlyTermination extends ScanForSuperheroes {
	static final String version = "1.06";
	
	/**
	 * Reads one gene per line that is neither a comment nor blank, parses it with
	 * DiseaseGene.makeFromTsv and copies its fields into a PanelEntry. Entries with no chromosome
	 * or a negative start or end are skipped with a warning. An IOException stops the loop, but
	 * the entries added so far are still returned. The reader is not closed here; both callers in
	 * main close it.
	 */
	public static SuperheroPanel readPanel (BufferedReader reader) {
		SuperheroPanel panel = new SuperheroPanel();
		
		try {
			String line = "";
			// Counts every physical line, including skipped comments and blanks, so the line
			// number in a warning matches the position in the file.
			int lineno = 0;
			while((line = reader.readLine()) != null) {
				++lineno;
				if(line.startsWith("#") || line.trim().length()<=0) {
					/* ignore comment and blank lines */
					continue;
				}
				DiseaseGene g = DiseaseGene.makeFromTsv(line);
				if(g.chr==null || g.chrom_start<0 || g.chrom_end<0) {
					System.out.println("#WARN skipping incomplete gene entry " + g.gene + " (line " + lineno + " of " + FILE_GENE_LIST + ")");
					continue;
				}
				PanelEntry e = new PanelEntry();
				e.gene = g.gene;
				e.chr = g.chr;
				e.cytoband = g.cyto;
				e.start = g.chrom_start;
				e.end = g.chrom_end;
				e.phenotype = g.phenotype;
				e.diseaseCategory = g.disease_category;
				e.prevalence = g.prevalence;
				e.penetrance = g.penetrance;
				e.inheritance = g.inheritance;
				e.severity = g.severity;
				e.ageOfOnset = g.age_of_onset;
				e.geneId = g.gene_id;
				panel.add(e);
			}
			
		} catch (IOException e2) {
			e2.printStackTrace();
		};
		
		return panel;
	}
	
	public static void main (String[] args) {
		// Help is shown for no arguments or a first argument of -h, --h, -help or --help in any
		// case, and the program exits with the HELP ordinal.
		if(args.length==0 || args[0].toLowerCase().matches("\\-\\-?h(elp)?")) {
			printHelp();
			System.exit(ErrorCodes.HELP.ordinal());
		}
		
		
		final List<String> allVcfFiles = new LinkedList<String>();
		
		for(int i=0; i<args.length; ++i) {
			if(args[i].toLowerCase().matches("\\-\\-?i(nput)?")) {
				// Value-taking options read args[++i], so the value is consumed here and never
				// reaches the file-path branch.
				allVcfFiles.addAll(readFilesFromList(args[++i]));
			}
			else if(args[i].toLowerCase().matches("\\-\\-?(tbi|skip\\-?no\\-?tbi)")) {
				skip_no_tbi = true;
			}
			else if(args[i].toLowerCase().matches("\\-\\-?chro?m?o?s?o?m?e?s?")) {
				// Keeps the flag's own spelling minus leading dashes, e.g. "--Chr" gives "Chr";
				// lower-casing is used only for matching, so the prefix stays case-sensitive.
				prefix_chr = args[i].replaceFirst("\\-+", "");
			}
			else if(args[i].toLowerCase().matches("\\-\\-?(o|out|output|outfile|vcfout)")) {
				FILE_VCF_OUT = args[++i];
				if(new File(FILE_VCF_OUT).exists()) {
					System.err.print("Output file " + FILE_VCF_OUT + " exists. Overwrite [y/N]? ");
					try {
						final String value = new BufferedReader(new InputStreamReader(System.in))
							.readLine().toLowerCase();
						// Only y, yes, true or 1 keeps the existing file. Any other answer ends
						// the run with status 0. So does end of input, because readLine then
						// returns null and toLowerCase throws.
						if(value.matches("(y|yes|true|1)")) {
							if(verbosity>1) System.err.println("#WARN overwriting file " + FILE_VCF_OUT);
						}
						else {
							System.err.println("Aborted.");
							System.exit(0);
						}
					} catch(Exception e) {
						System.exit(0);
					}
				}
			}
			else if(args[i].toLowerCase().matches("\\-\\-?(v|verbosity|v+)")) {
				// A numeric next argument sets verbosity outright, e.g. "-v 2" gives 2. Otherwise
				// i is stepped back so that argument is parsed as an option of its own.
				if(i<(args.length-1)) {
					String verb = args[++i];
					if(verb.matches("\\d+")) {
						verbosity = Integer.parseInt(verb);
						continue;
					}
					--i;
				}
				// Repeated v letters add their count, e.g. "-vvv" adds 3, while "-v" or
				// "--verbosity" adds 1.
				if(args[i].toLowerCase().matches("\\-\\-?vv+")) {
					verbosity += args[i].replaceAll("^\\-+", "").length();
				}
				else {
					++verbosity;
				}
			}
			else if(args[i].toLowerCase().matches("\\-\\-?(d|dir|folder|directory)")) {
				final String dirPath = args[++i];
				File dir = new File(dirPath);
				if(dir.exists() && dir.canRead()) {
					if(dir.isDirectory()) {
						// Only the top level of the folder is listed. Names ending in .vcf or
						// .vcf.gz, in any case, are joined to the given path with "/".
						for(String fileName : dir.list()) {
							if(fileName.toLowerCase().endsWith(".vcf") || fileName.toLowerCase().endsWith(".vcf.gz")) {
								allVcfFiles.add(dirPath + "/" + fileName);
							}
						}
					}
					else {
						System.err.println("#ERROR " + dirPath + " does not seem to be a directory.");
						System.exit(ErrorCodes.NOSUCHFOLDER.ordinal());
					}
				}
				else {
					System.err.println("#ERROR accessing input directory: " + dirPath );
					System.exit(ErrorCodes.NOSUCHFOLDER.ordinal());
				}
			}
			else if(args[i].toLowerCase().matches("\\-\\-?p(anel)?")) {
				FILE_PANEL_VCF = args[++i];
			}
			else if(args[i].toLowerCase().matches("\\-\\-?g(enes?)?\\-?(list)?")) {
				FILE_GENE_LIST = args[++i];
			}
			else {
				// Any other argument is taken as a VCF path. An unreadable one prints an error
				// code to stderr but does not stop the run.
				File f = new File(args[i]);
				if(f.exists() && f.canRead()) {
					allVcfFiles.add(args[i]);
				}
				else {
					System.err.println("#ERROR accessing file: " + args[i]);
					System.err.println(ErrorCodes.FILENOTFOUND.ordinal());
				}
			}
		}
		
		if(FILE_GENE_LIST.startsWith("#")) { // accept a hash (#partialFileName) for a bundled file
			try {
				// A "#name" gene list is loaded from the classpath resource "/name". If it is
				// absent, the null stream makes the InputStreamReader constructor throw
				// NullPointerException, which ends the run with NOPANEL.
				InputStream in = SuperheroPanel.class.getResourceAsStream("/" + FILE_GENE_LIST.substring(1));
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				panel = readPanel(reader);
				reader.close();
			}
			catch (NullPointerException e) {
				/* didn't find */
				System.err.println("#ERROR accessing master gene list " + FILE_GENE_LIST);
				System.exit(ErrorCodes.NOPANEL.ordinal());
			} catch (IOException e) {
				System.err.println("#ERROR accessing master gene list " + FILE_GENE_LIST);
				e.printStackTrace();
			}
		}
		else {
			if(!(new File(FILE_GENE_LIST).exists())) {
				System.out.println("#WARN no gene list found; using default panel.");
				// A path that does not exist falls back to readSuperHeroPanel, and the count
				// printed next reads the shared panel field.
				readSuperHeroPanel();
				System.out.println("#INFO found " + panel.size() + " genes in the panel VCF.");
			}
			else { // process custom gene file
				// The panel is reset before reading, so an IOException leaves it with only the
				// entries read so far, possibly none.
				panel = new SuperheroPanel();
				try {
					BufferedReader reader = new BufferedReader(new FileReader(FILE_GENE_LIST));
					panel = readPanel(reader);
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("#INFO found " + panel.size() + " genes to search for.");
			}
		}
		
		boolean vcfTipShown = false;
		
		for(String vcfFile : allVcfFiles) {
			if(allVcfFiles.size()>1) System.err.println("#INFO scanning " + vcfFile);
			
			// File.length is also 0 for a path that does not exist, so such entries are skipped
			// here as well.
			if((new File(vcfFile)).length()==0) {
				System.err.println("#ERROR file size of " + vcfFile + " is zero. Skipping.");
				continue;
			}
			
			if(vcfFile.toLowerCase().endsWith(".vcf")) {
				if(vcfTipShown==false) {
					System.err.println("#INFO We strongly recommended to bgzip large VCF files and add a Tabix index. This will improve random access time drastically. Commands are: bgzip <file.vcf> ; tabix -p vcf <file.vcf.gz>");
					vcfTipShown=true;
				}
			}
			else if(vcfFile.toLowerCase().endsWith(".vcf.gz")) {
				/* accepted as is */
			}
			else {
				System.err.println("#ERROR file in unrecognized format: " + vcfFile + ". Check file extensions: .vcf, .vcf.gz, or .vcf.gz.tbi? Skipping.");
				continue;
			}
			
			// Created anew for each VCF, so each gene is queried once per file. When several panel
			// entries share a gene, only the first one gets the matches.
			final Set<String> seenGenes = new LinkedHashSet<String>();

			final VcfReader myReader = new VcfReader(vcfFile);
			if(!myReader.canRead()) continue;
			
			for(PanelEntry entry : panel.entries) {
				/* only process each gene ONCE! */
				if(seenGenes.contains(entry.gene)) continue;
				seenGenes.add(entry.gene);
				
				// The window is the gene plus 50000 on each side. If the start is clamped, the end
				// gets another 50000, e.g. gene 20000..30000 gives 1..130000.
				int start = entry.start-50000; if(start<1) start = 1;
				int end = entry.end+50000; if(start<=1) end+=50000;
				List<VcfEntry> vcfEntries = myReader.getVariantsForRegion(entry.chr, start, end);
				if(prefix_chr.length()>0) {
					// The prefixed chromosome, e.g. "chr" + "20", is queried with the unpadded
					// gene bounds, and its records are appended to the same list.
					vcfEntries.addAll(myReader.getVariantsForRegion(prefix_chr + entry.chr, entry.start, entry.end));
				}
				
				for(VcfEntry vcfEntry : vcfEntries) {
					// Only the first annotation style present is used: SnpEff objects, then FG/GL
					// info keys, then CSQ.
					if(vcfEntry.hasSnpEff()) {
						for(SnpEff snpEff : vcfEntry.getSnpEffs()) {
							// Each matching annotation is handled on its own, so one record can be
							// printed and matched once per qualifying annotation.
							if(snpEff.gene.equalsIgnoreCase(entry.gene) && (snpEff.isFrameShift() || snpEff.isStopGained())) {
								/* now check list of samples */
								Set<String> affectedSamples = new LinkedHashSet<String>();
								for(String sample : vcfEntry.sampleNameToKeyValuePairs.keySet()) {
									String gt = vcfEntry.sampleNameToKeyValuePairs.get(sample).get("GT");
									// Only "1/1" or "1|1" counts. Heterozygous calls, missing
									// genotypes and other alleles such as "2/2" are ignored.
									if(gt!=null && gt.matches("1[\\|\\/]1")) {
										affectedSamples.add(sample);
									}
								}
								if(affectedSamples.size()>0) {
									System.out.println("#INFO found frameshift/stop-gained in gene " + snpEff.gene + " at " + vcfEntry.chr + ":" + vcfEntry.pos + "" + vcfEntry.ref + ">" + vcfEntry.alt + " - " + snpEff.aa_change + " (" + snpEff.protein_length + "aa)");
									// Emits a VCF-style line whose INFO is the panel entry's info
									// field followed by the record's own INFO.
									System.out.println(vcfEntry.chr + "\t" + vcfEntry.pos + "\t" + vcfEntry.id + "\t" + vcfEntry.ref + "\t" + vcfEntry.alt + "\t" + vcfEntry.qual + "\t" + vcfEntry.filter + "\t" + entry.makeInfoField() + ";" + vcfEntry.info + "\t" + entry.makeFormatAndSample());
									
									for(String sample : affectedSamples) {
										// One match is added per affected sample, tagged with the
										// file it came from.
										addVcfMatch(entry, vcfEntry, sample, myReader.vcfFileName);
									}
								}
							}
						}
					}
					else if(vcfEntry.infos.containsKey("FG") && vcfEntry.infos.containsKey("GL")) {
						/* annotated with SnpSift/SnpEff */
						// #CHROM  POS     ID        REF     ALT     QUAL       FILTER  INFO
						///20      885479  rs6044730 A       G       171.73     PASS    OMIM=Bardet-Biedl_syndrome_2_[601351];...;ExAC=G,0.436;ExAC2=G,0.5828;ExAC3=./a;ExAC_r1_nonTCGA=G,0.5281;...;GL=BBS2;...;FG=missense_variant;...
						String g = vcfEntry.infos.get("GL");
						// GL holds the gene symbol and FG the functional class, as in the example
						// record above.
						String fg = vcfEntry.infos.get("FG");
						
						// The consequence test matches anywhere in the lower-cased text, e.g.
						// "frameshift_variant", "nonsense" or "stop_gained". If GL is null,
						// equalsIgnoreCase is simply false.
						if(entry.gene.equalsIgnoreCase(g) && fg.toLowerCase().matches(".*(frame[\\-\\_]?shift|non[\\-\\_]?sense|stop[\\-\\_]?gain).*")) {
							/* now check list of samples */
							Set<String> affectedSamples = new LinkedHashSet<String>();
							for(String sample : vcfEntry.sampleNameToKeyValuePairs.keySet()) {
								//#OCIT GT:AA:GL:OG  1/1:A/G:BBS2:ENST00000422567-1:ENST00000331408-2
								//#OCIT .A:.G:.GL:.OG:.FG:.AN:.AA:.
								String gt = vcfEntry.sampleNameToKeyValuePairs.get(sample).get("GT");
								if(gt!=null && gt.matches("1[\\|\\/]1")) {
									affectedSamples.add(sample);
								}
							}
							if(affectedSamples.size()>0) {
								System.out.println("#INFO found frameshift/stop-gained in gene " + g + " at " + vcfEntry.chr + ":" + vcfEntry.pos + "" + vcfEntry.ref + ">" + vcfEntry.alt + " - " + fg);
								
								System.out.println(vcfEntry.chr + "\t" + vcfEntry.pos + "\t" + vcfEntry.id + "\t" + vcfEntry.ref + "\t" + vcfEntry.alt + "\t" + vcfEntry.qual + "\t" + vcfEntry.filter + "\t" + entry.makeInfoField() + ";" + vcfEntry.info + "\t" + entry.makeFormatAndSample());
								
								for(String sample : affectedSamples) {
									addVcfMatch(entry, vcfEntry, sample, myReader.vcfFileName);
								}
							}
						}
					}
					else if(vcfEntry.infos.containsKey("CSQ")) {
						/* fall back to Ensembl VEP annotations */
						String[] allCsqs = vcfEntry.infos.get("CSQ").split("\\+"); 
						for(String csq : allCsqs) {
							String[] keyVals = csq.split("\\:");
							// Only entries whose first field starts with ENST are examined.
							if(keyVals[0].startsWith("ENST")) {
								String g = keyVals[1]; // SYMBOL
								String fg = keyVals[2]; // Consequence
								if(entry.gene.equalsIgnoreCase(g) && fg.toLowerCase().matches(".*(frame[\\-\\_]?shift|non[\\-\\_]?sense|stop[\\-\\_]?gain).*")) {
									/* now check list of samples */
									Set<String> affectedSamples = new LinkedHashSet<String>();
									for(String sample : vcfEntry.sampleNameToKeyValuePairs.keySet()) {
										//#OCIT GT:AA:GL:OG  1/1:A/G:BBS2:ENST00000422567-1:ENST00000331408-2
										//#OCIT .A:.G:.GL:.OG:.FG:.AN:.AA:.
										String gt = vcfEntry.sampleNameToKeyValuePairs.get(sample).get("GT");
										if(gt!=null && gt.matches("1[\\|\\/]1")) {
											affectedSamples.add(sample);
										}
									}
									if(affectedSamples.size()>0) {
										System.out.println("#INFO found frameshift/stop-gained in gene " + g + " at " + vcfEntry.chr + ":" + vcfEntry.pos + "" + vcfEntry.ref + ">" + vcfEntry.alt + " - " + fg);
										
										System.out.println(vcfEntry.chr + "\t" + vcfEntry.pos + "\t" + vcfEntry.id + "\t" + vcfEntry.ref + "\t" + vcfEntry.alt + "\t" + vcfEntry.qual + "\t" + vcfEntry.filter + "\t" + entry.makeInfoField() + ";" + vcfEntry.info + "\t" + entry.makeFormatAndSample());
										
										for(String sample : affectedSamples) {
											addVcfMatch(entry, vcfEntry, sample, myReader.vcfFileName);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		System.out.println("\nResults:\n--------");
		// matches is keyed by panel entry, so these counts are panel entries, not samples or
		// variants.
		if(matches.size()==0) {
			System.out.println("#INFO found no matches for any of the panel entries.");
		}
		else if(matches.size()==1) {
			System.out.println("#Found matches for one panel entry.");
		}
		else {
			System.out.println("#INFO found matches for " + matches.size() + " panel entries.");
		}
		
		System.out.println("\nMatches:\n--------");
		if(matches.size()>0) {
			for(PanelEntry pe : matches.keySet()) {
				System.out.println("Matches for " + pe.phenotype + ", " + pe.toGeneVariant() + " are");
				for(Match m : matches.get(pe)) {
					// allMatches is filled only while printing, so it must happen before the VCF
					// output below.
					allMatches.add(m);
					System.out.println(m);
				}
			}
		}
		else {
			System.out.println("(no matches)");
		}
		
		// An empty output path means no VCF file is written.
		if(FILE_VCF_OUT.length()>0) {
			printVcfOutput(FILE_VCF_OUT, allMatches);
		}
	}
	
	/**
	 * Prints usage to stdout; main exits right after calling it.
	 */
	public static void printHelp() {
		System.out.println("SearchForEarlyTermination " + ScanVcfForEarlyTermination.version);
		System.out.println("Scans VCF files for superhero candidates by checking for deleterious mutations");
		System.out.println("(nonsense and frameshift) in disease-associated genes.");
		System.out.println("For large VCF files (more than a few hundred variants) it is recommended to use");
		System.out.println("a bgzipped file together with a tabix index.");
		System.out.println("ScanVcf <vcf-file> | -i <list> | -d <folder>");
		System.out.println("Parameters:");
		System.out.println("<vcf-file> -  VCF file, format spec 4.0 or above; accepts .vcf and .vcf.gz;");
		System.out.println("              for zipped files, a tabix index named .vcf.gz.tbi is required");
		System.out.println("-i <list>  -  reads the full paths and names of VCF(.gz) files from this file;");
		System.out.println("-d <dir>   -  scans all VCF files (.vcf and .vcf.gz) in the given directory");
		System.out.println("Any combination of multiple -i, -d, and <vcf-file> is: supported");
		System.out.println("-p <vcf>   -  read your own super hero allele panel from this VCF file");
		System.out.println("-g < file>  -  read your own list of genes from this file");
		System.out.println("-o < file>  -  write output to the specified file; format: VCF");
		System.out.println("--chr      -  use this option if the prefix of the chromosome name in your file is 'chr'");
		System.out.println("              note that 'chr' should be spelled in exactly the same capitalization as used in your files:");
		System.out.println("              --Chr, --CHR, --CHROM, chromo are all valid but are used case-sensitively");
		System.out.println("-v <int>   -  verbosity");
	}
}
