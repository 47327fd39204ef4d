/*
 * Reads GFF variants in one of three modes fixed by the constructor. A bgzip file with a readable
 * tabix index is queried by region. A gzip file without one is decompressed and scanned from the
 * start. A plain file is rescanned through one stream that is rewound on each query. The
 * constructor sets isBgzip, hasTabix and canRead, then collects header lines. getVariantsForRegion
 * turns matching lines into GffEntry objects, and main offers a command-line lookup.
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
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class GffReader {

	String gffFileName;
	boolean isBgzip = true;
	boolean hasTabix = false;
	/**
	 * Cleared when a stream fails to open; query methods then return null and readHeader does
	 * nothing.
	 */
	boolean canRead = true;
	TabixReader tabixReader;
	
	String[] headers = new String[]{};
	String fileFormat = "GFF";
	
	FileInputStream gffUncompressedInputStream;
	BufferedReader gffUncompressedReader;
	
	GZIPInputStream gffCompressedInputStream;
	BufferedReader gffCompressedReader;
	
	/**
	 * When true, the scans assume ascending start positions within a chromosome and stop at the
	 * first line that starts after the query end.
	 */
	public boolean sorted = true;
	
	/**
	 * The mode depends only on the ".gff.gz" suffix. Any other name, including other gzip files,
	 * is read as plain text.
	 */
	public GffReader(String gffFileName) {		
		this.gffFileName = gffFileName;

		// File name must end in .gff.gz if bgzip is used.
		if (gffFileName.endsWith(".gff.gz")) {
			
			// Check if tabix index exists
			this.isBgzip = true;
			// The index must sit beside the data file with ".tbi" appended.
			String tabixFileName = gffFileName + ".tbi";
			File f = new File(tabixFileName);
			
			if (!f.exists()) {
				System.err.println("#WARN no tabix file found for "+gffFileName+". "+
						"Run tabix -p gff <file.gff.gz> to create an index for much faster access.");
				hasTabix = false;
			}
			else {
				if (!f.canRead()) {
					System.err.println("#WARN cannot read tabix index for GFF file: "+tabixFileName);
					hasTabix=false;
				} 
				else
					hasTabix=true;
			}
			
			// If the tabix reader fails to open, the reader falls back to scanning the
			// decompressed stream.
			if (hasTabix) {
				try {
					this.tabixReader = new TabixReader(gffFileName);
					this.hasTabix = true;
				} catch (IOException e) {
					System.err.println("#ERROR accessing tabix index "+tabixFileName);
					this.hasTabix=false;
				}
			}
			
			if (!this.hasTabix) {
				try {
					this.gffCompressedInputStream=new GZIPInputStream(new FileInputStream(this.gffFileName));
				} catch (FileNotFoundException e) {
					System.err.println("#ERROR reading from GFF file "+this.gffFileName);
					this.canRead=false;
				} catch (IOException e) {
					System.err.println("#ERROR accessing GFF file "+this.gffFileName);
					this.canRead=false;
				}
				
			}
		}
		else {
			// Normal GFF
			this.isBgzip=false;
			this.hasTabix=false;
			try {
				this.gffUncompressedInputStream = new FileInputStream(this.gffFileName);
			} catch (FileNotFoundException e) {
				System.err.println("#ERROR reading from GFF file "+this.gffFileName);
				this.canRead=false;
			}
			
		}

		// readHeader returns at once if opening failed, leaving headers empty.
		this.readHeader();
		
	}
	
	public boolean canRead() {
		return this.canRead;
	}
	
	public List<GffEntry> getVariantsForRegion(String chr, int start, int end) {
		// null, rather than an empty list, signals that the file could not be read.
		if (!canRead()) return null;
		
		List<GffEntry> gffEntries = new LinkedList<GffEntry>();
		

		// Reversed bounds are swapped, so (200, 100) searches 100..200.
		if (start>end) {
			int tempStart = start;
			start = end;
			end   = tempStart;
		}
		
		if (this.isBgzip) {
			if (this.hasTabix) {
				// The region string is padded by one base on each side; for chr "1" with 100..200
				// it becomes "1:99-201".
				String region = chr+":"+(start-1)+"-"+(end+1);
				TabixIterator gffIter = this.tabixReader.query(region);
				if (gffIter != null) {
					try {
						String line;
						while ((line = gffIter.next()) != null) {
							// Tabix hits are added without the start/end check used by the
							// scanning branches.
							gffEntries.add(GffEntry.makeFromGffLine(line));
						} 
					} catch (IOException e) {
						e.printStackTrace();
						// An I/O error during iteration discards the entries already collected.
						return new LinkedList<GffEntry>();
						
					}
				}
			}
			else {
				try {
					// Each call decompresses from the beginning of the file, so the cost grows
					// with how far into the file the region lies.
					GZIPInputStream gffFileInputStream = new GZIPInputStream(new FileInputStream(this.gffFileName));
					BufferedReader gffReader = new BufferedReader(new InputStreamReader(gffFileInputStream, "UTF-8"));
					String gffLine = "";
					while ((gffLine = gffReader.readLine()) != null) {
						
						// Only the exact chromosome name matches here, whereas the plain-text
						// branch also accepts a "chr" prefix.
						if (gffLine.startsWith(chr+"\t") ) {
							
							String[] gffLineSplit = gffLine.split("\t");
                                                        
							Integer variantPosition = Integer.parseInt(gffLineSplit[3]);
                                                        Integer variantEndPosition = Integer.parseInt(gffLineSplit[4]);
                        
							// A line is kept if its start or its end lies within [start, end]. For
							// a query of 100..200, variant 150-150 is kept through its start and
							// 90-110 through its end, but 50-300, which spans the whole query, is
							// not kept.
							if (start <= variantPosition && end >= variantPosition){ // left match
                                                         gffEntries.add(GffEntry.makeFromGffLine(gffLine));
                                                        } else if (start <= variantEndPosition && end >= variantEndPosition) { // right match
                                                         gffEntries.add(GffEntry.makeFromGffLine(gffLine));
                                                        }                     
                                                                                 						
							if (this.sorted 
								&&variantPosition>end) {
								break;
							}
							
						}
					}
					gffReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
							
			}
		}
		else {
			try {

				// Rewinding the shared input stream's channel lets each call rescan from the top.
				// A fresh BufferedReader is created so that no read-ahead data from an earlier
				// call is reused.
				FileChannel fc = this.gffUncompressedInputStream.getChannel();
				fc.position(0);
				
				gffUncompressedReader = new BufferedReader(new InputStreamReader(
						this.gffUncompressedInputStream));
				String gffLine = "";
				while ((gffLine = gffUncompressedReader.readLine()) != null) {
					// Accepts both "1\t" and "chr1\t" style chromosome names.
					if (gffLine.startsWith(chr+"\t") ||
						gffLine.startsWith("chr"+chr+"\t")) {	
						
						String[] gffLineSplit = gffLine.split("\t");
						Integer variantPosition = Integer.parseInt(gffLineSplit[3]);
						Integer variantEndPosition = Integer.parseInt(gffLineSplit[4]);
						
						 if (start <= variantPosition && end >= variantPosition){ // left match
	                    	gffEntries.add(GffEntry.makeFromGffLine(gffLine));
	                    } else if (start <= variantEndPosition && end >= variantEndPosition) { // right match
	                    	gffEntries.add(GffEntry.makeFromGffLine(gffLine));
	                    }   
						
						 if (this.sorted 
								&&variantPosition>end) {
								break;
							}

					}
					
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return gffEntries;
	}
	
	/**
	 * A single-position lookup returns entries whose start or end equals that position.
	 */
	public List<GffEntry> getVariantsForRegion(String chr, int start) {
		if (!canRead()) return null;
		
		// start set to equal end for one-position lookup operations.
		return this.getVariantsForRegion(chr, start, start);
	}
		
	/**
	 * Parses and stores GFF header
	 */
	void readHeader() {
		if (!canRead()) return;
		
		List<String> headersList = new LinkedList<String>();		
		try {
			String line;
			GZIPInputStream gffFileInputStream = null;
			BufferedReader gffBufReader = null;
			// Only bgzip files are decompressed; otherwise the file is read as plain text.
			if (this.isBgzip)
				gffFileInputStream = new GZIPInputStream(new FileInputStream(this.gffFileName));
			
			if (gffFileInputStream==null)
				gffBufReader = new BufferedReader(new FileReader(this.gffFileName));
			else
				gffBufReader = new BufferedReader(new InputStreamReader(gffFileInputStream, "UTF-8"));
			
			// Only the leading "#" lines are kept; reading stops at the first data line.
			while ((line = gffBufReader.readLine()) != null && line.startsWith("#")) {
				headersList.add(line);
			}
			gffBufReader.close();
			if (gffFileInputStream!=null) gffFileInputStream.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		this.headers = new String[headersList.size()];
		for (int i = 0; i<headersList.size(); i++) {
			this.headers[i] = headersList.get(i);
		}
	}
	
	public String[] getHeaders() {
		// A file with no header lines is read again on every call.
		if (this.headers==null || this.headers.length == 0)
			this.readHeader();
		return this.headers;
	}
	
	public static void main(String[] args) throws FileNotFoundException, IOException {
		// The usage text exits with status 1, including for an explicit help request.
		if (   args.length == 0
			||	args[0].toLowerCase().matches("\\-\\-?h(elp)?")) {
			System.out.println("GffReader <file.gff.gz> {<chr> <start> <end>}");
			System.out.println("If a chromosomal region is given, scans the GFF for matching variants and prints them to STDOUT.");
			System.out.println("If not region is given, prints the GFF header.");
			System.exit(1);
		}
		
		String gffFile = args[0];
		GffReader gffReader = new GffReader(gffFile);
		
		// Only four or one arguments produce output; two or three print nothing.
		if (args.length==4) {
			String chr = args[1];
			int start = Integer.parseInt(args[2]);
			int end = Integer.parseInt(args[3]);
			
			List<GffEntry> queryVariants = gffReader.getVariantsForRegion(chr, start, end);
			for (GffEntry queryVariant : queryVariants) { 
				System.out.println(queryVariant.toString());
			}
			
		} else if (args.length==1) {
			String[] headers = gffReader.getHeaders();
			for (String headerLine : headers) {
				System.out.println(headerLine);
			}
		}
	}
	
	
}
