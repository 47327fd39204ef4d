/*
 * Holds one snpEff effect parsed from its text form. The scanner calls isFrameShift and
 * isStopGained to keep effects that truncate a protein.
 */
package edu.priridor.superheroes;

/**
 * Models a snpEffect for a VcfEntry.
 *
 */
class SnpEff
{

	String	effect;
	String	impact;
	String	functional_class;
	String	codon_change;
	String	aa_change;
	String	protein_length;
	String	gene;
	String	transcript_biotype;
	String	gene_coding;
	String	transcript_id;
	String	exon_rank;
	String	genotype_number;

	/**
	 * Errors or warnings reported by snpEff for this effect, if any.
	 */
	String errors_warnings;

	public static SnpEff makeFromSingleEffect(String snpEffEffect)
	{
		SnpEff se = new SnpEff();

		// Turning the first '(' into '|' and dropping the closing ')' and an optional comma makes
		// the effect name the first field, e.g. "STOP_GAINED(HIGH|NONSENSE|...)," becomes
		// "STOP_GAINED", "HIGH", "NONSENSE" and so on. At least twelve fields are needed; split
		// drops trailing empty fields, so empty last fields can make the array too short.
		String[] fields = snpEffEffect.replaceFirst("\\(", "|").replaceFirst("\\)\\,?$", "").split("\\|");
		se.effect = fields[0];
		se.impact = fields[1];
		se.functional_class = fields[2];
		se.codon_change = fields[3];
		se.aa_change = fields[4];
		se.protein_length = fields[5];
		se.gene = fields[6];
		se.transcript_biotype = fields[7];
		se.gene_coding = fields[8];
		se.transcript_id = fields[9];
		se.exon_rank = fields[10];
		se.genotype_number = fields[11];
		if (fields.length > 12)
		{
			// A thirteenth field is kept only when it starts with ERROR or WARN.
			if (fields[12].matches("^(ERROR|WARN).*"))
				se.errors_warnings = fields[12];
		}
		return se;
	}

	boolean isFrameShift()
	{
		return this.effect.startsWith("FRAME_SHIFT");
	}

	boolean isStopGained()
	{
		return this.effect.startsWith("STOP_GAINED");
	}

}
