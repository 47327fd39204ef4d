/*
 * Runs the shared RegionReaderCases against VcfReader on vcf files with a two-line header and one
 * single-sample record each at 7:117199644 and 11:5248232.
 */
package edu.priridor.superheroes;

public class VcfReaderTest extends RegionReaderCases {

	protected String mainClass() {
		return "edu.priridor.superheroes.VcfReader";
	}

	protected String format() {
		return "vcf";
	}

	protected String[] header() {
		return new String[] { "##fileformat=VCFv4.1", "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tNA1" };
	}

	protected String recordOnChr7() {
		return "7\t117199644\trs113993960\tATCT\tA\t50\tPASS\tDP=30\tGT\t1/1";
	}

	protected String recordOnChr11() {
		return "11\t5248232\trs334\tT\tA\t50\tPASS\tDP=30\tGT\t0/1";
	}
}
