package edu.priridor.superheroes;

/**
 * A simple data model holding chr, start, end, ref, alt of an entry from a tsv file.
 * 
 */
public class TsvEntry
{

	/**
	 * All fields start as null or 0 until a caller sets them.
	 */
	String	original;
	String	chr;
	int		start;
	int		end;
	String	ref;
	String	alt;
	String	dbSNP;


}
