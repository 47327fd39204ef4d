/*
 * Runs the shared RegionReaderCases against GffReader on gff files, with a one-line GFF3 header
 * and one record each at 7:117199644 and 11:5248232, positions in columns four and five.
 */
package edu.priridor.superheroes;

public class GffReaderTest extends RegionReaderCases {

	protected String mainClass() {
		return "edu.priridor.superheroes.GffReader";
	}

	protected String format() {
		return "gff";
	}

	protected String[] header() {
		return new String[] { "##gff-version 3" };
	}

	protected String recordOnChr7() {
		return "7\tmaq\tSNP\t117199644\t117199644\t.\t+\t.\tID=v1;ref=A;alleles=A/G;support=2/30;mutType=hom";
	}

	protected String recordOnChr11() {
		return "11\tmaq\tSNP\t5248232\t5248232\t.\t+\t.\tID=v2;ref=T;alleles=T/A;support=10/12;mutType=het";
	}
}
