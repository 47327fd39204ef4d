/*
 * Gathers matches between master-panel entries and records read from VCF, GFF or CGA inputs, and
 * writes them out as VCF lines. Each match is stored twice in shared static state: under its panel
 * entry in a map, and in one flat list. The panel has to be loaded through readSuperHeroPanel
 * before printVcfOutput runs, because the output header and extra INFO fields come from that
 * panel. Fatal errors end the whole process through System.exit, with the ordinal of an ErrorCodes
 * constant as the exit status.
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
     * Maps each panel entry to its matches, in the order they were added; the add methods create a
     * list the first time an entry is seen.
     */
    static Map<PanelEntry,List<Match> > matches = new HashMap<PanelEntry,List<Match> >();
    
    
    /**
     * A leading '#' means a classpath resource rather than a file path; for example, "#panel.vcf"
     * is loaded as the resource "/panel.vcf".
     */
    static String FILE_PANEL_VCF = "#panel.vcf";
    static String FILE_GENE_LIST = "#genes.list";
    static String FILE_VCF_OUT = "";
    static boolean overwrite_output = false;
    static SuperheroPanel panel = null;
	
	/**
	 * Exit statuses are the ordinals of these constants (OKAY is 0, CANT_OUTPUT is 11), so
	 * reordering or inserting constants changes every exit code the tool reports.
	 */
	enum ErrorCodes { OKAY, HELP, NOINPUT, FILENOTFOUND, UNSUPPORTED_FORMAT, NOTBGZIP, NOTABIX, UNKNOWN_PARAM, NOPANEL, NOSUCHFOLDER, NOINPUTFILES, CANT_OUTPUT };

	
	/***********************
	 *  C O M M O N   I/O  *
	 ***********************/
	
	

    static int verbosity = 0;
    static boolean skip_no_tbi = false;
    /**
     * Holds every match from all panel entries in one list, in the order they were added.
     */
    static List<Match> allMatches = new LinkedList<Match>();
    public static String prefix_chr = "";

	// reads the master panel; a leading '#' marks a bundled resource
	static boolean readSuperHeroPanel(){
		try { 
			
			if(FILE_PANEL_VCF.startsWith("#")){

				try{
				
					// The leading '#' is cut off and '/' is put in front, so the resource is
					// looked up from the classpath root.
					InputStream is = SuperheroPanel.class.getResourceAsStream("/"+FILE_PANEL_VCF.substring(1));
	
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					panel = SuperheroPanel.makeFromVcfFile(br);
					br.close();
					
				}catch(NullPointerException ne){
					System.err.println("#ERROR accessing master panel "+FILE_PANEL_VCF);
					System.exit(ErrorCodes.NOPANEL.ordinal());				
				}
				
			}else{
				panel = SuperheroPanel.makeFromVcfFile(FILE_PANEL_VCF);
			}
			
			
		} catch (IOException e) {
			System.err.println("#ERROR accessing master panel "+FILE_PANEL_VCF);
			System.exit(ErrorCodes.NOPANEL.ordinal());
		}
		// Failures above have already exited, so panel is set here; the method therefore only ever
		// returns true.
		if(verbosity>=1)	System.err.println("#INFO --- Loaded master panel with "+panel.entries.size()+" entries");
		
		return true;
	}

	static boolean readSuperHeroPanel(String panel_file){
		FILE_PANEL_VCF = panel_file;		
		return readSuperHeroPanel();
	}

	
	/**
	 * Returns the paths from a list file in their file order; a single unreadable path aborts the
	 * whole run with FILENOTFOUND instead of being skipped.
	 */
	static List<String> readFilesFromList(String fn_file_list){
		List<String> files = new LinkedList<String>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(fn_file_list));
			String line = "";
			while( (line = br.readLine())!=null){
				line = line.trim();
				// Lines starting with '#', blank lines and repeated paths are skipped; duplicates
				// are found with a linear contains over the paths collected so far.
				if(line.startsWith("#"))	continue;
				else if(line.length()==0)	continue;
				else if(files.contains(line))	continue;
				
				File f = new File(line);
				if(!(f.exists() && f.canRead())){
					System.err.println("#ERROR accessing file: "+line);
					System.exit(ErrorCodes.FILENOTFOUND.ordinal());
				}
				files.add(line);
			}
			br.close();
		} catch (IOException e) {
			System.err.println("#ERROR accessing input file: "+fn_file_list);
			System.exit(ErrorCodes.NOINPUT.ordinal());
		} 
		return files;
	}
	
	
	
	
	public static void addVcfMatch(PanelEntry entry, VcfEntry vcf, String sampleID, String fn_input_vcf){
		
		VcfMatch vcfmatch = new VcfMatch(entry, vcf, fn_input_vcf);
		vcfmatch.sampleName = sampleID;
		vcfmatch.sampleFormatData = vcf.samplesToData.get(sampleID);
		
		// Reuses the existing list when the entry is already present, so put just stores the same
		// list again.
		List<Match> entryMatches = new LinkedList<Match>();
		if(matches.containsKey(entry)){
			entryMatches = matches.get(entry);
		}
		entryMatches.add(vcfmatch);
		matches.put(entry, entryMatches);
		
		allMatches.add(vcfmatch);
	}
	
	
	
	public static void addVcfMatch(PanelEntry entry, VcfEntry vcf, SnpEff eff, String sampleID, String fn_input_vcf){
		
		// Writes the effect annotation into the VCF record's own infos map; printVcfOutput later
		// reads "EFF" from there and appends it to the INFO column.
		vcf.infos.put("EFF", eff.original);
		
		VcfMatch vcfmatch = new VcfMatch(entry, vcf, fn_input_vcf);
		vcfmatch.sampleName = sampleID;
		vcfmatch.sampleFormatData = vcf.samplesToData.get(sampleID);
		
		List<Match> entryMatches = new LinkedList<Match>();
		if(matches.containsKey(entry)){
			entryMatches = matches.get(entry);
		}
		entryMatches.add(vcfmatch);
		matches.put(entry, entryMatches);

		allMatches.add(vcfmatch);
	}
	
	
	public static void addGffMatch(PanelEntry entry, GffEntry gff, String fn_input_gff){
		
		GffMatch gffmatch = new GffMatch(entry, gff, fn_input_gff);
		
		List<Match> entryMatches = new LinkedList<Match>();
		if(matches.containsKey(entry)){
			entryMatches = matches.get(entry);
		}
		entryMatches.add(gffmatch);
		matches.put(entry, entryMatches);

		allMatches.add(gffmatch);
		
		
	}



	public static void addCgaMatch(PanelEntry entry, CgaEntry cga, String sampleID, String fn_input_cga){
		
		CgaMatch cgamatch = new CgaMatch(entry, cga, fn_input_cga);
		cgamatch.sampleName = sampleID;
		
		List<Match> entryMatches = new LinkedList<Match>();
		if(matches.containsKey(entry)){
			entryMatches = matches.get(entry);
		}
		entryMatches.add(cgamatch);
		matches.put(entry, entryMatches);

		allMatches.add(cgamatch);
		
		
	}
	
	
	public static void printErrorCodes(){

		System.out.println(ErrorCodes.OKAY.ordinal()+"\tOkay");
	 	System.out.println(ErrorCodes.HELP.ordinal()+"\tHelp screen requested");
	 	System.out.println(ErrorCodes.NOINPUT.ordinal()+"\tNo input file");
	 	System.out.println(ErrorCodes.FILENOTFOUND.ordinal()+"\tFile not found");
	 	System.out.println(ErrorCodes.UNSUPPORTED_FORMAT.ordinal()+"\tUnsupported format or unknown file extension");
	 	System.out.println(ErrorCodes.NOTABIX.ordinal()+"\tTabix index not found for bgzipped file");
	 	System.out.println(ErrorCodes.NOTBGZIP.ordinal()+"\tZipped file appears not to be a bgzip file");
	 	System.out.println(ErrorCodes.UNKNOWN_PARAM.ordinal()+"\tCommand line parameter not recognized");
	 	System.out.println(ErrorCodes.NOPANEL.ordinal()+"\tError accessing master panel");
	 	System.out.println(ErrorCodes.NOSUCHFOLDER.ordinal()+"\tNo such input folder");
	 	System.out.println(ErrorCodes.NOINPUTFILES.ordinal()+"\tNo such input files to process");
	 	System.out.println(ErrorCodes.CANT_OUTPUT.ordinal()+"\tError writing output file");
		
	}




	public static void printVcfOutput(String fn_vcf_out, List<Match> some_matches) {
		// A null or empty list writes nothing, not even a header file.
		if(some_matches==null || some_matches.size()==0)	return;
		
		// Sorts the caller's list in place by the natural ordering of Match.
		Collections.sort(some_matches);
		
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(fn_vcf_out));
			
			
			// The panel's own VCF header is copied when it has one; otherwise a minimal VCFv4.1
			// header with a single SAMPLE column is written.
			if(panel.vcfHeaderLines!=null && panel.vcfHeaderLines.size()>0){
				
				for(String vcfheaderline : panel.vcfHeaderLines){
					bw.write(vcfheaderline);
					bw.newLine();
				}
								
			}else{
				bw.write("##fileformat=VCFv4.1");
				bw.newLine();			
				bw.write("#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tSAMPLE");
				bw.newLine();	
			}


					
			for(Match m : some_matches){
				
				// The FORMAT column always starts with SAMPLE and FILE; for example, format codes
				// GT and DP give "SAMPLE:FILE:GT:DP" with sample value "S1:in.vcf:0/1:12".
				String fmt = "SAMPLE:FILE";
				
				String smpl = m.sampleName+":"+m.sourceFilename;
				
				if(m instanceof VcfMatch){
					VcfMatch vm = (VcfMatch) m;

					// deal with info field
					String infos = vm.vcfEntry.info;
					// The panel entry's INFO data is added after the input record's original INFO
					// text, separated by ';'.
					infos += ";"+m.panelEntry.makeInfoField();
					
					if(vm.vcfEntry.infos.get("EFF")!=null){
						infos += ";EFF="+vm.vcfEntry.infos.get("EFF");
					}
					
					// output
					bw.write(vm.vcfEntry.chr + "\t"
							+ vm.vcfEntry.pos + "\t" 
							+ vm.vcfEntry.id + "\t"
							+ vm.vcfEntry.ref + "\t"
							+ vm.vcfEntry.alt + "\t"
							+ vm.vcfEntry.qual + "\t"
							+ vm.vcfEntry.filter + "\t"
							+ infos
							);
					
					// FORMAT field 

					for(String fc : vm.vcfEntry.formatCodes){
						
						String value = vm.vcfEntry.sampleNameToKeyValuePairs.get(m.sampleName).get(fc);
						
						fmt+=":"+fc;
						smpl+=":"+value;
												
					}
					
					// sample!
					bw.write("\t"+fmt+"\t"+ smpl);
					
				}else{
					// GFF, CGA and other non-VCF matches take their columns from the panel entry
					// itself, and their sample column holds only the sample name and the source
					// file.
					bw.write(m.panelEntry.toVCFnoFormatAndSample());
					bw.write("\t"+fmt+"\t"+ smpl);
				}
				
				

				bw.newLine();
			}
			
			
			bw.close();
			
		} catch (IOException e) {
			System.err.println("#ERROR writing output file "+fn_vcf_out);
			System.exit(ErrorCodes.CANT_OUTPUT.ordinal());			
		}				
		
		
	}

}
