/*
 * Scans variant files (VCF by default, or GFF) for the alleles listed in a panel and reports
 * samples whose genotype fits each panel entry's inheritance mode. main turns the arguments into
 * shared static settings and a file list, loads the panel, then passes each readable file to
 * checkVcf or checkGff. Those methods ask the reader for each panel entry's region and keep
 * records with the same start, ref and alt. They file each kept record either as a match through
 * addVcfMatch/addGffMatch or as a potential match in potential_matches. main then prints both
 * groups and, when an output path was given, writes every collected match as VCF.
 */
package edu.priridor.superheroes;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ScanTsv extends ScanForSuperheroes {

	static final String version = "2.00b";

	/**
	 * Candidates that need checking by hand, grouped by panel entry; as a HashMap key, panel
	 * entries that compare equal share one list, and the printing order follows the map, not the
	 * panel.
	 */
	static Map<PanelEntry, List<Match>> potential_matches = new HashMap<>();

	/**
	 * Only VCF and GFF are read by main; any other value reaches the unsupported-type branch and
	 * each file is skipped.
	 */
	static enum FILE_FORMAT {
	    VCF,
	    GFF,
		CNS,
	    TSV,
	    PILEUP
	}
	/**
	 * Set by the format flags; the last flag given wins and applies to every input file, whatever
	 * its extension.
	 */
	public static FILE_FORMAT input_file_format = FILE_FORMAT.VCF;

	// CONSTRUCTORS ///////////////////////////////////////////////////////////////

	public ScanTsv() {}

	//////////////////////////////
	//
	//  HELPER FUNCTIONS
	//
	//////////////////////////////


	// if a potential is found in a VCF
	static void addPotentialVcfMatch(PanelEntry pe, VcfEntry ve, String sampleName,String vcfFileName) {
		// Keeps the sample name and that sample's FORMAT data with the match, so the report can
		// tell which sample carried the allele.
		VcfMatch vm = new VcfMatch(pe,ve,vcfFileName);
		vm.sampleName       = sampleName;
		vm.sampleFormatData = ve.samplesToData.get(sampleName);
		// Get-or-create: the new empty list is swapped for the stored one when pe already has
		// candidates, so repeated calls append in call order.
		List<Match> matches = new LinkedList<Match>();
		if (potential_matches.containsKey(pe)) {
			matches = potential_matches.get(pe);
		}
		matches.add(vm);
		potential_matches.put(pe,matches);
	}

	// if a potential is found in a GFF
	static void addPotentialGffMatch(PanelEntry pe, GffEntry ge, String gffFileName) {
		// Same get-or-create grouping as the VCF variant, but a GFF match carries no sample name.
		GffMatch gm = new GffMatch(pe,ge,gffFileName);
		List<Match> matches = new LinkedList<Match>();
		if (potential_matches.containsKey(pe)) {
			matches = potential_matches.get(pe);
		}
		matches.add(gm);
		potential_matches.put(pe,matches);
	}

	//////////////////////////////
	// static variables to set parameters
	//////////////////////////////

	// if positions in the file are sorted
	static boolean SORTED = true;

	// minimum coverage at variant site
	static int     MIN_DEPTH = 0;

	// minimum genotype quality
	static float   MIN_GQ    = 0;

	//////////////////////////////
	//
	//  SUPERHERO (AND OTHER!) ALLELE SEARCH ROUTINES
	//
	//////////////////////////////


	public static void main(String[] args) {

		// .................. parse command line parameters

		if (args.length == 0 || args[0].toLowerCase().matches("\\-\\-?h(elp)?")) {
			// The help text also appears when no arguments are given; the exit status is the
			// ordinal of ErrorCodes.HELP.
			printHelp();
			System.exit(ErrorCodes.HELP.ordinal());
		}

		// Files are gathered in command-line order from -i lists, -d folders and bare paths, and
		// processed later in that order.
		List<String> files = new LinkedList<String>();
		for (int i=0; i<args.length; i++) {
			if (args[i].toLowerCase().matches("\\-\\-?i(nput)?")) {
				// ++i consumes the option's value, so the loop resumes after it; the same pattern
				// is used by -dp, -gq, -o, -d and -p.
				files.addAll(readFilesFromList(args[++i]));
			} else if (args[i].toLowerCase().matches("\\-\\-?(tbi|skip\\-?no\\-?tbi)")) {
				skip_no_tbi = true;
			} else if (args[i].toLowerCase().matches("\\-\\-?chro?m?o?s?o?m?e?s?")) {
				// Only the leading dashes are removed and case is kept, e.g. "--Chr" gives prefix
				// "Chr", which is later put before each panel chromosome.
				prefix_chr = args[i].replaceFirst("\\-+","");
			} else if (args[i].toLowerCase().matches("\\-\\-?(vcf)")) {
				input_file_format = FILE_FORMAT.VCF;
			} else if (args[i].toLowerCase().matches("\\-\\-?(gff)")) {
				input_file_format = FILE_FORMAT.GFF;
			} else if (args[i].toLowerCase().matches("\\-\\-?(cns)")) {
				input_file_format = FILE_FORMAT.CNS;
			} else if (args[i].toLowerCase().matches("\\-\\-?(txt|tsv)")) {
				input_file_format = FILE_FORMAT.TSV;
			} else if (args[i].toLowerCase().matches("\\-\\-?(unsorted)")) {
				SORTED = false;
			} else if (args[i].toLowerCase().matches("\\-\\-?(dp)")) {
				// MIN_DEPTH and MIN_GQ stay 0 unless set, and a value of 0 turns the matching
				// filter off.
				MIN_DEPTH = Integer.parseInt(args[++i]);
			} else if (args[i].toLowerCase().matches("\\-\\-?(gq)")) {
				MIN_GQ = Float.parseFloat(args[++i]);
			} else if (args[i].toLowerCase().matches("\\-\\-?(o|out|output|outfile|vcfout)")) {
				FILE_VCF_OUT = args[++i];
				File fleOut = new File(FILE_VCF_OUT);
				// An existing output file needs a yes on stdin before it is overwritten; any other
				// answer exits with status 0.
				if (fleOut.exists()) {
					System.err.print("Output file "+FILE_VCF_OUT+" exists. Overwrite [y/N]? ");
					try {
						BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
						String input = in.readLine();
						if (input.toLowerCase().matches("(y|yes|true|1)")) {
							if (verbosity>1) System.err.println("#WARN overwriting file "+FILE_VCF_OUT);
						} else {
							System.err.println("Aborted.");
							System.exit(0);
						}
					} catch (Exception e) {
						System.exit(0);
					}
				}
			} else if (args[i].toLowerCase().matches("\\-\\-?(v|verbosity|v+)")) {
				// "-v 3" sets verbosity to 3 exactly; if the next argument is not all digits, i is
				// stepped back so that argument is parsed on the next pass.
				if (i<args.length-1) {
					String next = args[++i];
					if (next.matches("\\d+")) {
						verbosity = Integer.parseInt(next);
						continue;
					} else {
						--i;
					}
				}
				// Repeated letters add their count: "-vvv" adds 3, while "-v" or "--verbosity"
				// adds 1.
				if (args[i].toLowerCase().matches("\\-\\-?vv+")) {
					verbosity += args[i].replaceAll("^\\-+","").length();
				} else {
					verbosity += 1;
				}
			} else if (args[i].toLowerCase().matches("\\-\\-?(d|dir|folder|directory)")) {
				String folder = args[++i];
				File folderHandler = new File(folder);
				if (!folderHandler.exists() || !folderHandler.canRead()) {
					System.err.println("#ERROR accessing input directory: "+folder);
					System.exit(ErrorCodes.NOSUCHFOLDER.ordinal());
				} else if (!folderHandler.isDirectory()) {
					System.err.println("#ERROR "+folder+" does not seem to be a directory.");
					System.exit(ErrorCodes.NOSUCHFOLDER.ordinal());
				} else {
					String[] contents = folderHandler.list();
					for (String filename : contents) {
						// Only .vcf and .vcf.gz names are picked up, whatever input format was
						// chosen.
						if (filename.toLowerCase().endsWith(".vcf") || filename.toLowerCase().endsWith(".vcf.gz")) {
							files.add(folder+"/"+filename);
						}
					}
				}
			} else if (args[i].toLowerCase().matches("\\-\\-?p(anel)?")) {
				// The panel path is only stored here; it is read after all arguments are parsed,
				// so -p may appear before or after the input files.
				FILE_PANEL_VCF = args[++i];
			} else {
				// Any other argument is treated as an input path and must exist and be readable,
				// or the program exits at once.
				File f = new File(args[i]);
				if (!f.exists() || !f.canRead()) {
					System.err.println("#ERROR accessing file: "+args[i]);
					System.exit(ErrorCodes.FILENOTFOUND.ordinal());
				} else {
					files.add(args[i]);
				}
			}
		}

		// Exits with the NOINPUTFILES code before the panel is read.
		if (files.size() == 0) {
			System.err.println("#WARN No files to process.");
			System.exit(ErrorCodes.NOINPUTFILES.ordinal());
		}

        // .......................... read the panel file in memory

		readSuperHeroPanel();

		// .................. scan for superheroes

		boolean no_tabix_warned = false;
		// num_files_avail counts every listed file; num_files_done counts only files that are
		// actually scanned.
		int num_files_avail = files.size();
		int num_files_done  = 0;
		String vcf;
		Iterator<String> vit = files.iterator();
		while (vit.hasNext()) {
			vcf = vit.next();
			if (verbosity >1 && files.size()>1) System.err.println("#INFO scanning "+vcf);
			// skip empty files
			if (new File(vcf).length()==0) {
				// File.length also returns 0 for a path that does not exist, so such entries are
				// skipped here too.
				System.err.println("#ERROR file size of "+vcf+" is zero. Skipping.");
				continue;
			}
			// Plain .vcf or .gff files print the bgzip/tabix advice once per run; any .gz name is
			// accepted without a note, and any other name ends the whole run.
			if (vcf.toLowerCase().matches(".*\\.(vcf|gff)") && !vcf.toLowerCase().matches(".*\\.gz")) {
				if (no_tabix_warned == false) {
					System.err.println("#INFO We strongly recommended to bgzip large files and add a Tabix index. This will improve random access time drastically. Commands are: \"bgzip < file> ; tabix -f -p <filetype> <file.gz>\" -- for example, \"bgzip my.vcf ; tabix -p vcf my.vcf.gz\"");
					no_tabix_warned = true;
				}
			} else if (vcf.toLowerCase().matches(".*\\.gz")) {
				;
			} else {
				System.err.println("#ERROR file in unrecognized format: "+vcf);
				System.exit(ErrorCodes.UNSUPPORTED_FORMAT.ordinal());
			}

			// The reader is chosen by the global format flag, not by the file name, so a .gff file
			// is read as VCF unless --gff was given.
			if (input_file_format == FILE_FORMAT.VCF) {
				VcfReader vcfIn = new VcfReader(vcf);
				if (vcfIn.canRead() == false) {
					continue;
				}
				// With the tbi option, files whose reader reports no tabix index are skipped
				// before they are counted as done.
				if (skip_no_tbi && !vcfIn.hasTabix) {
					System.err.println("#INFO skipping "+vcf+" -- no valid tabix index .tbi found.");
					continue;
				}
				++num_files_done;
				checkVcf(vcfIn);
			} else if (input_file_format == FILE_FORMAT.GFF) {
				GffReader gffIn = new GffReader(vcf);
				// Sorting is set before canRead is called; only the GFF reader is told about
				// --unsorted.
				gffIn.sorted = SORTED;
				if (gffIn.canRead() == false) {
					continue;
				}
				if (skip_no_tbi && !gffIn.hasTabix) {
					System.err.println("#INFO skipping "+vcf+" -- no valid tabix index .tbi found.");
					continue;
				}
				++num_files_done;
				checkGff(gffIn);
			} else {
				// Files of other formats are neither scanned nor counted as done.
				System.err.println("#ERROR skipping unsupported file type "+input_file_format.name()+" for "+vcf);
			}
		}
		// ~for-each input file
		if (verbosity>0) System.out.println("Scanned "+num_files_done+" valid files out of "+num_files_avail);


		// .................. report findings

		if (verbosity>0) {
			// matches is filled by addVcfMatch and addGffMatch during the scans; its size counts
			// panel entries, not individual matches.
			if (matches.size()==0) {
				System.out.println("#INFO found no matches for any of the panel entries.");
			} else if (matches.size()==1) {
				System.out.println("#Found matches for one panel entry.");
			} else {
				System.out.println("#INFO found matches for "+matches.size()+" panel entries.");
			}
			if (potential_matches.size()>0) {
				if (potential_matches.size()==1) {
					System.out.println("#Found potential matches for one panel entry.");
				} else {
					System.out.println("#INFO found potential matches for "+potential_matches.size()+" panel entries.");
				}
			}
		}

		if (verbosity>0) System.out.println("\nMatches:\n--------");
		// The "No matches" line is printed at every verbosity level, so level 0 still gives a
		// result.
		if (matches.size()>0) {
			Iterator<PanelEntry> mit = matches.keySet().iterator();
			while (mit.hasNext()) {
				PanelEntry pe = mit.next();
				String pe_desc = pe.phenotype;
				if (pe_desc == null) pe_desc = "(unknown phenotype)";
				String pe_var  = pe.toGeneVariant();
				if (pe_var == null) pe_var = "(unknown genetic variant)";
				System.out.println("Matches for "+pe_desc+", "+pe_var+" are");
				Iterator<Match> mit2 = matches.get(pe).iterator();
				while (mit2.hasNext()) {
					Match m = mit2.next();
					// Both confirmed and potential matches are gathered into allMatches, which
					// feeds the VCF output at the end.
					allMatches.add(m);
					System.out.println("  "+m);
				}
			}
		} else {
			System.out.println("No matches");
		}
		if (potential_matches.size()>0) {
			if (verbosity>0) System.out.println("\nPotential matches (inspect by hand):\n------------------------------------");
			// Phenotype and variant are printed as they are here, without the placeholders used
			// for confirmed matches.
			Iterator<PanelEntry> mit = potential_matches.keySet().iterator();
			while (mit.hasNext()) {
				PanelEntry pe = mit.next();
				System.out.println("Potential matches for "+pe.phenotype+", "+pe.toGeneVariant()+" are");
				Iterator<Match> mit2 = potential_matches.get(pe).iterator();
				while (mit2.hasNext()) {
					Match m = mit2.next();
					allMatches.add(m);
					System.out.println("  "+m);
					// The raw input line is printed after each candidate so it can be judged by
					// hand; other Match types get no raw line.
					if (m instanceof VcfMatch) {
						System.out.println("  VCF: "+((VcfMatch)m).vcfEntry.original);
					} else if (m instanceof GffMatch) {
						System.out.println("  GFF: "+((GffMatch)m).gffEntry.original);
					} else if (m instanceof CgaMatch) {
						System.out.println("  Original: "+((CgaMatch)m).cgaEntry.original);
					}
				}
			}
		}

		// Output is written only when -o set a non-empty path.
		if (FILE_VCF_OUT.length()>0) printVcfOutput(FILE_VCF_OUT, allMatches);

	}
	// ~method main

	public static void printHelp() {
		// Prints usage to stdout; main exits right after calling it.
		System.out.println("SearchForSuperheroes "+ScanTsv.version);
		System.out.println("Scans VCF files for superhero candidates. For large VCF files (more than a few ");
		System.out.println("hundred variants) it is recommended to use a bgzipped file together with a");
		System.out.println("tabix index.");
		System.out.println("ScanVcf <vcf-file> | -i <list> | -d <folder>");
		System.out.println("Parameters:");
		System.out.println("<vcf-file> -  VCF file, format spec 4.0 or above; accepts .vcf and .vcf.gz;");
		System.out.println("              for zipped files, a tabix index named .vcf.gz.tbi is required");
		System.out.println("-i <list>  -  reads the full paths and names of VCF(.gz) files from this file;");
		System.out.println("-d <dir>   -  scans all VCF files (.vcf and .vcf.gz) in the given directory");
		System.out.println("Any combination of multiple -i, -d, and <vcf-file> is supported");
		System.out.println("-p <vcf>   -  read the super hero allele panel from this VCF file");
		System.out.println("-o < file>  -  write output to the specified file; format: VCF");
		System.out.println("--chr      -  use this option if the prefix of the chromosome name in your file is 'chr'");
		System.out.println("              note that 'chr' should be spelled in exactly the same capitalization as used in your files:");
		System.out.println("              --Chr, --CHR, --CHROM, chromo are all valid but are used case-sensitively");
		System.out.println("-v <int>   -  verbosity");
		System.out.println("--gff      -  Input file is in GFF format; default: VCF");
		System.out.println("--unsorted -  Positions in the input file are not sorted by chr (1..22,X,Y,MT) and start; default: sorted; VCF files have to be sorted in any case");
		System.out.println("--DP <i>   -  minimum coverage required at any given site to be considered");
		System.out.println("--GQ <f>   -  minimum required genotype quality");
	}

	public static void checkVcf(VcfReader vcfIn) {
		// Panel entries run in the outer loop, so each one makes a region query on the reader,
		// e.g. panel chr 7 with prefix "chr" queries "chr7" from start to end.
		for (Iterator<PanelEntry> panelIt=panel.entries.iterator(); panelIt.hasNext();) {
			PanelEntry pe = panelIt.next();
			Iterator<VcfEntry> it = vcfIn.getVariantsForRegion(prefix_chr+pe.chr,pe.start,pe.end).iterator();
			while (it.hasNext()) {
				VcfEntry ve = it.next();
				// A region hit must also start at the panel position and carry the same ref and
				// alt, ignoring case, to count.
				if (ve.pos==pe.start && ve.ref.equalsIgnoreCase(pe.ref) && ve.alt.equalsIgnoreCase(pe.alt)) {
					// .... found a matching position and alt

					// .... but is the entry zygotic for the alt?
					if (pe.inheritance!=null && pe.inheritance.trim().length()!=0) {
						// Mixed AR/AD codes are tested here first, so they are handled as
						// recessive and must be homozygous for the alt allele.
						if (     pe.inheritance.equals("AR")
								|| pe.inheritance.equals("AR?")
								|| pe.inheritance.matches("AR.AD")
								|| pe.inheritance.matches("AD.AR")
								|| pe.inheritance.toLowerCase().matches("x.*recessive")
						) {

							// must be homozygous  1/1
							for (String sname : vcfIn.getSampleNames()) {
								Map<String,String> tagvalues = ve.sampleNameToKeyValuePairs.get(sname);
								if (tagvalues!=null) {
									// .................. skip if sample has not passed min-DP filter; invalid or missing DP is ignored
									if (MIN_DEPTH>0 && tagvalues.containsKey("DP")) {
										String dp = tagvalues.get("DP");
										// DP must be all digits to be checked; a failing sample
										// skips to the next sample name, while a missing or
										// non-numeric DP lets it through.
										if (dp.matches("\\d+")) {
											int DP = Integer.parseInt(dp);
											if (DP < MIN_DEPTH) {
												System.err.println("#INFO skipped sample with too low coverage: "+DP+" < "+MIN_DEPTH);
												continue;
											}
										}
									}
									// .................. skip if sample has not passed min-GQ filter; invalid or missing GQ is ignored
									if (MIN_GQ>0 && tagvalues.containsKey("GQ")) {
										String gq = tagvalues.get("GQ");
										// Accepts forms such as "30", "30.5", ".5" and "30."
										// before parsing; e.g. GQ 12.5 with MIN_GQ 20 skips the
										// sample.
										if (gq.matches("(\\d+|\\d*\\.\\d+|\\d+\\.)")) {
											float GQ = Float.parseFloat(gq);
											if (GQ < MIN_GQ) {
												System.err.println("#INFO skipped sample with too low genotype quality: "+GQ+" < "+MIN_GQ);
												continue;
											}
										}
									}
									// .................. sample has passed quality filters: proceed
									if (tagvalues.containsKey("GT")) {
										String gt = tagvalues.get("GT");
										// Phased and unphased homozygous alt both count; the
										// listed two-alt genotypes are only potential, and any
										// other genotype, including 0/1, is dropped.
										if (gt.equals("1/1") || gt.equals("1|1")) {
											addVcfMatch(pe,ve,sname,vcfIn.vcfFileName);
										} else if (gt.equals("1/2") || gt.equals("1|2") // compound het
												|| gt.equals("2/3") || gt.equals("2|3") // compound het
												|| gt.equals("3/4") || gt.equals("3|4") // compound het
										) {
											System.out.println("#INFO potential match carrying 1/2 genotype: "+ve.original);
											addPotentialVcfMatch(pe,ve,sname,vcfIn.vcfFileName);
										}
									}
								} else if (ve.infos.containsKey("GTS") && ve.infos.containsKey("GTC")) {
									// Without per-sample data, the INFO lists GTS (genotypes) and
									// GTC (counts) are read in parallel by index.
									String[] gts = ve.infos.get("GTS").split("\\,");
									String[] gtc = ve.infos.get("GTC").split("\\,");
									// set once a valid homozygous count is available, even if it is zero
									boolean found_homoz   = false;
									// Only single-base alts are checked: alt "T" looks for "TT",
									// so GTS "CC,CT,TT" with GTC "10,5,2" gives count 2 and a
									// match.
									if (pe.alt.length()==1) {
										String homoz = pe.alt+pe.alt;
										for (int i=0; i<gts.length; i++) {
											if (gts[i].equals(homoz)) {
												String count = gtc[i];
												if (count.matches("\\d+")) {
													found_homoz = true;
													// found_homoz is already set, so a count of 0 gives
													// neither a match nor a potential match.
													if (Integer.parseInt(count)>0) {
														System.out.println("#INFO match found via genotype counts, no sample data available: "+ve.original);
														addVcfMatch(pe,ve,sname,vcfIn.vcfFileName);
													}
												}
											}
										}
									}
									// Reached for multi-base alts, a missing homozygous genotype,
									// or a non-numeric count; the record is kept as a potential
									// match.
									if (!found_homoz) {
										System.out.println("#WARN found a potential match but no genotytpe information for "+pe.chr+":"+pe.start+"-"+pe.end+":"+pe.ref+">"+pe.alt+"\t"+pe.gene+":"+pe.hgvs_protein+"\t("+pe.inheritance+")");
										System.out.println("#VCF entry for the potential match: "+ve.original);
										addPotentialVcfMatch(pe,ve,sname,vcfIn.vcfFileName);
									}
								} else {
									// Neither sample data nor genotype counts exist, so each
									// sample name gets a potential match.
									System.out.println("#WARN found a match but no sample data for this position: "+pe.chr+":"+pe.start+"-"+pe.end+":"+pe.ref+">"+pe.alt+"\t"+pe.gene+":"+pe.hgvs_protein+"\t("+pe.inheritance+")");
									System.out.println("#VCF entry for the potential match: "+ve.original);
									addPotentialVcfMatch(pe,ve,sname,vcfIn.vcfFileName);
								}
							}
							// ~for-each sample name

						} else if (     pe.inheritance.equals("AD")
								|| pe.inheritance.startsWith("AD,")
								|| pe.inheritance.startsWith("AD;")
								|| pe.inheritance.equals("AD?")
								|| pe.inheritance.matches("AD.AR")
								|| pe.inheritance.matches("AR.AD")
								|| pe.inheritance.toLowerCase().matches("x.*dominant")
								|| pe.inheritance.toUpperCase().startsWith("X")
						) {
							// Dominant entries, and any code starting with X that is not
							// recessive, accept one or two copies of the first alt allele.
							for (String sname : vcfIn.getSampleNames()) {
								Map<String,String> tagvalues = ve.sampleNameToKeyValuePairs.get(sname);
								if (tagvalues!=null) {
									if (tagvalues.containsKey("GT")) {
										String gt = tagvalues.get("GT");
										// Heterozygous in either order and homozygous both give a
										// match; genotypes involving other alt alleles are only
										// potential.
										if (gt.equals("0/1") || gt.equals("0|1") || gt.equals("1/0") || gt.equals("1|0")) {
											addVcfMatch(pe,ve,sname,vcfIn.vcfFileName);
										} else if (gt.equals("1/1") || gt.equals("1|1")) {
											addVcfMatch(pe,ve,sname,vcfIn.vcfFileName);
										} else if (gt.equals("0/2") || gt.equals("0|2") || gt.equals("2/0") || gt.equals("2|0")  // allele 2
												|| gt.equals("2/3") || gt.equals("2|3") // compound het
												|| gt.equals("3/4") || gt.equals("3|4") // compound het
										) {
											System.out.println("#INFO potential match carrying "+gt+" genotype: "+ve.original);
											addPotentialVcfMatch(pe,ve,sname,vcfIn.vcfFileName);
										}
									}
								} else if (ve.infos.containsKey("GTS") && ve.infos.containsKey("GTC")) {
									String[] gts = ve.infos.get("GTS").split(",");
									String[] gtc = ve.infos.get("GTC").split(",");
									boolean found_homoz = false;
									// Here both ref and alt must be single bases, and the
									// homozygous alt pair is the genotype looked up.
									if (pe.ref.length()==1 && pe.alt.length()==1) {
										String homoz = pe.alt+pe.alt;
										String homo2 = pe.alt+pe.alt;
										for (int i=0; i<gts.length; i++) {
											if (gts[i].equals(homoz) || gts[i].equals(homo2)) {
												String count = gtc[i];
												// Unlike the recessive path, found_homoz is set only
												// when the count is above 0, so a count of 0 leads
												// to a potential match.
												if (count.matches("\\d+") && Integer.parseInt(count)>0) {
													System.out.println("#INFO match found via genotype counts, no sample data available: "+ve.original);
													addVcfMatch(pe,ve,sname,vcfIn.vcfFileName);
													found_homoz = true;
												}
											}
										}
									}
									if (!found_homoz) {
										System.out.println("#WARN found a potential match but no genotytpe information for "+pe.chr+":"+pe.start+"-"+pe.end+":"+pe.ref+">"+pe.alt+"\t"+pe.gene+":"+pe.hgvs_protein+"\t("+pe.inheritance+")");
										System.out.println("#VCF entry for the potential match: "+ve.original);
										addPotentialVcfMatch(pe,ve,sname,vcfIn.vcfFileName);
									}
								} else {
									System.out.println("#WARN found a match but no sample data for this position: "+pe.chr+":"+pe.start+"-"+pe.end+":"+pe.ref+">"+pe.alt+"\t"+pe.gene+":"+pe.hgvs_protein+"\t("+pe.inheritance+")");
									System.out.println("#VCF entry for the potential match: "+ve.original);
									addPotentialVcfMatch(pe,ve,sname,vcfIn.vcfFileName);
								}
							}
							// ~for-each sample name
						} else {
							// The record is dropped for unrecognised codes, and nothing is added
							// to either map.
							System.err.println("#WARN currently unsupported inheritance '"+pe.inheritance+"'");
						}
						// specified inheritance
					} else {
						// .................. inheritance of entry unknown
						System.out.println("#WARN inheritance unknown for "+pe.phenotype+" "+pe.gene+" "+pe.hgvs_cds);
						// With no inheritance given, every sample is recorded as a potential match
						// without any genotype or quality checks.
						System.out.println("#VCF for potential match: "+ve.original);
						for (String sname : vcfIn.getSampleNames()) {
							addPotentialVcfMatch(pe,ve,sname,vcfIn.vcfFileName);
						}
					}
				}
				// ... found a matching position and alt
			}
			// ... ~foreach ve match in the input vcf file at the hero's site
		}
		// .. ~for variants in panel

	}
	// ~method checkVcf

	public static void checkGff(GffReader gffIn) {
		// Follows the same panel-driven region query as checkVcf, but each GFF record carries one
		// genotype, so there is no per-sample loop and no GQ filter.
		for (Iterator<PanelEntry> it=panel.entries.iterator(); it.hasNext();) {
			PanelEntry pe = it.next();
			Iterator<GffEntry> llit = gffIn.getVariantsForRegion(prefix_chr+pe.chr,pe.start,pe.end).iterator();
			while (llit.hasNext()){
				GffEntry ge = llit.next();
				if (ge.start==pe.start && ge.ref.equalsIgnoreCase(pe.ref) && ge.alt.equalsIgnoreCase(pe.alt)) {
					// Coverage is checked before inheritance, so a shallow record is dropped even
					// when inheritance is unknown.
					if (MIN_DEPTH>0 && ge.depth<MIN_DEPTH) {
						System.err.println("#INFO skipped sample with too low coverage: "+ge.depth+" < "+MIN_DEPTH);
						continue;
					}
					// => unknown inheritance
					if (pe.inheritance == null || pe.inheritance.trim().length() == 0) {
						// Without inheritance, every record that passes the depth filter becomes a
						// potential match.
						System.out.println("#WARN inheritance unknown for "+pe.phenotype+", "+pe.gene+":"+pe.hgvs_protein+", "+pe.chr+":"+pe.start+"-"+pe.end+":"+pe.ref+">"+pe.alt);
						System.out.println("#GFF for potential match: "+ge.original);
						addPotentialGffMatch(pe,ge,gffIn.gffFileName);
					} else {
						if (     pe.inheritance.equals("AR")
								|| pe.inheritance.equals("AR?")
								|| pe.inheritance.matches("AR.AD")
								|| pe.inheritance.matches("AD.AR")
								|| pe.inheritance.toLowerCase().matches("x.*recessive")
						) {
							// Only the unphased "1/1" counts as a match here; the listed two-alt
							// genotypes, or an alt containing a comma, become potential matches.
							if (ge.genotype.equals("1/1") && ge.alt.equalsIgnoreCase(pe.alt)) {
								System.out.println("#INFO Found match 1/1 for AR");
								addGffMatch(pe,ge,gffIn.gffFileName);
							} else if (   ge.genotype.equals("1/2") || ge.genotype.equals("1|2") // compound het
									|| ge.genotype.equals("2/3") || ge.genotype.equals("2|3") // compound het
									|| ge.genotype.equals("3/4") || ge.genotype.equals("3|4") // compound het
									|| ge.alt.indexOf(",") >= 0
							) {
								System.out.println("#INFO potential match carrying 1/2 genotype: "+ge.original);
								addPotentialGffMatch(pe,ge,gffIn.gffFileName);
							}
						} else if (     pe.inheritance.equals("AD")
								|| pe.inheritance.startsWith("AD,")
								|| pe.inheritance.startsWith("AD;")
								|| pe.inheritance.equals("AD?")
								|| pe.inheritance.matches("AD.AR")
								|| pe.inheritance.matches("AR.AD")
								|| pe.inheritance.toLowerCase().matches("x.*dominant")
								|| pe.inheritance.toUpperCase().startsWith("X")
						) {
							// One or two copies of alt 1 are matches; genotypes that carry alt 2
							// or higher are only potential, and unrecognised inheritance codes add
							// nothing.
							if (ge.genotype.equals("0/1") || ge.genotype.equals("0|1") || ge.genotype.equals("1/0") || ge.genotype.equals("1|0")) {
								System.out.println("#INFO Found match 0/1 for AD");
								addGffMatch(pe,ge,gffIn.gffFileName);
							} else if (ge.genotype.equals("1/1") || ge.genotype.equals("1|1")) {
								System.out.println("#INFO Found match 1/1 for AD");
								addGffMatch(pe,ge,gffIn.gffFileName);
							} else if (   ge.genotype.equals("0/2") || ge.genotype.equals("0|2") || ge.genotype.equals("2/0") || ge.genotype.equals("2|0")
									|| ge.genotype.equals("2/3") || ge.genotype.equals("2|3") || ge.genotype.equals("3/2") || ge.genotype.equals("3|2") // compound het
									|| ge.genotype.equals("3/4") || ge.genotype.equals("3|4") || ge.genotype.equals("4/3") || ge.genotype.equals("4|3") // compound het
							) {
								System.out.println("#INFO potential match carrying "+ge.genotype+" genotype: "+ge.original);
								System.out.println("#INFO Found match 0/2 for AR");
								addPotentialGffMatch(pe,ge,gffIn.gffFileName);
							}
						}
					}
					// end -- specified inheritance != null
				}
				// ... ~for-each entry that matches position
			}
			// .... ~for-each entry that matches chr
		}
		// ~for-each entry in panel
	}
	// ~method checkGff()

}
// ~class ScanTsv
