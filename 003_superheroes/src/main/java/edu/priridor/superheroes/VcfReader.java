/*
 * Reads variant records from a VCF file that is either gzip-compressed or plain text. The
 * constructor picks an access path from the file name: a ".vcf.gz" with a readable ".tbi" index
 * beside it is queried through TabixReader, and anything else is scanned line by line. readHeader
 * runs at the end of construction and fills headers and sampleNames, and every VcfEntry built by a
 * region query is given those sample names. canRead guards each query, and main is a command-line
 * driver that prints either the header or the variants in a region.
 */
package edu.priridor.superheroes;

import edu.yu.einstein.genplay.core.multiGenome.tabixAPI.TabixIterator;
import edu.yu.einstein.genplay.core.multiGenome.tabixAPI.TabixReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Reader for VCF files.
 * We use tabix files to enable us to read in small chunks of 
 * bgzipped VCFs without the expense of reading the entire file.  
 */

public class VcfReader{
	

	String vcfFileName;
	/**
	 * Set in the constructor from the file name suffix alone; the file contents are never
	 * inspected.
	 */
	boolean isBgzip = true;
	boolean hasTabix = false;
	/**
	 * Cleared when the file cannot be opened; readHeader and both query methods check it before
	 * doing any work.
	 */
	boolean canRead = true;
	TabixReader tr;
	/**
	 * Both arrays start empty, so the getters return an empty array rather than null when header
	 * reading fails.
	 */
	String [] headers = new String[0];
	String [] sampleNames = new String[0];

	String fileFormat = "VCF";

	/**
	 * Shared by every plain-text query, which rewinds it to offset 0 before scanning.
	 */
	FileInputStream  vcfUncompressedInputStream;
	BufferedReader  vcfUncompressedReader;

	GZIPInputStream  vcfCompressedInputStream;
	BufferedReader  vcfCompressedReader;

	/**
	 * Opens a VCF file, reads the headers, and tests for a tabix index.
	 * 
	 * @param vcfFileName
	 */
	
	public VcfReader(String vcfFileName){
		this.vcfFileName = vcfFileName;
		
		// Only the ".vcf.gz" suffix selects the gzip path, so a file ending in just ".gz" is read
		// as plain text.
		if (this.vcfFileName.endsWith(".vcf.gz")){
			this.isBgzip = true;
			String tabixFileName = this.vcfFileName + ".tbi";
			File tabixFile = new File(tabixFileName);
			if (!tabixFile.exists()){
				System.err.println("#WARN no tabix file found for " + this.vcfFileName + ". Run tabix -p vcf <file.vcf.gz> to create an index for much faster access.");
				this.hasTabix = false;			
			}
			else if (!tabixFile.canRead()){
				System.err.println("#WARN cannot read tabix index for VCF file: " + tabixFileName);
				this.hasTabix = false;
			}
			else{
				this.hasTabix = true;
			}
			
			// The index can exist and be readable yet still fail to load here, in which case the
			// code falls back to a full scan.
			if (this.hasTabix){
				try {
					this.tr = new TabixReader(vcfFileName);
					this.hasTabix = true;
				} catch (IOException e) {
					System.err.println("#ERROR accessing tabix index " + tabixFileName);
					this.hasTabix = false;
				}
			}
			// Without a usable index, opening the gzip stream here makes canRead false when the
			// file is missing or is not gzip.
			if (!this.hasTabix){
				try {
					this.vcfCompressedInputStream = new GZIPInputStream(new FileInputStream(this.vcfFileName));
				} catch (FileNotFoundException e) {
					System.err.println("#ERROR reading from VCF file " + this.vcfFileName);
					this.canRead = false;
				} catch (IOException e) {
					System.err.println("#ERROR accessing VCF file " + this.vcfFileName);
					this.canRead = false;				
				}
				
			}
			

		}
		else{
			this.isBgzip = false;
			this.hasTabix = false;
			try {
				this.vcfUncompressedInputStream = new FileInputStream(this.vcfFileName);
			} catch (FileNotFoundException e) {
				System.err.println("#ERROR reading from VCF file " + this.vcfFileName);
				this.canRead = false;
			}
		}
		// Runs last so that sampleNames is set before any query builds entries.
		this.readHeader();
	}

	/**
	 * confirms whether or not the object was able to open the file
	 * @return true if file open for reading
	 */
	public boolean canRead(){
		return this.canRead;
	}

	/**
	 * get all variants for the region specified
	 * 
	 * @param chromosome
	 * @param start region start
	 * @param end region end
	 * @return List of VcfEntries
	 */
	public List<VcfEntry> getVariantsForRegion(String chromosome, int start, int end){
		
		// Returns null rather than an empty list when the file could not be opened.
		if (!this.canRead()){
			return null;
		}
		
		List<VcfEntry> l = new LinkedList<VcfEntry>();
		// Reversed bounds are swapped, so (500, 100) queries 100..500.
		if (start > end){
			int tmp = start;
			start = end;
			end = tmp;
		}
		
		if (this.isBgzip){
			if (this.hasTabix){
				// Widens the region by one on each side, so chromosome "1" with 100..200 becomes
				// "1:99-201".
				String tabixString = chromosome + ":" + (start - 1) + "-" + (end + 1);
				TabixIterator it = this.tr.query(tabixString);
				if (it != null){
					String line;
					try {
						while ((line = it.next()) != null){
							l.add(VcfEntry.makeFromVcfLine(line, this.sampleNames));
						}
					} catch (IOException e) {
						e.printStackTrace();
						// An error partway through discards the entries already collected and
						// returns an empty list.
						return new LinkedList<VcfEntry>();
					}
				}
				else{
					// try with "chr" prepended to chromosome
					tabixString = "chr" + chromosome + ":" + (start - 1) + "-" + (end + 1);
					it = this.tr.query(tabixString);
					if (it != null){
						String line;
						try {
							while ((line = it.next()) != null){
								l.add(VcfEntry.makeFromVcfLine(line, this.sampleNames));
							}
						} catch (IOException e) {
							e.printStackTrace();
							return new LinkedList<VcfEntry>();
						}
					}				
					
				}

			}
			else{
				try {
					// A fresh stream is opened for each call, so every query rescans the file from
					// the top; it is closed after the loop.
					GZIPInputStream compressedInputStream = new GZIPInputStream(new FileInputStream(this.vcfFileName));
					BufferedReader compressedReader = new BufferedReader(new InputStreamReader(compressedInputStream, "UTF-8"));
					String line = "";
					while ((line = compressedReader.readLine()) != null){
						// The trailing tab stops "1" from matching lines for "10", and it also
						// skips header lines.
						if (!line.startsWith(chromosome + "\t")){
							continue;
						}
						String f [] = line.split("\t");
						int ptr = Integer.parseInt(f[1]);
						int r = f[3].length();
						int a = f[4].length();
						// A record is kept if POS lies in [start, end], or if POS plus the ALT
						// length does; with start 100 and end 105, POS 98 with a five-letter ALT
						// gives 103 and is kept.
						if ((start <= ptr) && (end >= ptr)){
							l.add(VcfEntry.makeFromVcfLine(line, this.sampleNames));
						}
						else if ((start <= ptr + a) && (end >= ptr + a)){
							l.add(VcfEntry.makeFromVcfLine(line, this.sampleNames));					
						}
						else if (ptr > end){
							break;
						}

					}
					compressedReader.close();
				} catch (IOException e) {
					// Unlike the tabix path, an error here keeps whatever entries were collected
					// before it.
					e.printStackTrace();
				}
			}

		}
		else{
			try {
				// The shared stream is rewound, and a new BufferedReader wraps it each call,
				// because an earlier reader's buffer would hold stale data.
				this.vcfUncompressedInputStream.getChannel().position(0);
				this.vcfUncompressedReader = new BufferedReader(new InputStreamReader(this.vcfUncompressedInputStream));
				String line = "";
				while ((line = this.vcfUncompressedReader.readLine()) != null){
					if (!line.startsWith(chromosome + "\t")){
						continue;
					}
					String f [] = line.split("\t");
					int ptr = Integer.parseInt(f[1]);
					int r = f[3].length();
					int a = f[4].length();
					if ((start <= ptr) && (end >= ptr)){
						l.add(VcfEntry.makeFromVcfLine(line, this.sampleNames));
					}
					else if ((start <= ptr + a) && (end >= ptr + a)){
						l.add(VcfEntry.makeFromVcfLine(line, this.sampleNames));					
					}
					else if (ptr > end){
						break;
					}

	
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return l;
	}

	/**
	 * Fetches all VCF variants for the position and chromosome specified
	 * @param chromosome
	 * @param position
	 * @return List of VcfEntries
	 */
	public List<VcfEntry> getVariantsForRegion(String chromosome, int position){
		
		if (!this.canRead()){
			return null;
		}
		return this.getVariantsForRegion(chromosome, position, position);
	}
	
	
	/**
	 * Opens its own reader, separate from the query streams, and collects the leading '#' lines up
	 * to the first data line.
	 */
	void readHeader(){
		if (!this.canRead()) return;
		List<String> l = new LinkedList<String>();
		try {
			GZIPInputStream is2 = null;
			BufferedReader reader = null;
			if (this.isBgzip){
				is2 = new GZIPInputStream(new FileInputStream(this.vcfFileName));
				reader = new BufferedReader(new InputStreamReader(is2, "UTF-8"));
			}
			else{
				reader = new BufferedReader(new FileReader(this.vcfFileName));
			}
			String line = "";
			while ((line = reader.readLine()) != null) {	
				if (!line.startsWith("#")){
					break;
				}
				l.add(line);
				// A "#CHROM" line with 8 columns has no sample columns and gets one placeholder
				// name; otherwise the columns from index 9 onward are the samples, so 11 columns
				// give 2 names.
				if (line.startsWith("#CHR")){
					String h [] = line.split("\t");
					if (h.length == 8){
						this.sampleNames = new String[1];
						this.sampleNames[0] = "NoIndividualSample";
					}
					else{
						this.sampleNames = new String[h.length - 9];
						for (int i = 9; i < h.length; i++){
							this.sampleNames[i - 9] = h[i];
						}
					}					
				}
				else if (line.toLowerCase().matches("\\#\\#?fileformat\\s*\\=.*")){
					this.fileFormat = line.replaceFirst("^.*?\\=(.*)$", "$1").trim();
				}
			}
			reader.close();
			if (is2 != null){
				is2.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If reading failed, the list is empty and headers becomes an empty array.
		this.headers = new String[l.size()];
		for (int i = 0; i < l.size(); i++){
			this.headers[i] = l.get(i);
		}
	}
	
	/**
	 * get the headers in the VCF file.
	 * 
	 * @return headers, starting with '#'
	 */
	public String [] getHeaders(){
		// An empty result triggers a re-read, so a file with no header lines is read again on
		// every call.
		if (this.headers == null || this.headers.length == 0){
			this.readHeader();
		}
		return this.headers;
	}
	
	/**
	 * Returns the names of the samples in the VCF file
	 * 
	 * @return sample names
	 */
	public String [] getSampleNames(){
		return this.sampleNames;
	}
		
	
	/**
	 * Runs a command-line test of this library
	 * 
	 * @param args
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void main(String args[]) throws FileNotFoundException, IOException{
		// Usage is printed, with exit status 1, for no arguments or for "-h", "--h", "-help" or
		// "--help".
		if ((args.length == 0) || (args[0].toLowerCase().matches("\\-\\-?h(elp)?"))){
			System.out.println("VcfReader <file.vcf.gz> {<chr> <start> <end>}");
			System.out.println("If a chromosomal region is given, scans the VCF for matching variants and prints them to STDOUT.");
			System.out.println("If not region is given, prints the VCF header.");
			System.exit(1);
		}
		VcfReader vr = new VcfReader(args[0]);
		// Exactly four arguments run a region query and exactly one prints the header; any other
		// count prints nothing.
		if (args.length == 4){
			for (VcfEntry vcfEntry: vr.getVariantsForRegion(args[1], Integer.parseInt(args[2]),Integer.parseInt(args[3]))){
				System.out.println(vcfEntry.toString());
			}
		}
		else if (args.length == 1){
			for (String h: vr.getHeaders()){
				System.out.println(h);
			}
		}
		
	}



}
