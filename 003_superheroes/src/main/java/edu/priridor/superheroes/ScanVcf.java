/*
 * Scans one or more VCF files for variants listed in a panel and sorts what it finds into
 * confirmed and potential matches. The argument loop first collects input paths and sets the
 * shared static options (panel path, output path, verbosity, chromosome prefix, tabix skipping).
 * The panel is loaded only after that loop, so `-p` takes effect wherever it appears. Each file is
 * then checked against every panel entry, and each hit is filed by inheritance and genotype into
 * the inherited `matches` map or into `potential_matches`. Both groups are printed to stdout,
 * collected into `allMatches`, and written as VCF when `-o` was given.
 */
package edu.priridor.superheroes;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Scans a VCF file for candidate superheros. By default, prints to stdout; a VCF file
 * can be written by providing a file name via the -o option.
 *
 */
public class ScanVcf extends ScanForSuperheroes {
    
	/** version string for documentation and output */
	final static String version = "1.16";
	/** potential matches that require individual inspection */
	static Map<PanelEntry, List<Match>> potential_matches;

	static {
		// Keyed by panel entry like `matches`; entries that compare equal as map keys share one
		// list, and the list is printed under a separate heading after the confirmed matches.
		potential_matches = new HashMap<PanelEntry, List<Match>>();
	}

    /**
     * Does the same as `addVcfMatch`, but stores into `potential_matches`: it reuses the entry's
     * existing list or starts a new one, then puts it back.
     */
    static void addPotentialVcfMatch(PanelEntry panelEntry, VcfEntry vcfEntry, String sampleName, String sourceFilename) {
        VcfMatch match = new VcfMatch(panelEntry, vcfEntry,sourceFilename);
        match.sampleName = sampleName;
        match.sampleFormatData = vcfEntry.samplesToData.get(sampleName);
        List<Match> lst = new LinkedList<Match>();
        if (potential_matches.containsKey(panelEntry)) {
            lst = potential_matches.get(panelEntry);
        }
        lst.add(match);
        potential_matches.put(panelEntry,lst);
	}

    
    public static void main(String[] args) {
        
        // Lowercasing makes the pattern accept -h, --h, -help and --help in any case; running with
        // no arguments also shows help and exits with the `HELP` ordinal, 1.
        if(args.length == 0 || args[0].toLowerCase().matches("\\-\\-?h(elp)?")) {
            printHelp();
            System.exit(ErrorCodes.HELP.ordinal());
        }

        List<String> files = new LinkedList<String>();
        
		// set parameters from command line;
		for(int i = 0; i < args.length; i++) {
			if(args[i].toLowerCase().matches("\\-\\-?i(nput)?")) {
				// read from external list of files
				files.addAll(readFilesFromList(args[++i]));
			} else if(args[i].toLowerCase().matches("\\-\\-?(tbi|skip\\-?no\\-?tbi)")) {
				skip_no_tbi = true;
            } else if(args[i].toLowerCase().matches("\\-\\-?chro?m?o?s?o?m?e?s?")) {
                // Accepts -chr, --chrom, --chromosomes and similar; the prefix keeps the user's
                // original case with the leading dashes removed, so `--Chr` gives `Chr`.
                prefix_chr = args[i].replaceFirst("\\-+", "");                
            } else if(args[i].toLowerCase().matches("\\-\\-?(o|out|output|outfile|vcfout)")) {
				// The next argument is consumed as the output path.
				FILE_VCF_OUT = args[++i];
				// check if output file doesn't already exist. If so require confirmation
				File fout = new File(FILE_VCF_OUT);
				if(fout.exists()) {
					System.err.print("Output file " + FILE_VCF_OUT + " exists. Overwrite [y/N]? ");         
					try {
						BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
						// End of input on stdin makes `readLine` return null, and that, like any
						// read error, lands in the catch below and exits with status 0.
						String yn = in.readLine().toLowerCase();
						if(yn.matches("(y|yes|true|1)")) {
							// Verbosity is read as set so far, so a `-v` given after `-o` does not
							// enable this warning.
							if(verbosity > 1) System.err.println("#WARN overwriting file " + FILE_VCF_OUT);
						} else {
							System.err.println("Aborted.");
							System.exit(0);
						}
					} catch(Exception ex) {
						System.exit(0);
					}
				}
			} else if(args[i].toLowerCase().matches("\\-\\-?(v|verbosity|v+)")) {
				if(i < args.length - 1) {
					// `-v 3` sets verbosity to exactly 3; when the next argument is not all
					// digits, `--i` steps back so that argument is parsed as its own option on the
					// next pass.
					String v = args[++i];
					if(v.matches("\\d+")) {
						verbosity = Integer.parseInt(v);
						continue;
					} else
						--i;
				} 
				if(args[i].toLowerCase().matches("\\-\\-?vv+")) {
					// Adds the number of letters after the dashes, so `-vvv` adds 3; a plain `-v`
					// or `--verbosity` adds 1 below.
					verbosity = verbosity + args[i].replaceAll("^\\-+", "").length();
				} else {
					++verbosity;
				}
			} else if(args[i].toLowerCase().matches("\\-\\-?(d|dir|folder|directory)")) {
				String dir = args[++i];
				// get files from folder
				File folder = new File(dir);
				// Only the top level of the folder is listed; names ending in .vcf or .vcf.gz, in
				// any case, are joined to the given path with '/'.
				if(folder.exists() && folder.canRead()) {
					if(folder.isDirectory()) {
						String[] content = folder.list();
						for(String fname : content) {
							if(fname.toLowerCase().endsWith(".vcf") || fname.toLowerCase().endsWith(".vcf.gz"))
								files.add(dir + "/" + fname);
						}
					} else {
						System.err.println("#ERROR " + dir + " does not seem to be a directory.");
						System.exit(ErrorCodes.NOSUCHFOLDER.ordinal());
					}
				} else {
					System.err.println("#ERROR accessing input directory: " + dir);
					System.exit(ErrorCodes.NOSUCHFOLDER.ordinal());
				}
			} else if(args[i].toLowerCase().matches("\\-\\-?p(anel)?")) {
				// Only records the path; a value without a leading # is read from disk once
				// `readSuperHeroPanel` runs after the loop.
				FILE_PANEL_VCF = args[++i];
			} else {
				// Any argument not matched above, including an unrecognized option, is taken as an
				// input path and must exist and be readable, otherwise the run exits with
				// `FILENOTFOUND`.
				File f = new File(args[i]);
				if(f.exists() && f.canRead()) {
					files.add(args[i]);
				} else {
					System.err.println("#ERROR accessing file: " + args[i]);
					System.exit(ErrorCodes.FILENOTFOUND.ordinal());
				}
			}
		}

		// Checked before the panel is loaded, so a run with no inputs never reads the panel.
		if(files.size() == 0) {
				// nothing to process
				System.err.println("#WARN No files to process.");
				// exit
				System.exit(ErrorCodes.NOINPUTFILES.ordinal());
		}


        // read the current panel
		readSuperHeroPanel();

		// Makes the bgzip recommendation appear at most once per run, however many plain .vcf
		// files are scanned.
		boolean show_bgzip_info = false;
		// `valid` counts only files actually scanned, while `total_files` includes skipped ones. A
		// path collected twice (for example directly and through `-d`) is scanned twice and its
		// matches are recorded twice.
		int valid = 0;
		int total_files = files.size();
		
		for(String vcffile : files) {
            if(verbosity > 1 && files.size() > 1) System.err.println("#INFO scanning " + vcffile);
            
            // check if file is empty
            File f = new File(vcffile);
            // An empty file is skipped and not counted as valid.
            if(f.length() == 0l) {
            	System.err.println("#ERROR file size of " + vcffile + " is zero. Skipping.");
            	// skip file
            	continue;
            }
            
            // check if file has correct extension
            if(vcffile.toLowerCase().endsWith(".vcf")) {
            	if(!show_bgzip_info) {
            		System.err.println("#INFO We strongly recommended to bgzip large VCF files and add a Tabix index. This will improve random access time drastically. Commands are: bgzip <file.vcf> ; tabix -f -p vcf <file.vcf.gz>");
            		show_bgzip_info = true;
            	}
            }
            else if(!vcffile.toLowerCase().endsWith(".vcf.gz")) {
            	// Ends the whole run at the first bad extension, even after earlier files were
            	// scanned, so nothing is printed or written; paths from `-d` are already filtered
            	// and never reach this.
            	System.err.println("#ERROR file in unrecognized format: " + vcffile + ". Check file extensions: .vcf or .vcf.gz.");
            	System.exit(ErrorCodes.UNSUPPORTED_FORMAT.ordinal());
            }
            
            VcfReader myVcfReader = new VcfReader(vcffile);
            if(!myVcfReader.canRead()) continue;
            
            // With `skip_no_tbi`, a file without a tabix index is skipped but does not stop the
            // run.
            if(skip_no_tbi) {
            	if(!myVcfReader.hasTabix) {
            		System.err.println("#INFO skipping " + vcffile + " -- no valid tabix index .tbi found.");
            		continue;
            	}
            }            
			valid++;                       
			
			// When a prefix is set, each region is queried under both names and the results
			// merged; a panel chromosome `7` with prefix `chr` queries `7` and `chr7`.
			for (PanelEntry e : panel.entries) {
			    List<VcfEntry> justAlltheMatches = myVcfReader.getVariantsForRegion(e.chr, e.start, e.end);		    
			    // try again with prefixed chromosome
			    if(prefix_chr.length() > 0) justAlltheMatches.addAll(myVcfReader.getVariantsForRegion(prefix_chr + e.chr, e.start, e.end));
	
			    for (VcfEntry match : justAlltheMatches)
			    {			    	
					// A region hit counts only if its position equals the panel start and REF and
					// ALT equal the panel alleles, ignoring case.
					if (match.pos == e.start && match.ref.equalsIgnoreCase(e.ref) && match.alt.equalsIgnoreCase(e.alt)) {					    
					    // match!
					    if(e.inheritance == null || e.inheritance.trim().length() == 0) {
					    	// With no inheritance given, every sample in the file becomes a
					    	// potential match regardless of genotype, and `continue` moves on to
					    	// the next candidate record.
					    	System.out.println("#WARN inheritance unknown for " + e.phenotype + " " + e.gene + " " + e.hgvs_cds);
					    	System.out.println("#VCF for potential match: " + match.original);
					    	// no inheritance known; record a potential match for every sample
							String[] names = myVcfReader.getSampleNames();
							for (String sampleName : names) {
								addPotentialVcfMatch(e,match,sampleName,myVcfReader.vcfFileName);
							}
							continue;
					    }
					    
					    // Mixed labels such as `AR/AD` or `AD;AR` also satisfy the dominant test
					    // below, but this branch is checked first, so they are handled as
					    // recessive.
					    if (e.inheritance.equals("AR") || e.inheritance.equals("AR?") || e.inheritance.matches("AR.AD") || e.inheritance.matches("AD.AR") || e.inheritance.toLowerCase().matches("x.*recessive")) {
						    // recessive cases
							for (String sampleName : myVcfReader.getSampleNames())
							{
								// A null map means this sample has no per-sample data on the
								// record; a sample whose map lacks GT is skipped entirely.
								Map<String,String> m = match.sampleNameToKeyValuePairs.get(sampleName);
								    
								if (m != null) {
									if (m.containsKey("GT"))
									{
										String gt = m.get("GT");
										// Only homozygous alternate is confirmed here; the
										// multi-allelic pairs become potential matches, and any
										// other genotype such as 0/1 or ./. is ignored.
										if (gt.equals("1/1") || gt.equals("1|1")) {
										    addVcfMatch(e,match,sampleName,myVcfReader.vcfFileName);
										}
										else if (gt.equals("1/2") || gt.equals("1|2") || gt.equals("2/3") || gt.equals("2|3") || gt.equals("3/4") || gt.equals("3|4")) {
										    // potential matches (needs to be reviewed):
										    System.out.println("#INFO potential match carrying 1/2 genotype: " + match.original);
										    addPotentialVcfMatch(e, match, sampleName,myVcfReader.vcfFileName);
										}
									}
								} 
								else {									
								    // deal with genotype counts instead
								    if (match.infos.containsKey("GTS") && match.infos.containsKey("GTC")) {
								    	// Fallback through INFO fields: GTS and GTC are read as
								    	// parallel comma-separated lists of genotypes and their
								    	// counts.
								    	String[] gts = match.infos.get("GTS").split("\\,");
								    	String[] gtcs = match.infos.get("GTC").split("\\,");
								    	boolean matched = false;
								    	// test for similarity - just a quick n dirty approach for now
								    	if (e.alt.length() == 1) {
												// Only single-base alternates are tried, as the
												// allele written twice. With GTS `CC,CT,TT`, GTC
												// `5,3,2` and alt `T`, `TT` is found at index 2 with
												// count 2, so a match is added. A numeric count of 0
												// still sets `matched`, which suppresses the
												// potential-match fallback while recording nothing.
												String gt = e.alt + e.alt;
								    		for (int i = 0; i < gts.length; i++) {
								    			if (gts[i].equals(gt)) {
								    				String gc = gtcs[i];
								    				if (gc.matches("\\d+")) { matched = true; 
								    					if (Integer.parseInt(gc) > 0) {
									    					System.out.println("#INFO match found via genotype counts, no sample data available: " + match.original);
									    					addVcfMatch(e,match,sampleName,myVcfReader.vcfFileName);
								    					}
								    				}
								    			}
								    		}
								    	}
								    	// This runs once for each sample lacking per-sample data,
								    	// so one record can yield several identical entries that
								    	// differ only in sample name.
								    	if (!matched) {
								    		System.out.println("#WARN found a potential match but no genotytpe information for " + e.chr + ":" + e.start + "-" + e.end + ":" + e.ref + ">" + e.alt + "\t" + e.gene + ":" + e.hgvs_protein + "\t" + "(" + e.inheritance + ")");
								    		System.out.println("#VCF entry for the potential match: " + match.original);
								    		addPotentialVcfMatch(e,match, sampleName,myVcfReader.vcfFileName);
								    	}
								    	
								    } else {
									System.out.println("#WARN found a match but no sample data for this position: " + e.chr + ":" + e.start + "-" + e.end + ":" + e.ref + ">" + e.alt + "\t" + e.gene + ":" + e.hgvs_protein + "\t" + "(" + e.inheritance + ")");
									System.out.println("#VCF entry for the potential match: " + match.original);
									addPotentialVcfMatch(e,match, sampleName,myVcfReader.vcfFileName);
								    }
								}							    
							}					    
							   
								
					    	} 		
						else if (e.inheritance.equals("AD") || e.inheritance.startsWith("AD,") || e.inheritance.startsWith("AD;") || e.inheritance.equals("AD?") || e.inheritance.matches("AD.AR") || e.inheritance.matches("AR.AD") || e.inheritance.toLowerCase().matches("x.*dominant") || e.inheritance.toUpperCase().startsWith("X")) {
						    // dominant cases
							for (String sampleName : myVcfReader.getSampleNames())
							{
								// Dominant labels reach this branch unless the recessive test
								// above already took them; any label starting with X in either
								// case lands here, except the X-linked recessive ones caught
								// earlier.
								Map<String,String> m = match.sampleNameToKeyValuePairs.get(sampleName);
								    
								if (m != null) {
									if (m.containsKey("GT"))
									{
										String gt = m.get("GT");
										// Heterozygous and homozygous alternate genotypes are both
										// confirmed for dominant entries.
										if (gt.equals("0/1") || gt.equals("0|1") || gt.equals("1/0") || gt.equals("1|0")) {
										    addVcfMatch(e,match,sampleName,myVcfReader.vcfFileName);
										} 
										else if (gt.equals("1/1") || gt.equals("1|1")) {
										    addVcfMatch(e,match,sampleName,myVcfReader.vcfFileName);
										}
										else if (gt.equals("0/2") || gt.equals("0|2") || gt.equals("2/0") || gt.equals("2|0") || gt.equals("2/3") || gt.equals("2|3") || gt.equals("3/4") || gt.equals("3|4")) {
										    // potential match; needs to be reviewed
										    System.out.println("#INFO potential match carrying " + gt + " genotype: " + match.original);
										    addPotentialVcfMatch(e, match, sampleName,myVcfReader.vcfFileName);
										}
									}
								} 
								else {									
								    // deal with genotype counts instead
								    if (match.infos.containsKey("GTS") && match.infos.containsKey("GTC")) {
								    	String[] gts = match.infos.get("GTS").split(",");
								    	String[] gtcs = match.infos.get("GTC").split(",");
								    	boolean matched = false;
								    	// test for similarity - just a quick n dirty approach for now
								    	if (e.ref.length() == 1 && e.alt.length() == 1) {
									    	String gt = e.alt + e.alt;
									    	String gt2 = e.alt + e.alt;
									    	for (int i = 0; i < gts.length; i++) {
									    		if (gts[i].equals(gt) || gts[i].equals(gt2)) {
									    			String gc = gtcs[i];
									    			if (gc.matches("\\d+") && Integer.parseInt(gc) > 0) {
									    				System.out.println("#INFO" + " match found via genotype counts, no sample data available: " + match.original);
									    				addVcfMatch(e,match,sampleName,myVcfReader.vcfFileName);
									    				matched = true;
									    			}
									    		}
									    	}
								    	}
								    	if (!matched) {
								    		System.out.println("#WARN found a potential match but no genotytpe information for " + e.chr + ":" + e.start + "-" + e.end + ":" + e.ref + ">" + e.alt + "\t" + e.gene + ":" + e.hgvs_protein + "\t" + "(" + e.inheritance + ")");
								    		System.out.println("#VCF entry for the potential match: " + match.original);
								    		addPotentialVcfMatch(e,match, sampleName,myVcfReader.vcfFileName);
								    	}
								    	
								    } else {
									System.out.println("#WARN found a match but no sample data for this position: " + e.chr + ":" + e.start + "-" + e.end + ":" + e.ref + ">" + e.alt + "\t" + e.gene + ":" + e.hgvs_protein + "\t" + "(" + e.inheritance + ")");
									System.out.println("#VCF entry for the potential match: " + match.original);
									addPotentialVcfMatch(e,match, sampleName,myVcfReader.vcfFileName);
								    }
								}							    
							}	
						}							
					    else {
						    // Records nothing for this entry; the warning goes to stderr, while
						    // the match notices above go to stdout.
						    System.err.println("#WARN currently unsupported inheritance '" + e.inheritance + "'");
						}
					}
				}
		    }						
			
		}

		if(verbosity > 0) System.out.println("Scanned " + valid + " valid files out of " + total_files);
		if(verbosity > 0) {
			// Both sizes count panel entries that had hits, not individual matches.
			if(matches.size() == 0) System.out.println("#INFO found no matches for any of the panel entries.");
			else if(matches.size() == 1) System.out.println("#Found matches for one panel entry.");
			else System.out.println("#INFO found matches for " + matches.size() + " panel entries.");
			if(potential_matches.size() > 0) {
				if(potential_matches.size() == 1) System.out.println("#Found potential matches for one panel entry.");
				else System.out.println("#INFO found potential matches for " + potential_matches.size() + " panel entries.");
			}
		}		

		// print matches
		if(verbosity > 0) System.out.println("\nMatches:\n--------");
		// Entries print in hash-map iteration order, not in panel or genomic order.
		if (matches.size() > 0)
		{
		    for (PanelEntry pe : matches.keySet())
		    {
				String phenotype = pe.phenotype;
				// Null phenotype and variant text are replaced with placeholders here; the
				// potential-match heading below has no such fallback.
				if(phenotype == null) phenotype = "(unknown phenotype)";
				String gv = pe.toGeneVariant();
				if(gv == null) gv = "(unknown genetic variant)";
				System.out.println("Matches for " + phenotype + ", " + gv + " are");
				// Confirmed and potential matches are both appended to `allMatches`, so the VCF
				// output contains both.
				for (Match m : matches.get(pe))
				{	
					// collect all results in one list
					allMatches.add(m);
					System.out.println("  " + m);
				}
		    }
		}
		else System.out.println("No matches");
		
		if(potential_matches.size() > 0) {
            // print potential matches
            if(verbosity > 0) System.out.println("\nPotential matches (inspect by hand):\n------------------------------------");
            for (PanelEntry pe : potential_matches.keySet()) {
		        System.out.println("Potential matches for " + pe.phenotype + ", " + pe.toGeneVariant() + " are");
		        for (Match m : potential_matches.get(pe)) {
					// collect all results in one list
					allMatches.add(m);
			    
				System.out.println("  " + m);
				// Potential matches also print the raw source record so they can be inspected by
				// hand.
				if (m instanceof VcfMatch)
					System.out.println("  VCF: " + ((VcfMatch)m).vcfEntry.original);
				else if (m instanceof CgaMatch) 
					System.out.println("  Original: " + ((CgaMatch)m).cgaEntry.original);
				
		        }
		    }
        }
		
		// write VCF output if requested
		if(FILE_VCF_OUT.length() > 0) {
			// `FILE_VCF_OUT` stays empty unless `-o` was given; `printVcfOutput` sorts
			// `allMatches` in place and writes one panel line per match.
			printVcfOutput(FILE_VCF_OUT, allMatches);
		}
		    	
    }
    
    /**
     * Prints usage to stdout; the caller in `main` exits with the `HELP` code afterwards.
     */
    public static void printHelp() {
        System.out.println("SearchForSuperheroes " + version);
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
    }
   
   
}
