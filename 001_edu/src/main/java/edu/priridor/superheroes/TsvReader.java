package edu.priridor.superheroes;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads a tab-separated variant file whose header lines start with "#" and end at a ">locus"
 * column line. Region queries rescan the file from its first line.
 */
public class TsvReader {

    String tsvFileName;
    FileInputStream tsvInputStream;
    BufferedReader tsvReader;
    String [] headers = new String [0];

    /**
     * The stream opened here is kept for later region scans, and the header is read through a
     * separate reader. A missing file throws UncheckedIOException from the constructor.
     */
    public TsvReader(String tsvFileName) {
        this.tsvFileName = tsvFileName;

        // open file for later scans
        try {
            tsvInputStream = new FileInputStream(this.tsvFileName);
        } catch (FileNotFoundException e) {
            System.err.println("#ERROR reading from VCF file " + this.tsvFileName);
            throw new UncheckedIOException(e);
        }
        readHeader();
    }

    /**
     * Keeps lines starting with "#" up to and including the first ">locus" line. Other lines
     * before it are skipped. On a read error, only the lines read so far are kept.
     */
    void readHeader()
    {
        List <String> headerLines = new LinkedList<String>();

        // read entire header from file
        try (BufferedReader reader = new BufferedReader(new FileReader(tsvFileName))) {
            String line = "";
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#")) {
                    // this is a header line
                    headerLines.add(line);
                } else if (line.startsWith(">locus")) {
                    // this is the "column headers" line
                    headerLines.add(line);
                    break;
                }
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

    /**
     * An empty header array triggers a fresh read, so a file without header lines is reread on
     * every call.
     */
    public String[] getHeaders()
    {
        if (headers == null || headers.length == 0)
            readHeader();
        return headers;
    }

    /**
     * Scans the file for entries that match the given genomic range.
     * An entry matches if its position, or its position plus the length of its alternate allele,
     * lies within the range.
     */
    public List <TsvEntry> getVariantsForRegion(String chr, int start, int stop)
    {
        List <TsvEntry> entries = new LinkedList<TsvEntry>();

        // remove chr prefix if found
        if (chr.toLowerCase().startsWith("chr")) {
            // "chr7" and "CHR7" both become "7", so only rows whose first column has no prefix can
            // match.
            chr = chr.substring(3);
        }

        if (start > stop) {
            int swap = start; start = stop; stop = swap; // swap start and stop
        }

        // scan the file from the beginning, checking chrom and loci,
        // until the position in the file surpasses the one requested.
        try {
            // Rewinds the shared stream so each query starts at the first line. A new
            // BufferedReader is needed because the old one may still hold bytes buffered from the
            // previous position.
            tsvInputStream.getChannel().position(0);
            tsvReader = new BufferedReader(new InputStreamReader(tsvInputStream));
            String line = "";
            while ((line = tsvReader.readLine()) != null)
            {
                if (line.startsWith(chr + "\t")) {
                    // correct chrom
                    String[] cols = line.split("\t");
                    int vcfPos = Integer.parseInt(cols[1]);
                    int reflen = cols[3].length();
                    int altlen = cols[4].length();

                    TsvEntry goodEntry = new TsvEntry();
                    goodEntry.original = line;
                    goodEntry.chr = cols[0];
                    goodEntry.start = vcfPos;
                    // End is the last reference base. Pos 100 with ref "ACG" gives end 102.
                    goodEntry.end = vcfPos + reflen - 1;
                    goodEntry.dbSNP = cols[2];
                    goodEntry.ref = cols[3];
                    goodEntry.alt = cols[4];

                    // A row matches if pos is in range, or else pos plus alt length is. Pos 100
                    // with alt "AT" also checks 102.
                    if (start <= vcfPos && stop >= vcfPos) {
                        // start of variant overlaps beginning or middle of region
                        entries.add(goodEntry);

                    } else if (start <= vcfPos+altlen && stop >= vcfPos+altlen) {
                        // position plus alternate allele length lies within the region
                        entries.add(goodEntry);
                    }

                    // Stops at the first row on this chromosome past the region, so rows must be
                    // sorted by position within each chromosome.
                    if (vcfPos > stop) {
                        // too far, exit loop without scanning more
                        break;
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        return entries;
    }

    /**
     * Return all variants that match this position.
     */
    public List <TsvEntry> getVariantsForRegion(String chr, int position)
    {
        // A single position is queried as a one-base region.
        return getVariantsForRegion(chr, position, position);
    }
}
