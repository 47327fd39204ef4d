package edu.priridor.superheroes;

import java.util.LinkedList;
import java.util.List;

/**
 * VCF file entry specifying the "#CHROM...." VCF 4.0 header line and the following
 * auxiliary header lines (##..., #...)
 */
public class VcfHeader {

	/**
	 * Header lines, in the order they were added.
	 */
	List <String> vcf_lines = new LinkedList<String>();
	List <String> sample_names = new LinkedList<String>();

	public VcfHeader()
	{
	}

	/**
	 * VCF file must end with:
	 * #CHROM POS ID REF ALT QUAL FILTER INFO
	 * and any additional headers, each line starting with either ## or #
	 */
	public boolean addLine(String line)
	{
		// Returning false marks the first non-header line, so callers can stop feeding lines.
		if (! line.startsWith("#")) {
			return false;
		}

		vcf_lines.add(line);

		// The case-insensitive "#CHROM" line supplies sample names from column index 9 onward.
		if (line.toUpperCase().matches("#CHROM\tPOS\tID.*")) {
			String [] parts = line.split("\t");

			for (int i = 9; i < parts.length; i++) {
				sample_names.add(parts[i]);
			}
		}

		return true;
	}
}
