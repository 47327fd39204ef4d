package ngs.representation;

import java.io.Serializable;

public class ChrLocation implements Comparable<ChrLocation>, Location, Serializable {

	private static final long serialVersionUID = 1815385161854902730L;
	
	///// Attributes
	private String chr;
	private int chrNumber = -1;
	private int start;
	private int end;
	public String reference_genome = "HG19";
	
	
	
	///// Constructors
	public ChrLocation (String chr, int start, int end) {
		setChr(chr);
		this.start = start;
		this.end = end;

	}

	/**
	 * Takes a string of the form "chr:start-end" or "chr:start..end"
	 * to form the ChrLocation object.
	 * 
	 * @param str A string of the form "chr:start-end".
	 * @throws IllegalArgumentException If str not of the format "chr:start-end"
	 * 									or if the start or end are not integer values.
	 */
	public ChrLocation (String str) {
		// Splits on ":", "-" or "..", so "chr1:100-200" gives ["chr1", "100", "200"]; since "-" is
		// a separator, negative positions cannot be written.
		String regex = "([\\:\\-]|\\.\\.)";
		String [] w = str.split(regex);
		// A string with no separator yields one piece and is rejected; "chr1:100" yields two and
		// becomes a one-base location.
		if (w.length < 2 || w.length > 3) {
			throw new IllegalArgumentException ("Invalid format for location: found \"" + str +  "\", was expecting format \"chr:start-end\".");
		}
		setChr (w[0]);
		if (w[1].matches("\\d+")) {
			start = Integer.parseInt(w[1]);
		} else {
			throw new IllegalArgumentException ("Invalid format for start position in location \"" + str +  "\": was expecting integer value, found \"" + w[1] + "\".");
		}
		if (w.length == 3) {
			if (w[2].matches("\\d+")) {
				end = Integer.parseInt(w[2]);
			} else {
				throw new IllegalArgumentException ("Invalid format for end position in location \"" + str +  "\": was expecting integer value, found \"" + w[2] + "\".");
			}
		} else {
			// With no end given, start and end are the same, e.g. "7:500" is 7:500-500.
			end = start;
		}
	}
	
	

	///// Accessors
	
	public String chr() { return chr; }

	public int start() { return start; }

	public int end() { return end; }
	
	/**
	 * Shift start and end down by one position.
	 */
	@Deprecated
	public void adjustToZeroBased_deprecated () {
		start--;
		end--;
	}
	
	/**
	 * Set the chromosome name, automatically converting variant 
	 * names to those defined in the human genome. 
	 * 
	 * @param chr The chromosome name. E.g. "chr22" -> "22".
	 */
	public void setChr(String chr) {
		this.chr = groundChr(chr);
		this.chrNumber = chrToNumeral(this.chr);
	}
	
	/**
	 * Ground the chromosome name to one commonly used in the reference human
	 * genomes. A leading "chr" prefix is stripped away, "x" becomes "X",
	 * "y" becomes "Y" and "M" becomes "MT". Numeric names are kept as they are.
	 * 
	 * @param chr Chromosome name.
	 * @return Grounded chromosome name.
	 * @throws IllegalArgumentException Thrown if the format you supply is other than
	 * 					1..22, X, Y, M or MT.
	 */
	public static String groundChr(String chr) {
		if (chr.toLowerCase().startsWith("chr")) {
			chr = chr.substring(3);
		}
		// Any all-digit name is kept unchanged, so "99" passes here and maps to 99 in
		// chrToNumeral.
		if (!chr.matches("\\d+")) {
			if (chr.equalsIgnoreCase("X")) {
				chr = "X";
			} else if (chr.equalsIgnoreCase("Y")) {
				chr = "Y";
			} else if (chr.equalsIgnoreCase("M")) {
				// "M" and "MT" both become "MT" so that equals(), which compares names, treats
				// them as the same chromosome.
				chr = "MT";
			} else if (chr.equalsIgnoreCase("MT")) {
				chr = "MT";
			} else {
				throw new IllegalArgumentException ("Was expecting 1..22, X, Y, M or MT as chromosome: " + chr);
			}
		}
		return chr;
	}
	
	/**
	 * These read the cached field, which setChr always fills, instead of calling chrNumber().
	 */
	public boolean isChrMt() { return chrNumber == 25; }
	public boolean isChrX()  { return chrNumber == 23; }
	public boolean isChrY()  { return chrNumber == 24; }
	
	
	/**
	 * Get the value of the chromosome numeral. X is the 23rd, Y is the 24th and MT is
	 * the 25th. If the value hasn't been initialized yet, initialize it from the
	 * Location's chromosome name.
	 * 
	 * @return Integer version of a chromosome, with 23 being X, 24 being
	 * 			Y and 25 being MT, or -1 if the name is not recognised.
	 */
	public int chrNumber () {
		// -1 marks a number not yet derived from the name; it is filled in on first use.
		if (chrNumber == -1) {
			chrNumber = chrToNumeral(chr);
		}
		return chrNumber;
	}
	
	/**
	 * Convert this location's chromosome name to an integer.
	 * 
	 * @return Integer value of chromosome, with X as 23, Y as 24 and MT as 25,
	 * 			or -1 if the name is not recognised.
	 */
	public int chrToNumeral () {
		return chrToNumeral(chr);
	}
	
	/**
	 * Static version of chrToNumeral() method.
	 * Takes a chromosome identifier and converts it to a number. Numeric names are
	 * parsed as integers, X is given rank 23, Y rank 24 and MT rank 25.
	 * Any other name gives -1.
	 * 
	 * @param chr Chromosome ID in the form 1..22, X, Y or MT.
	 * @return The chromosome number, with X as 23, Y as 24 and MT as 25, or -1.
	 */
	public static int chrToNumeral (String chr) {
		if (chr.matches("\\d+")) {
			return Integer.parseInt(chr);
		} else if (chr.equals("X")) {
			return 23;
		} else if (chr.equals("Y")) {
			return 24;
		} else if (chr.equals("MT")) {
			return 25;
		}
		return -1;
	}
	
	
	/**
	 * Determine whether another location is contained within this location. Note that
	 * the check is not strict so if query.start == target.start or query.end == target.end
	 * then the function will return true.
	 * 
	 * @param query Location to check if it's contained within this location instance.
	 * @return True if the query is contained within the target, false if not.
	 */
	public boolean contains (ChrLocation query) {
		// Chromosomes are compared by number, so "chrX" and "X" match after grounding.
		if (chrNumber != query.chrNumber) return false;
		if (query.start() >= start() && query.end() <= end()) {
			if (query.end() >= start() && query.end() <= end()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true if this location overlaps with the other one. If the locations
	 * exactly overlap, then overlaps () will return true.
	 * 
	 * @param query Location to compare this location to. Will be compared for overlap
	 * 				with this location, see if they are on the same chromosome and then
	 * 				see if their intervals intersect.
	 * @return True of the locations overlap (or exactly overlap) or if the locations
	 * 			are equal.
	 */
	public boolean overlaps (ChrLocation query) {
		if (chrNumber != query.chrNumber) return false;
		// Bounds are inclusive, so 1:100-200 and 1:200-300 overlap at base 200.
		if (start >= query.start && start <= query.end) return true;
		if (end <= query.end && end >= query.start) return true;
		if (query.start >= start && query.start <= end) return true;
		return false;
	}
	
	/**
	 * Returns a distance between this location and another in base pairs. This makes
	 * the assumption that both are the same datum with respect to the coordinate
	 * referencing system in use, be it zero-based or one-based.
	 * 
	 * @param query The query location i.e. the one you wish to find the distance to.
	 * @return If the locations overlap or are identical then 0 is returned. If the
	 * 			locations are on different chromosomes then -1 is returned. Otherwise
	 * 			the larger of the absolute differences between this end and the query
	 * 			start and between this start and the query end is returned.
	 */
	public int distance (ChrLocation query) {
		if (chrToNumeral() != query.chrToNumeral()) return -1;
		if (overlaps (query)) return 0;

		// Example: this 1:100-200 and query 1:300-400 give downFlow 100 and upFlow |100 - 400| =
		// 300, so 300 is returned.
		int downFlow = query.start - this.end;
		int upFlow = this.start - query.end;

		if (downFlow < 0) downFlow = -1 * downFlow;
		if (upFlow < 0) upFlow = -1 * upFlow;

		if (downFlow > upFlow) return downFlow;
		else return upFlow;
	}

	/**
	 * Compare this location to another. This function will sort according to chromosomal position
	 * primarily and then start and end positions.
	 * 
	 * @param other The other location to compare.
	 * @return Negative integer if this location "before" the "other" in some sense.
	 * 			Positive integer if this location "after" the "other" in some sense.
	 * 			0 if they are equal (not necessarily "=="). */
	public int compareTo (ChrLocation other) {
		if (this == other) return 0;
		// Ordering is numeric, so "2" sorts before "10", and X, Y and MT come after 22 in that
		// order.
		if (chrToNumeral() != other.chrToNumeral()) {
			return chrToNumeral() - other.chrToNumeral();
		} else {
			if (start != other.start) {
				return start - other.start;
			} else {
				if (end != other.end) {
					return end - other.end;
				} else {
					return 0;
				}
			}
		}

	}

	/**
	 * Test whether this location instance is equal to another. This will be true
	 * if the other instance is a ChrLocation and has the same properties. Namely that
	 * it identifies the same chromosome, start and end positions.
	 * 
	 * @return True if this location value is contextually equal to another.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ChrLocation)) {
			return false;
		}
		ChrLocation otherLoc = (ChrLocation) other;
		// Names are grounded in setChr, so "chr1" and "1" compare equal here.
		if (!this.chr.equals(otherLoc.chr)) {
			return false;
		}
		if (start != otherLoc.start) {
			return false;
		}
		if (end != otherLoc.end) {
			return false;
		}
		return true;
	}
	 
    @Override
    public int hashCode() {
   	 int hash = 17;
   	 // Built from chrNumber, which is derived from the same grounded name equals() compares, so
   	 // equal locations hash alike.
   	 hash = hash * 17 + this.chrNumber();
   	 hash = hash * 17 + this.start;
   	 hash = hash * 17 + this.end;
   	 return hash;
    }

	/**
	 * Get the locus string of this location.
	 * 
	 * @return Locus in format "chr:start-end".
	 */
	public String toString () {
		// Uses the grounded name and a "-" separator, so the string constructor can parse the
		// result back.
		return chr() + ":" + start + "-" + end;
	}
}
