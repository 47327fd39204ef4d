/*
 * Adds a genotype-based alternate frequency and matching sample names to each row of a
 * tab-separated variant list. The data comes from per-chromosome gzipped VCF files, read through
 * their tabix index. main streams the input line by line and maps each row's chromosome to a file
 * path. It keeps one instance, with its TabixReader, plus that file's sample names for as long as
 * consecutive rows hit the same file. Each instance queries a small window around the variant,
 * picks the record with the same start, ref and alt, and classifies every sample's genotype call.
 * frequencyAltGT and getIndividualsAltGT both read the same count* flags to decide which genotype
 * classes count.
 */
package edu.priridor.superheroes;

import edu.yu.einstein.genplay.core.multiGenome.tabixAPI.TabixIterator;
import edu.yu.einstein.genplay.core.multiGenome.tabixAPI.TabixReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import ngs.representation.ChrLocation;

public class Add1kgFrequency {

    /**
     * Shared by all instances and set by -v in main. At 2 or above, the query methods print
     * invalid-region and missing-variant notes to stderr.
     */
    static int verbosity = 0;
    /**
     * Stays null when the .tbi index is missing or opening it fails. Each query method then
     * returns -1 or an empty list instead of querying.
     */
    TabixReader tr;
    
    /**
     * Each flag puts one genotype class in the counted group: 0/0, then 0/1 or 1/0, then 1/1, then
     * 1/2. With these defaults only 1/1 calls raise the frequency or get listed. Any class whose
     * flag is false still adds to the frequency's denominator.
     */
    boolean countHomRef = false;
    boolean countHetRefAlt = false;
    boolean countHomAlt = true;
    boolean countHetAlt = false;
    boolean countOther = false;
    
    
    /**
     * Reads the variant list named by args[0] and applies the optional flags that follow. Each
     * input line is printed to stdout with the frequency appended and, when the frequency is above
     * zero, a comma-separated list of sample names.
     */
    public static void main (String[] args) throws IOException
    {
        if (args.length == 0 || args[0].matches("\\-\\-?h(elp)?"))
        {
            System.out.println("Add1kgFrequency -- obtains the total allele frequency from the 1000 Genomes data\n                   for a given list of variants; by defaults, counts homozygous\n                   alternates only");
            System.out.println("Parameters: <variants.tsv> {-d <vcf-base-dir>} {-b <vcf-base-name} {-fc <col>}");
            System.out.println("  variants          - tab-separated list of variants");
            System.out.println("  -d vcf-base       - directory that contains the gzipped and indexed 1KG VCF files\n                      ALL.chrXX.phase1_release_v3.20101123.snps_indels_svs.genotypes.vcf.gz");
            System.out.println("  -b basename       - simple pattern describing the VCF file names - use 'XX' instead of the chromosome number\n                      only required if the base name if different from the above example.");
            System.out.println("  -fc --from-column - column that contains the chromosome number; start, end, ref, and alt\n                      are expected in consecutive columns, in that order; default: 1");
            System.exit(1);
        }
        
        String vcfDir = ".";
        String vcfPattern = "ALL.chrXX.phase1_release_v3.20101123.snps_indels_svs.genotypes.vcf.gz";
        // Zero-based index of the chromosome column; start, end, ref and alt are read from the
        // next four columns.
        int column = 0;
        
        String variantsFile = args[0];
        
        if (args.length > 1)
        {
            for (int ai = 1; ai < args.length; ai++)
            {
                if (args[ai].equals("-d"))
                {
                    // The -d value is only checked for existence here; it is joined to the file
                    // pattern after all flags are parsed.
                    vcfDir = args[++ai];
                    File vcfDirFile = new File(vcfDir);
                    if (! vcfDirFile.exists())
                    {
                        System.err.println("ERROR Can't find directory " + vcfDir + " to read VCF.GZ files");
                        System.exit(2);
                    }
                }
                else if (args[ai].equals("-b"))
                {
                    vcfPattern = args[++ai];
                }
                else if (args[ai].toLowerCase().matches("\\-\\-?(from\\-?(col(umn)?)?|fc)"))
                {
                    String v = args[++ai];
                    if (! v.matches("\\d+"))
                    {
                        System.err.println("ERROR was expecting numeral for column number: " + v);
                        System.exit(3);
                    }
                    // The flag is one-based. '-fc 3' gives index 2, so chromosome through alt come
                    // from columns 2 to 6 and a row needs at least 7 fields. '-fc 0' would give -1
                    // and is clamped to 0.
                    column = Integer.parseInt(v) - 1;
                    if (column < 0)
                    {
                        column = 0;
                    }
                }
                else if (args[ai].matches("\\-\\-?v(erbosity)?"))
                {
                    verbosity = Integer.parseInt(args[++ai]);
                }
                else
                {
                    System.out.println("Unknown parameter: " + args[ai]);
                    System.exit(2);
                }
            }
        }
        
        // With the default '.', the pattern stays relative to the working directory.
        if (! vcfDir.equals("."))
        {
            vcfPattern = vcfDir + "/" + vcfPattern;
        }
        
        // Path whose reader and sample list are currently loaded; 'NONE' forces loading on the
        // first data line.
        String lastVcfPath = "NONE";
        String line = null;
        Add1kgFrequency thousandGenomes = null;
        List<String> samples = new LinkedList<String>();

        BufferedReader in = new BufferedReader(new FileReader(variantsFile));
        while ((line = in.readLine()) != null)
        {
            // Lower-cased lines that begin with an optional '#' followed by 'phenotype' or 'chr'
            // are echoed as the header with two column titles added. Other '#' lines pass through
            // unchanged below.
            if (line.toLowerCase().matches("^#?(phenotype|chr).*"))
            {
                System.out.println(line + "\t" + "1KG hom alt GT freq\t1KG Samples");
                continue;
            }
            if (line.startsWith("#"))
            {
                System.out.println(line);
                continue;
            }
            String[] fields = line.split("\t");
            // Rows too short to hold all five variant columns are echoed without annotation.
            if (fields.length < column + 5)
            {
                System.out.println(line);
                continue;
            }
            String chrom = fields[column];
            String start = fields[column + 1];
            String end = fields[column + 2];
            String ref = fields[column + 3];
            String alt = fields[column + 4];
            
            String vcfName = chrom;
            if (vcfName.toLowerCase().startsWith("chr"))
            {
                vcfName = vcfName.substring(3);
            }
            
            // The first 'XX' in the pattern becomes the chromosome name with any leading 'chr'
            // removed. For example, 'chr7' with the default pattern gives 'ALL.chr7.phase1_...'.
            // If no such file exists, the row gets 0.0 and no lookup is done.
            String vcfPath = vcfPattern.replaceFirst("XX", vcfName);
            if ( ! (new File(vcfPath)).exists())
            {
                System.out.println(line + "\t0.0");
                continue;
            }
            // A new instance and sample list are built only when the path changes. Input grouped
            // by chromosome therefore opens each file and scans its header once.
            if (! vcfPath.equals(lastVcfPath))
            {
                thousandGenomes = new Add1kgFrequency(vcfPath);
                lastVcfPath = vcfPath;
                GZIPInputStream vcf = new GZIPInputStream(new FileInputStream(vcfPath));
                BufferedReader vcfBr = new BufferedReader( new InputStreamReader(vcf));
                String vcfLine;
                samples = new LinkedList<String>();
                while ((vcfLine = vcfBr.readLine()) != null)
                {
                    if (! vcfLine.toLowerCase().startsWith("#chrom"))
                    {
                        continue;
                    }
                    // #CHROM  POS     ID      REF     ALT     QUAL FILTER  INFO    FORMAT  NA00001 NA00002 NA00003
                    
                    String[] sampleFields = vcfLine.split("\t");
                    // Sample names start after the nine fixed VCF columns and keep file order.
                    // getIndividualsAltGT maps genotype positions onto this list by index, so the
                    // two must line up. Scanning stops at the first '#CHROM' line.
                    for (int sfi = 9; sfi < sampleFields.length; sfi++)
                    {
                        samples.add(sampleFields[sfi]);
                    }
                    break;
                }
                vcfBr.close();
            }
            
            
            // A non-numeric start or end throws NumberFormatException out of main.
            int iStart = Integer.parseInt(start);
            int iEnd = Integer.parseInt(end);
            float freq = thousandGenomes.frequencyAltGT(chrom, iStart, iEnd, ref, alt);
            
            // Covers both a variant with no counted genotypes and the -1 returned when no tabix
            // reader is open. In either case no individual lookup is run.
            if (freq <= 0.0)
            {
                System.out.println(line + "\t0.0");
                continue;
            }
            
            // A second query over the same window; the names are joined with ', ' in record order.
            List<String> individuals = thousandGenomes.getIndividualsAltGT(chrom, iStart, iEnd, ref, alt, samples);
            String indivs = "";
            if (individuals.size() > 0)
            {
                indivs = individuals.get(0);
                for (int ind = 1; ind < individuals.size(); ind++)
                {
                    indivs += ", " + individuals.get(ind);
                }
            }
            System.out.println(line + "\t" + freq + "\t" + indivs);
            
        }
        in.close();

    }
    
    /**
     * Expects the index at the VCF path plus '.tbi'. On a missing index or an IOException it only
     * reports the problem, leaving tr null.
     */
    public Add1kgFrequency(String vcfPath)
    {
        String tabixPath = vcfPath + ".tbi";
        File tbiFile = new File(tabixPath);
        if( ! tbiFile.exists())
        {
            System.err.println("#ERROR: cannot read tabix index for 1000 Genomes VCF file; looking for " + tabixPath);
        }
        else
        {
            try
            {
                tr = new TabixReader(vcfPath);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unpacks the location and delegates to the overload below.
     */
    public float frequencyxxx(ChrLocation cpos, String ref, String alt)
    {
        return frequencyxxx(cpos.chr(), cpos.start(), cpos.end(), ref, alt);
    }
    
    /**
     * Returns af() of the first record in the query window with the same start and
     * case-insensitively equal ref and alt. It returns 0 when none matches, the window is invalid
     * or reading fails, and -1 without a reader. A negative af() is reported at verbosity 2 and
     * returned as 0.
     */
    public float frequencyxxx(String chr, int start, int end, String ref, String alt)
    {
        if (tr == null)
        {
            return -1;
        }
        float freq = 0;
        
        if (chr.toLowerCase().startsWith("chr"))
        {
            chr = chr.substring(3);
        }
        // The window pads one base on each side: 'chr7', start 100, end 100 gives 'chr7:99-101'.
        // The exact start check below then picks the record.
        String region = "chr" + chr + ":" + (start - 1) + "-" + (end + 1);
        TabixIterator ti = tr.query(region);
        if (ti == null)
        {
            if (verbosity >= 2)
            {
                System.err.println("#REGION " + region + " INVALID");
            }
            return freq;
        }
        ThousandGenomesWgsEntry tkge;
        String line = null;
        try {
            while ((line = ti.next()) != null)
            {
                tkge = new ThousandGenomesWgsEntry(line);
                if ((tkge.start == start) && (tkge.ref.equalsIgnoreCase(ref)) && (tkge.alt.equalsIgnoreCase(alt)))
                {
                    freq = tkge.af();
                    break;
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return 0;
        }
        if (freq < 0)
        {
            if (verbosity >= 2)
            {
                System.err.println("#VARIANT chr" + chr + ":" + start + " " + ref + ">" + alt + " NOT IN 1KG");
            }
            freq = 0;
        }
        return freq;
    }
    
    /**
     * Finds the matching record the same way as frequencyxxx, then derives the frequency from the
     * samples' genotype calls rather than a stored value. The result is counted calls divided by
     * all classified calls. Returns 0 when no record matches or reading fails, and -1 without a
     * reader.
     */
    public float frequencyAltGT(String chr, int start, int end, String ref, String alt)
    {
        if (tr == null)
        {
            return -1;
        }
        float freq = 0;
        
        if (chr.toLowerCase().startsWith("chr"))
        {
            chr = chr.substring(3);
        }
        String region = "chr" + chr + ":" + (start - 1) + "-" + (end + 1);
        TabixIterator ti = tr.query(region);
        if (ti == null)
        {
            if (verbosity >= 2)
            {
                System.err.println("#REGION " + region + " INVALID");
            }
            return freq;
        }
        ThousandGenomesWgsEntry tkge;
        String line = null;
        try {
            while ((line = ti.next()) != null)
            {
                tkge = new ThousandGenomesWgsEntry(line);
                if ((tkge.start == start) && (tkge.ref.equalsIgnoreCase(ref)) && (tkge.alt.equalsIgnoreCase(alt)))
                {
                    int homref = 0;
                    int het = 0;
                    int homalt = 0;
                    int invgt = 0;
                    for (String sampleCall : tkge.sample_data)
                    {
                        // Each call is split on ':' and every field shaped like digits, '|' or
                        // '/', digits is classified; phased '|' and unphased '/' are treated
                        // alike.
                        String[] callFields = sampleCall.split("\\:");
                        for (String gt : callFields)
                        {
                            if (gt.matches("\\d+[\\|\\/]\\d+"))
                            {
                                if (gt.matches("0[\\|\\/]0"))
                                {
                                    homref++;
                                }
                                else if (gt.matches("0[\\|\\/]1"))
                                {
                                    het++;
                                }
                                else if (gt.matches("1[\\|\\/]0"))
                                {
                                    het++;
                                }
                                else if (gt.matches("1[\\|\\/]1"))
                                {
                                    homalt++;
                                }
                                else if (gt.matches("1[\\|\\/]2"))
                                {
                                    invgt++;
                                }
                                else
                                {
                                    // Any other digit pair, such as 2/2, is reported and left out
                                    // of every tally.
                                    System.err.println("Unsupported genotype: " + gt);
                                }
                            }
                        }
                    }
                    
                    // Each class goes into the numerator when its flag is set and into the other
                    // total otherwise, so the denominator is always every classified call. For
                    // example, with the defaults, 6 of 0/0, 3 of 0/1 and 1 of 1/1 give 1 / (9 + 1)
                    // = 0.1.
                    int numNotHomAlt = 0;
                    int numHomAlt = 0;
                    if (countHomRef)
                    {
                        numHomAlt += homref;
                    }
                    else
                    {
                        numNotHomAlt += homref;
                    }
                    if (countHetRefAlt)
                    {
                        numHomAlt += het;
                    }
                    else
                    {
                        numNotHomAlt += het;
                    }
                    if (countHomAlt)
                    {
                        numHomAlt += homalt;
                    }
                    else
                    {
                        numNotHomAlt += homalt;
                    }
                    if (countHetAlt)
                    {
                        numHomAlt += invgt;
                    }
                    else
                    {
                        numNotHomAlt += invgt;
                    }
                    freq = (float) numHomAlt / (numNotHomAlt + numHomAlt);
                    break;
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return 0;
        }
        if (freq < 0)
        {
            System.err.println("#VARIANT chr" + chr + ":" + start + " " + ref + ">" + alt + " NOT IN 1KG");
            freq = 0;
        }
        return freq;
    }
    
    /**
     * Lists the names of samples whose genotype class is counted by the same flags, using the
     * first matching record in the window. Returns an empty list without a reader, for an invalid
     * window, or on a read error. samples must be ordered like the record's sample columns; main
     * builds it that way from the '#CHROM' line.
     */
    public List<String> getIndividualsAltGT(String chr, int start, int end, String ref, String alt, List<String> samples)
    {
        if (tr == null)
        {
            return new LinkedList<String>();
        }
        List<String> inds = new LinkedList<String>();
        if (chr.toLowerCase().startsWith("chr"))
        {
            chr = chr.substring(3);
        }
        String region = "chr" + chr + ":" + (start - 1) + "-" + (end + 1);
        TabixIterator ti = tr.query(region);
        if (ti == null)
        {
            if (verbosity >= 2)
            {
                System.err.println("#REGION " + region + " INVALID");
            }
            return inds;
        }
        ThousandGenomesWgsEntry tkge;
        String line = null;
        try {
            while ((line = ti.next()) != null)
            {
                tkge = new ThousandGenomesWgsEntry(line);
                if ((tkge.start == start) && (tkge.ref.equalsIgnoreCase(ref)) && (tkge.alt.equalsIgnoreCase(alt)))
                {
                    // The index si ties each call to samples.get(si), so a samples list shorter
                    // than the record's sample data throws IndexOutOfBoundsException.
                    for (int si = 0; si < tkge.sample_data.size(); si++)
                    {
                        String sampleCall = tkge.sample_data.get(si);
                        String[] callFields = sampleCall.split("\\:");
                        for (String gt : callFields)
                        {
                            if (gt.matches("\\d+[\\|\\/]\\d+"))
                            {
                                if (gt.matches("0[\\|\\/]0"))
                                {
                                    if (countHomRef)
                                    {
                                        inds.add(samples.get(si));
                                    }
                                }
                                else if (gt.matches("0[\\|\\/]1"))
                                {
                                    if (countHetRefAlt)
                                    {
                                        inds.add(samples.get(si));
                                    }
                                }
                                else if (gt.matches("1[\\|\\/]0"))
                                {
                                    if (countHetRefAlt)
                                    {
                                        inds.add(samples.get(si));
                                    }
                                }
                                else if (gt.matches("1[\\|\\/]1"))
                                {
                                    if (countHomAlt)
                                    {
                                        inds.add(samples.get(si));
                                    }
                                }
                                else if (gt.matches("1[\\|\\/]2"))
                                {
                                    if (countHetAlt)
                                    {
                                        inds.add(samples.get(si));
                                    }
                                }
                                else
                                {
                                    System.err.println("Unsupported genotype: " + gt);
                                }
                                // Only the first genotype-shaped field of each call is used, so a
                                // sample is added at most once.
                                break;
                            }
                        }
                    }
                    // Only the first matching record is examined.
                    break;
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return new LinkedList<String>();
        }
        return inds;
    }
    

}
