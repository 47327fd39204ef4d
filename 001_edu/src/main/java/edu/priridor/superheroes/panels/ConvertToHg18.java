/*
 * Loads a table of hg19 variant descriptors and their matching hg18 intervals, then rewrites an
 * hg19 VCF to hg18 coordinates on stdout. The whole mapping file (args[1]) is read into a list
 * before the VCF (args[0]) is streamed, because each VCF record is matched by a linear scan of
 * that list. Header and blank lines are copied unchanged. Unmatched records are reported on stderr
 * and left out of the output.
 */
package edu.priridor.superheroes.panels;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class ConvertToHg18 {

	public static void main(String[] args) {
		List<MappedCoordinate> crds = new LinkedList<MappedCoordinate>();
		// args[1]: coordinate mapping file (hg18 bed-like columns, hg19 "chr:start-end:ref:alt" in column 4)
		try {			
			BufferedReader reader = new BufferedReader(new FileReader(args[1]));
			String line = "";
			while((line = reader.readLine()) != null) {
				String[] parts = line.split("(\\s+|\\t)");
				
				MappedCoordinate crd = new MappedCoordinate();
				// Strips an optional leading "#" and "chr", so "chr7" and "7" both become "7" and
				// compare equal later.
				crd.hg18_chr = parts[0].replaceFirst("#?(chr)?", "");
				crd.hg18_start = Integer.parseInt(parts[1]);
				crd.hg18_end = Integer.parseInt(parts[2]);
				// Column 4 such as "chr7:100-101:A:G" splits into chromosome, range, ref and alt,
				// and the range "100-101" splits into start and end.
				String[] hg19Elements = parts[3].split("\\:");
				
				crd.hg19_chr = hg19Elements[0].replaceFirst("#?(chr)?", "");
				String[] hg19Range = hg19Elements[1].split("\\-");
				crd.hg19_start = Integer.parseInt(hg19Range[0]);
				crd.hg19_end = Integer.parseInt(hg19Range[1]);
				
				crd.ref = hg19Elements[2];
				crd.alt = hg19Elements[3];
				
				crds.add(crd);
			}
			reader.close();

		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		// args[0]: hg19 VCF, rewritten to hg18 coordinates on stdout
		try {
			BufferedReader reader = new BufferedReader(new FileReader(args[0]));
			String line = "";
			while((line = reader.readLine()) != null) {
				if((line.startsWith("#"))||(line.trim().length() == 0)) {
					System.out.println(line);
				} else {
					String[] parts = line.split("\t");
					String chr = parts[0];
					boolean withChr = false;
					if(chr.startsWith("chr")) {
						withChr = true;
						// Remembers the prefix so the output keeps the input's chromosome naming
						// style.
						chr = chr.substring(3);
					}
					int position = Integer.parseInt(parts[1]);
					String ref = parts[3];
					String alt = parts[4];

					// For example, position 100 with ref "AT" gives end 102, which must equal the
					// mapped hg19 end exactly.
					int endPosition = position + ref.length();
					MappedCoordinate useMe = null;
					for(MappedCoordinate crd : crds) {
						// Ref is compared ignoring case but alt is compared exactly, and the first
						// matching entry wins.
						if(crd.is(chr, position, endPosition) && crd.ref.equalsIgnoreCase(ref) && crd.alt.equals(alt)) {
							useMe = crd;
							break;
						}
					}
					
					if(useMe == null) {
						System.err.println("#no mapped coordinate for " + line);
						continue;
					} else {
						String chr18 = useMe.hg18_chr;
						if(withChr) {
							chr18 = "chr" + chr18;
						}
						// Column 8 (INFO) loses any trailing ";" before e.g. ";HG19=7:100" is
						// appended, with the chromosome already stripped of "chr".
						parts[7] = parts[7].trim().replaceFirst("\\;$", "") + ";HG19=" + chr + ":" + position;
						
						// Only chromosome and position are replaced; ID through the last column
						// are copied as read, including the edited INFO.
						System.out.print(chr18 + "\t" + useMe.hg18_start);
						for(int i = 2; i < parts.length; i++) {
							System.out.print("\t" + parts[i]);
						}
						System.out.println();
						
					}
				}
			}
			reader.close();

		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	

}
