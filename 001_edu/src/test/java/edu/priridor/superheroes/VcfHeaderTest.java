/*
 * Feeds VcfHeader two header lines and a data line. addLine accepts the lines starting with #,
 * refuses the record, keeps the accepted lines in order and takes the sample names after FORMAT
 * from the #CHROM line.
 */
package edu.priridor.superheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class VcfHeaderTest {

	@Test
	public void keepsHeaderLinesAndTheSampleNamesOfTheChromLine() {
		VcfHeader header = new VcfHeader();
		assertTrue(header.addLine("##fileformat=VCFv4.1"));
		assertTrue(header.addLine("#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tNA1\tNA2"));
		assertFalse(header.addLine("7\t117199644\t.\tATCT\tA\t50\tPASS\t.\tGT\t1/1\t0/1"));
		assertEquals(List.of("##fileformat=VCFv4.1", "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tNA1\tNA2"), header.vcf_lines);
		assertEquals(List.of("NA1", "NA2"), header.sample_names);
	}
}
