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
	 * Confirmed matches per panel entry. The add*Match methods create an entry's list on its first
	 * match and append to it afterwards.
	 */
	static Map<PanelEntry,List<Match>> matches;
    /** panel file; a leading # denotes a resource bundled on the classpath */
    static String FILE_PANEL_VCF = "#panel.vcf";
    static String FILE_GENE_LIST = "#genes.list";
    static String FILE_VCF_OUT = "";
    static SuperheroPanel panel = null;     // current variant panel to check for
    static int verbosity = 0;
    /** when set, skip compressed files that don't come with a tbi tabix index file */
    static boolean skip_no_tbi = false;

    static List<Match> allMatches;
    
	/** error codes; using ordinal to return them in the main() method */
	enum ErrorCodes {
		/**
		 * Constants are returned by ordinal as the exit status, so OKAY is 0, NOPANEL is 8 and
		 * CANT_OUTPUT is 11. Inserting or reordering constants shifts every code after that point.
		 */
		OKAY,
		HELP,
		NOINPUT,
		FILENOTFOUND,
		UNSUPPORTED_FORMAT,
		NOTBGZIP,
		NOTABIX,
		UNKNOWN_PARAM,
		NOPANEL,
		NOSUCHFOLDER,
		NOINPUTFILES,
		CANT_OUTPUT
	}
	
	static {
		matches = new HashMap<PanelEntry,List<Match>>();
		allMatches = new LinkedList<Match>();		
	}
	
	/** optional prefix of chromosome names used in the scanned files, e.g. 'chr' */
	public static String prefix_chr = "";

    
	/**
	 * Reads the master panel, either from the bundled resource or from a file on disk
	 * @return true
	 */
    static boolean readSuperHeroPanel() {
        try {
            if(FILE_PANEL_VCF.startsWith("#")) {
                try {
                    // The leading # is replaced by /, so "#panel.vcf" is looked up as "/panel.vcf"
                    // from the classpath root. A missing resource gives a null stream, and
                    // wrapping it throws the NullPointerException caught below.
                    InputStream istream = SuperheroPanel.class.getResourceAsStream("/" + FILE_PANEL_VCF.substring(1));
                    BufferedReader in = new BufferedReader(new InputStreamReader(istream));
                    panel = SuperheroPanel.makeFromVcfFile(in);
                    in.close();
                } catch (java.lang.NullPointerException npe) {
                    System.err.println("#ERROR accessing master panel " + FILE_PANEL_VCF);
                    System.exit(ErrorCodes.NOPANEL.ordinal());
                }
            } else {
                panel = SuperheroPanel.makeFromVcfFile(FILE_PANEL_VCF);
            }
        } catch(IOException ioex) {
        	System.err.println("#ERROR accessing master panel " + FILE_PANEL_VCF);
        	System.exit(ErrorCodes.NOPANEL.ordinal());
        }
        if(verbosity >= 1) {
        	System.err.println("#INFO --- Loaded master panel with " + panel.entries.size() + " entries");
        }
        return true;
    }
    
    /**
	 * Reads a panel file from disk, overriding the default one
	 * @return true
	 */
    static boolean readSuperHeroPanel(String panelFile) {
    	FILE_PANEL_VCF = panelFile;
    	return(readSuperHeroPanel());
    }
    
    /**
     * Reads abs paths to files to be processed from an externally provided list, one path
     * per line. Empty lines (whitespace only) and lines starting with # are treated as comments.
     * @param listFile file with a list of paths of files that should be processed
     * @return list of valid file names provided in listfile
     */
    static List<String> readFilesFromList(String listFile) {    	
    	List<String> result = new LinkedList<String>();
    	try {
    		BufferedReader in = new BufferedReader(new FileReader(listFile));
    		String str = "";
    		while((str = in.readLine()) != null) {
    			str = str.trim();
    			// Lines are trimmed before the comment, blank and duplicate checks, so " a.vcf"
    			// and "a.vcf" count as one entry. A single unreadable path ends the whole run
    			// rather than being skipped.
    			if(str.startsWith("#") || str.length() == 0 || result.contains(str)) continue;
    			File f = new File(str);
    			if(!f.exists() || !f.canRead()) {
    				System.err.println("#ERROR accessing file: " + str);    				
    				System.exit(ErrorCodes.FILENOTFOUND.ordinal());
    			}
    			else result.add(str);
    		}
    		in.close();
    	} catch(IOException ioex) {
    		System.err.println("#ERROR accessing input file: " + listFile);
    		System.exit(ErrorCodes.NOINPUT.ordinal());
    	}
    	return result;
    }
    
    public static void addVcfMatch(PanelEntry panelEntry, VcfEntry vcfEntry, String sampleName, String sourceFilename) {
        VcfMatch match = new VcfMatch(panelEntry, vcfEntry,sourceFilename);
        match.sampleName = sampleName;
        match.sampleFormatData = vcfEntry.samplesToData.get(sampleName);
        // Get-or-create: the fresh list is kept only when the entry has no list yet. Otherwise put
        // stores the same list back.
        List<Match> lst = new LinkedList<Match>();
        if (matches.containsKey(panelEntry)) {
            lst = matches.get(panelEntry);
        }
        lst.add(match);
        matches.put(panelEntry,lst);
	}

    public static void addGffMatch(PanelEntry panelEntry, GffEntry gffEntry, String sourceFilename) {
        GffMatch match = new GffMatch(panelEntry, gffEntry, sourceFilename);
        List<Match> lst = new LinkedList<Match>();
        if (matches.containsKey(panelEntry)) {
            lst = matches.get(panelEntry);
        }
        lst.add(match);
        matches.put(panelEntry,lst);
    }

    public static void addCgaMatch(PanelEntry panelEntry, CgaEntry cgaEntry, String sample, String sourceFilename) {
        CgaMatch match = new CgaMatch(panelEntry, cgaEntry,sourceFilename);
        match.sampleName = sample;
        List<Match> lst = new LinkedList<Match>();
        if (matches.containsKey(panelEntry)) {
            lst = matches.get(panelEntry);
        }
        lst.add(match);
        matches.put(panelEntry,lst);
    }

    public static void printErrorCodes() 
    {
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

    public static void printVcfOutput(String fout, List<Match> results) {
    	// sort matches for printing
    	Collections.sort(results);
    	try {
    		BufferedWriter out = new BufferedWriter(new FileWriter(fout));
    		// The panel's header lines are copied so the output carries its meta lines. A panel
    		// without them gets a minimal VCFv4.1 header.
    		if(panel.vcfHeaderLines != null && panel.vcfHeaderLines.size() > 0) {
    			for(String headerLine : panel.vcfHeaderLines) {
    				out.write(headerLine); out.newLine();
    			}
    		} else {
    			// default header
    			out.write("##fileformat=VCFv4.1"); out.newLine();
    			out.write("#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tSAMPLE"); out.newLine();
    		}
    		for(Match res : results) {
    			// Each record is the panel entry's VCF line, not the scanned file's. Sample and
    			// source file follow as a trailing tab-separated field.
    			out.write(res.panelEntry.toVCF());
    			out.write("\t#sample=" + res.sampleName + ", file=" + res.sourceFilename);
    			out.newLine();
    		}
    		out.close();
    	} catch(IOException ioex) {
    		System.err.println("#ERROR writing output file " + fout);
    		System.exit(ErrorCodes.CANT_OUTPUT.ordinal());
    	}
    }
}
