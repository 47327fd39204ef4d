/*
 * Pairs one hg19 variant interval with its hg18 interval and the ref/alt alleles. equals, hashCode
 * and is() look only at the hg19 chromosome, start and end.
 */
package edu.priridor.superheroes.panels;

class MappedCoordinate {
	String hg19_chr;
	int hg19_start;
	int hg19_end;
	
	String hg18_chr;
	int hg18_start;
	int hg18_end;
	
	String ref;
	String alt;

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof MappedCoordinate)) {
			return false;
		}
		MappedCoordinate o = (MappedCoordinate) obj;
		// Chromosome case is ignored, and alleles and hg18 fields play no part, so two alleles at
		// one interval are equal.
		return (this.hg19_chr.equalsIgnoreCase(o.hg19_chr) && this.hg19_start == o.hg19_start && this.hg19_end == o.hg19_end);
	}
	
	@Override
	public int hashCode() {
		final int prime = 17;
		int result = prime * prime + this.hg19_chr.hashCode();
		result = prime * result + this.hg19_start;
		result = prime * result + this.hg19_end;
		
		return result;
	}
	
	/**
	 * Needs exact start and end, not overlap; allele matching is left to the caller.
	 */
	public boolean is(String chr, int start, int end) {
		if(!this.hg19_chr.equalsIgnoreCase(chr)) {
			return false;
		}
		if(this.hg19_start != start) {
			return false;
		}
		if(this.hg19_end != end) {
			return false;
		}
		return true;
	}
	
}
