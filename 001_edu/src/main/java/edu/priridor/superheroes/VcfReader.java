package edu.priridor.superheroes;

import edu.yu.einstein.genplay.core.multiGenome.tabixAPI.TabixIterator;
import edu.yu.einstein.genplay.core.multiGenome.tabixAPI.TabixReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Reads VCF variants from a plain file, a bgzip file with a tabix index, or a gzip file scanned
 * line by line. Open failures set canRead to false instead of throwing.
 */
public class VcfReader {

	String vcfFileName;
	boolean isBgzip = true;
	boolean hasTabix = false;
	boolean canRead = true;
	TabixReader tr;
	String [] headers = new String [0];
	String [] sampleNames = new String [0];
	String fileFormat = "VCF"; // default, overwritten by a "##fileformat=..." header

	// streams for plain files and for gzip'ed files without a tabix index
	FileInputStream vcfUncompressedInputStream;
	BufferedReader vcfUncompressedReader;
	GZIPInputStream vcfCompressedInputStream;
	BufferedReader vcfCompressedReader;


	public VcfReader(String fileName) {
		vcfFileName = fileName;

		// open file and determine basic properties (bgzip or not, file exists, etc)
		if (fileName.endsWith(".vcf.gz")) {
			isBgzip = true;
			String indexName = fileName + ".tbi";
			File indexFile = new File(indexName);
			if (! indexFile.exists()) {
				System.err.println("#WARN no tabix file found for " + fileName + ". Run tabix -p vcf <file.vcf.gz> to create an index for much faster access.");
				hasTabix = false;
			} else if (! indexFile.canRead()) {
				System.err.println("#WARN cannot read tabix index for VCF file: " + indexName);
				hasTabix = false;
			} else {
				hasTabix = true;
			}

			if (hasTabix) {
				try {
					// Opening the index can still fail, and then the sequential gzip path is used.
					tr = new TabixReader(fileName);
					hasTabix = true;
				} catch (IOException e1) {
					System.err.println("#ERROR accessing tabix index " + indexName);
					hasTabix = false;
				}
			}

			if (! hasTabix) {
				// just use GZIPInputStream
				try {
					vcfCompressedInputStream = new GZIPInputStream(new FileInputStream(vcfFileName));
				} catch (FileNotFoundException e) {
					System.err.println("#ERROR reading from VCF file " + vcfFileName);
					canRead = false;
				} catch (IOException e) {
					System.err.println("#ERROR accessing VCF file " + vcfFileName);
					canRead = false;
				}
			}
		} else {
			isBgzip = false;
			hasTabix = false;
			try {
				vcfUncompressedInputStream = new FileInputStream(vcfFileName);
			} catch (FileNotFoundException e) {
				System.err.println("#ERROR reading from VCF file " + vcfFileName);
				canRead = false;
			}
		}

		// Runs even when canRead is false, in which case it returns at once.
		readHeader();
	}

	public boolean canRead()
	{
		return canRead;
	}

	/**
	 * Scans the VCF for entries that match the given genomic range.
	 * Without a tabix index, an entry matches if its position, or its position plus the length
	 * of its alternate allele, lies within the range.
	 */
	public List <VcfEntry> getVariantsForRegion(String chr, int start, int stop)
	{
		// Returns null, not an empty list, when the file could not be opened.
		if (! canRead()) {
			return null;
		}

		List <VcfEntry> entries = new LinkedList<VcfEntry>();

		if (start > stop) {
			int swap = start; start = stop; stop = swap; // swap start and stop
		}

		if (isBgzip) {
			if (hasTabix) {
				// use tabix reader
				String region = chr + ":" + (start-1) + "-" + (stop+1); // widen range by 1 in both directions
				TabixIterator iter = null;
				// A NumberFormatException leaves iter null, which triggers the "chr"-prefixed
				// retry below.
				try { iter = tr.query(region) ; } catch (NumberFormatException e) {}

				if (iter != null) {
					try {
						String line = null;
						while ((line = iter.next()) != null) {
							entries.add(VcfEntry.makeFromVcfLine(line, sampleNames));
						}
					} catch (IOException e) {
						e.printStackTrace();
						// On a read error, entries already collected are dropped and an empty list
						// is returned.
						return new LinkedList<VcfEntry>();
					}
				} else {
					// give it another try, prepending "chr" this time
					region = "chr" + chr + ":" + (start-1) + "-" + (stop+1);
					try { iter = tr.query(region) ; } catch (NumberFormatException e) {}

					if (iter != null) {
						try {
							String line = null;
							while ((line = iter.next()) != null) {
								entries.add(VcfEntry.makeFromVcfLine(line, sampleNames));
							}
						} catch (IOException e) {
							e.printStackTrace();
							return new LinkedList<VcfEntry>();
						}
					}
				}
			} else {
				// no tabix so use gzip reader, can be slow if file is big and accessing beyond start
				// re-open the stream from the beginning.
				try {
					// A fresh stream per query, because a GZIPInputStream cannot rewind. The field
					// opened in the constructor is not used here.
					GZIPInputStream vcfCompressedInputStream = new GZIPInputStream(new FileInputStream(vcfFileName));
					BufferedReader reader = new BufferedReader(new InputStreamReader(vcfCompressedInputStream, "UTF-8"));
					String line = "";
					while ((line = reader.readLine()) != null)
					{
						// chr is matched literally at the line start, with no prefix handling.
						if (line.startsWith(chr + "\t")) {
							// correct chrom
							String[] cols = line.split("\t");
							int vcfPos = Integer.parseInt(cols[1]);
							int reflen = cols[3].length();
							int altlen = cols[4].length();

							// Pos 100 with alt "AT" matches if 100 or 102 lies in the range.
							if (start <= vcfPos && stop >= vcfPos) {
								// start of variant overlaps beginning or middle of region
								entries.add(VcfEntry.makeFromVcfLine(line, sampleNames));
							} else if (start <= vcfPos + altlen && stop >= vcfPos + altlen) {
								// position plus alternate allele length lies within the region
								entries.add(VcfEntry.makeFromVcfLine(line, sampleNames));
							}

							// The early stop assumes lines are sorted by position within each
							// chromosome.
							if (vcfPos > stop) {
								// too far, exit loop without scanning more
								break;
							}
						}
					}
					reader.close();
				} catch (IOException e) {
					// Read errors print a trace, and the entries collected so far are returned.
					e.printStackTrace();
				}
			}
		} else {
			// is not bgzipped so use FileInputStream directly
			try {
				// Rewinds the shared stream. A new reader is needed so no bytes buffered from the
				// last query remain.
				vcfUncompressedInputStream.getChannel().position(0);
				vcfUncompressedReader = new BufferedReader(new InputStreamReader(vcfUncompressedInputStream));
				String line = "";
				while ((line = vcfUncompressedReader.readLine()) != null)
				{
					if (line.startsWith(chr + "\t")) {
						// correct chrom
						String[] cols = line.split("\t");
						int vcfPos = Integer.parseInt(cols[1]);
						int reflen = cols[3].length();
						int altlen = cols[4].length();

						if (start <= vcfPos && stop >= vcfPos) {
							// start of variant overlaps beginning or middle of region
							entries.add(VcfEntry.makeFromVcfLine(line, sampleNames));
						} else if (start <= vcfPos + altlen && stop >= vcfPos + altlen) {
							// position plus alternate allele length lies within the region
							entries.add(VcfEntry.makeFromVcfLine(line, sampleNames));
						}

						if (vcfPos > stop) {
							// too far, exit loop without scanning more
							break;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}


		return entries;
	}

	/**
	 * Return all variants that match this position.
	 */
	public List <VcfEntry> getVariantsForRegion(String chr, int position)
	{
		if (! canRead()) {
			return null;
		}
	    return getVariantsForRegion(chr, position, position);
	}

	/**
	 * Uses its own stream so the scan streams keep their positions. Stops at the first line not
	 * starting with "#". GZIPInputStream reads bgzip data because bgzip is concatenated gzip
	 * members.
	 */
	void readHeader()
	{
		if (! canRead()) {
			return;
		}

		List <String> headerLines = new LinkedList<String>();

		// read header lines until the first non-header line
		try {
			InputStream gzipStream = null;
			BufferedReader reader = null;
			if (isBgzip) {
				gzipStream = new GZIPInputStream(new FileInputStream(vcfFileName));
				reader = new BufferedReader(new InputStreamReader(gzipStream, "UTF-8"));
			} else {
				reader = new BufferedReader(new FileReader(vcfFileName));
			}
			String line = "";
			while ((line = reader.readLine()) != null && line.startsWith("#")) {
				// this is a header line
				headerLines.add(line);

				// 8 columns gives the placeholder "NoIndividualSample". 9 columns, with FORMAT but
				// no samples, gives an empty array.
				if (line.startsWith("#CHR")) {
					// this is the "column headers" line --- grab individuals
					String [] parts = line.split("\t");

					if (parts.length == 8) {
						// no individuals are present so only one "info" associated with this variant
						sampleNames = new String [1];
						sampleNames[0] = "NoIndividualSample";
					} else {
						sampleNames = new String [parts.length-9];
						// convention: CHROM POS ID REF ALT QUAL FILTER INFO (FORMAT [SAMPLE_N...])
						// so even when there are no samples (FORMAT omitted) there are 8 parts.
						// if there are samples, then samples start at Nth part, so we want to subtract 9 from the part number
						for (int i = 9; i < parts.length; i++) {
							sampleNames[i-9] = parts[i];
						}
					}
				} else if (line.toLowerCase().matches("\\#\\#?fileformat\\s*\\=.*")) {
					// Keeps the trimmed text after the first "=", so "##fileformat=VCFv4.1" gives
					// "VCFv4.1".
					fileFormat = line.replaceFirst("^.*?\\=(.*)$", "$1").trim();
				}
			}
			reader.close();
			if (gzipStream != null) {
				gzipStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// return header
		headers = new String[headerLines.size()];
		for (int i = 0; i < headerLines.size(); i++)
			headers[i] = headerLines.get(i);
	}

	public String[] getHeaders()
	{
		// An empty header array causes a reread, so a file without "#" lines is read again on each
		// call.
		if (headers == null || headers.length == 0)
			readHeader();
		return headers;
	}

	public String[] getSampleNames()
	{
		return sampleNames;
	}

	/**
	 * Just print a header, or search for an entry.
	 * @param args
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void main(String args[]) throws FileNotFoundException, IOException
	{
		// With no arguments or a help flag, exits with status 1. One argument prints the header,
		// four arguments scan a region, and any other count prints nothing.
		if (args.length == 0 || args[0].toLowerCase().matches("\\-\\-?h(elp)?")) {
			System.out.println("VcfReader <file.vcf.gz> {<chr> <start> <end>}");
			System.out.println("If a chromosomal region is given, scans the VCF for matching variants and prints them to STDOUT.");
			System.out.println("If not region is given, prints the VCF header.");
			System.exit(1);
		}

		String filename = args[0];
		VcfReader reader = new VcfReader(filename);

		if (args.length == 4) {
			String chr = args[1];
			int start = Integer.parseInt(args[2]);
			int end = Integer.parseInt(args[3]);
			List<VcfEntry> vcfs = reader.getVariantsForRegion(chr, start, end);
			for (VcfEntry v : vcfs) {
				System.out.println(v.toString());
			}
		} else if (args.length == 1) {
			for (String s : reader.getHeaders()) {
				System.out.println(s);
			}
		}


	}

}
