/*
 * Holds the state and helpers shared by the superhero scanners: the panel file path, the loaded
 * panel, and a registry of the matches found in input files. A scanner first calls
 * readSuperHeroPanel, which fills panel from a path or, for names starting with #, from a
 * classpath resource; panel must be set before printVcfOutput runs. Each add method files a hit
 * under its panel entry in matches and also in the flat allMatches list. Failures end the program
 * through System.exit, using the ordinal of an ErrorCodes constant as the status.
 */
package edu.priridor.superheroes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class ScanForSuperheroes {


	/**
	 * Keyed by panel entry, with a list that grows as hits are added, so size() counts the entries
	 * that have at least one hit.
	 */
	static Map<PanelEntry,List<Match>> matches = new HashMap<PanelEntry,List<Match>>();
	/**
	 * A leading # marks a classpath resource, so #panel.vcf is loaded as /panel.vcf from the JAR.
	 */
	static String FILE_PANEL_VCF = "#panel.vcf";
	
	static String FILE_GENE_LIST = "#genes.list";
	static String FILE_VCF_OUT = "";
	static boolean overwrite_output = false;
	
	static SuperheroPanel panel = null;
	
	static int verbosity = 0;
	static boolean skip_no_tbi = false;
	
	/**
	 * Every hit from all panel entries, in the order added, kept alongside the per-entry lists in
	 * matches.
	 */
	static List<Match> allMatches = new LinkedList<Match>();

	public static String prefix_chr = ""; // if chromosome name is "21" but panel needs "chr21", then we set this to "chr"; otherwise ""

	/**
	 * Read in the panel from FILE_PANEL_VCF; a name starting with "#" refers to a resource in this JAR archive
	 * @return true; exits the program if the panel cannot be read
	 */
	static boolean readSuperHeroPanel() {
		try {
			if (FILE_PANEL_VCF.startsWith("#")) {
				try {
					// getResourceAsStream gives null for a missing resource; the InputStreamReader
					// constructor then throws NullPointerException, which the catch below turns
					// into a NOPANEL exit, status 8.
					InputStream is = SuperheroPanel.class.getResourceAsStream("/" + FILE_PANEL_VCF.substring(1));
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					panel = SuperheroPanel.makeFromVcfFile(br);
					br.close();
				} catch (java.lang.NullPointerException error) {
					System.err.println("#ERROR accessing master panel " + FILE_PANEL_VCF);
					System.exit(ErrorCodes.NOPANEL.ordinal());					
				}
			} else {
				panel = SuperheroPanel.makeFromVcfFile(FILE_PANEL_VCF);
			}
		} catch (IOException e) {
			System.err.println("#ERROR accessing master panel " + FILE_PANEL_VCF);
			System.exit(ErrorCodes.NOPANEL.ordinal());			
		}
		// This line prints only at verbosity 1 or higher.
		if (verbosity >= 1) System.err.println("#INFO --- Loaded master panel with " + panel.entries.size() + " entries");
		return true;
	}
	

	/**
	 * Reads in the panel from the given vcf file
	 * @param panelFile
	 * @return true; exits the program if the panel cannot be read
	 */
	static boolean readSuperHeroPanel(String panelFile) {
		// This replaces the shared path, so later calls without an argument read the same file.
		FILE_PANEL_VCF = panelFile;
		return readSuperHeroPanel();
	}
	
	
	static List<String> readFilesFromList(String filenameWithNamesOfInputFiles) {
		
		List<String> allFiles = new LinkedList<String>();
		
		BufferedReader in;
		try {
			in = new BufferedReader(new FileReader(filenameWithNamesOfInputFiles));
			String line = "";
			while((line = in.readLine()) != null) {
				// Lines are trimmed before the checks, so an indented # line is also a comment;
				// duplicates are caught only within this one list.
				line = line.trim();
				// Skip empty lines, comment lines and duplicates
				if (line.startsWith("#") || line.length() == 0 || allFiles.contains(line)) {
					continue;
				} else {				
					File f = new File(line);			
					// A single unreadable path aborts the whole run with FILENOTFOUND, status 3,
					// instead of being skipped.
					if (f.exists() && f.canRead()) {
						allFiles.add(line);
					} else {
						System.err.println("#ERROR accessing file: " + line);
						System.exit(ErrorCodes.FILENOTFOUND.ordinal());
					}
				}
			}			
			in.close();
		} catch (IOException e) {
			// A missing or unreadable list file exits with NOINPUT, status 2.
			System.err.println("#ERROR accessing input file: " + filenameWithNamesOfInputFiles);
			System.exit(ErrorCodes.NOINPUT.ordinal());
		}
		return allFiles;
	}

	
	public static void addVcfMatch(PanelEntry entry, VcfEntry variant, String sample, String filename) {
		VcfMatch match = new VcfMatch(entry, variant, filename);
		match.sampleName = sample;
		match.sampleFormatData = variant.samplesToData.get(sample);
		// A fresh list is used only for an entry's first hit; later hits append to the stored
		// list, and put then simply reinserts it.
		List<Match> entryList = new LinkedList<Match>();
		if (matches.containsKey(entry)) {
			entryList = matches.get(entry);
		}
		entryList.add(match);
		matches.put(entry, entryList);
		allMatches.add(match);
	}

	public static void addGffMatch(PanelEntry entry, GffEntry variant, String filename) {
		GffMatch match = new GffMatch(entry, variant, filename);
		List<Match> entryList = new LinkedList<Match>();
		if (matches.containsKey(entry)) {
			entryList = matches.get(entry);
		}
		entryList.add(match);
		matches.put(entry, entryList);
		allMatches.add(match);	
	}

	
	public static void addCgaMatch(PanelEntry entry, CgaEntry variant, String sample, String filename) {
		CgaMatch match = new CgaMatch(entry, variant, filename);
		match.sampleName = sample;
		List<Match> entryList = new LinkedList<Match>();
		if (matches.containsKey(entry)) {
			entryList = matches.get(entry);
		}
		entryList.add(match);
		matches.put(entry, entryList);
		allMatches.add(match);
	}

	
	// Error codes returned to the shell at exit
	enum ErrorCodes {
		/**
		 * Exit statuses are the constants' ordinal values, so their order fixes the numbers;
		 * inserting or moving a constant changes the codes that calling scripts see.
		 */
		OKAY,  			// no error 0
		HELP,			// help output requested 1
		NOINPUT,		// no input file specified 2
		FILENOTFOUND,	// file not found 3
		UNSUPPORTED_FORMAT, // unsupported format, unknown file extension 4
		NOTBGZIP,		// bgzip file is messed up 5
		NOTABIX,		// missing tabix index file is missing .tbi 6
		UNKNOWN_PARAM,	// unknown command line parameter (starting with minus) 7
		NOPANEL,		// error accessing master panel 8
		NOSUCHFOLDER,	// no such input folder 9
		NOINPUTFILES, 	// no such input files to process 10
		CANT_OUTPUT	    // error writing output file 11
	};

	
	
	public static void printErrorCodes() {
		// The numbers come from ordinal(), so they stay in step with the enum even where lines are
		// listed out of order, as NOTABIX and NOTBGZIP are.
		System.out.println(ErrorCodes.OKAY.ordinal() + "\tOkay");
		System.out.println(ErrorCodes.HELP.ordinal() + "\tHelp screen requested");
		System.out.println(ErrorCodes.NOINPUT.ordinal() + "\tNo input file");
		System.out.println(ErrorCodes.FILENOTFOUND.ordinal() + "\tFile not found");
		System.out.println(ErrorCodes.UNSUPPORTED_FORMAT.ordinal() + "\tUnsupported format or unknown file extension");
		System.out.println(ErrorCodes.NOTABIX.ordinal() + "\tTabix index not found for bgzipped file");
		System.out.println(ErrorCodes.NOTBGZIP.ordinal() + "\tZipped file appears not to be a bgzip file");
		System.out.println(ErrorCodes.UNKNOWN_PARAM.ordinal() + "\tCommand line parameter not recognized");
		System.out.println(ErrorCodes.NOPANEL.ordinal() + "\tError accessing master panel");
		System.out.println(ErrorCodes.NOSUCHFOLDER.ordinal() + "\tNo such input folder");
		System.out.println(ErrorCodes.NOINPUTFILES.ordinal() + "\tNo such input files to process");
		System.out.println(ErrorCodes.CANT_OUTPUT.ordinal() + "\tError writing output file");		
	}

	public static void printVcfOutput(String filename, List<Match> variants) {
		// With no hits, no output file is created at all.
		if (variants == null || variants.size() == 0) return;
		// This sorts the caller's list in place by Match's natural ordering.
		Collections.sort(variants);
		BufferedWriter out;
		try {
			out = new BufferedWriter(new FileWriter(filename));
			// The panel's own header lines are copied when present; otherwise a minimal VCF 4.1
			// header with one SAMPLE column is written.
			if (panel.vcfHeaderLines != null && panel.vcfHeaderLines.size() > 0) {
				for(String line: panel.vcfHeaderLines) {
					out.write(line);
					out.newLine();
				}
			} else {
				out.write("##fileformat=VCFv4.1");
				out.newLine();
				out.write("#CHROM\t" + "POS\t" + "ID\t" + "REF\t" + "ALT\t" + "QUAL\t" + "FILTER\t" + "INFO\t" +  "FORMAT\t" + "SAMPLE");
				out.newLine();			
			}
			for(Match thisVariant: variants) {
				out.write(thisVariant.panelEntry.toVCFnoFormatAndSample());
				// Every line starts its format with SAMPLE and FILE; VcfMatch rows append each of
				// the variant's format keys, e.g. keys GT and DP give SAMPLE:FILE:GT:DP with
				// values like S1:/in/a.vcf:0/1:30.
				String format = "SAMPLE:FILE";
				String sample = thisVariant.sampleName + ":" + thisVariant.sourceFilename;			
				if (thisVariant instanceof VcfMatch) {
					VcfMatch castedVariant = (VcfMatch) thisVariant;					
					for(String key: castedVariant.vcfEntry.formatCodes) {
						String value = castedVariant.vcfEntry.sampleNameToKeyValuePairs.get(thisVariant.sampleName).get(key);
						format += ":" + key;
						sample += ":" + value;
					}
				}
				out.write("\t" + format + "\t" + sample);
				out.newLine();				
			}
			out.close();
		} catch (IOException e) {
			System.err.println("#ERROR writing output file " + filename);
			// Any write failure ends the program with CANT_OUTPUT, status 11.
			System.exit(ErrorCodes.CANT_OUTPUT.ordinal());
		}
	}
}
