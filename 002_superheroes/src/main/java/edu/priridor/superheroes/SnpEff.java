/*
 * Parses one SnpEff EFF entry, "EFFECT(IMPACT|CLASS|...)", into named fields. isFrameShift and
 * isStopGained test the effect name by prefix.
 */
package edu.priridor.superheroes;

class SnpEff {
	
	String effect;
	String impact;
	String functional_class;
	String codon_change;
	String aa_change;
	String protein_length;
	String gene;
	String transcript_biotype;
	String gene_coding;
	String transcript_id;
	String exon_rank;
	String genotype_number;
	String errors_warnings;
	
	String original;
	
	/**
	 * After the first "(" becomes "|" and a trailing ")" or ")," is removed,
	 * "STOP_GAINED(HIGH|NONSENSE|...)" splits into effect STOP_GAINED, impact HIGH and so on.
	 * String.split drops trailing empty fields, and fewer than twelve fields makes the indexed
	 * reads throw. A thirteenth field is kept only if it begins with ERROR or WARN.
	 */
	public static SnpEff makeFromSingleEffect(String effect) {
		SnpEff se = new SnpEff();
		se.original = effect;
		effect = effect.replaceFirst("\\(", "|");
		effect = effect.replaceFirst("\\)\\,?$", "");
		String[] parts = effect.split("\\|");
		se.effect = parts[0];
		se.impact = parts[1];
		se.functional_class = parts[2];
		se.codon_change = parts[3];
		se.aa_change = parts[4];
		se.protein_length = parts[5];
		se.gene = parts[6];
		se.transcript_biotype = parts[7];
		se.gene_coding = parts[8];
		se.transcript_id = parts[9];
		se.exon_rank = parts[10];
		se.genotype_number = parts[11];
		if (parts.length > 12) {
			if (parts[12].matches("^(ERROR|WARN).*")) {
				// warnings/errors
				se.errors_warnings = parts[12];
			}
		}
		return se;
	}
	
	boolean isFrameShift() {
		return this.effect.startsWith("FRAME_SHIFT");
	}
	
	boolean isStopGained() {
		return this.effect.startsWith("STOP_GAINED");
		
	}

}
