package edu.priridor.superheroes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Represents a single entry (line) of the VCF file.
 */
public class VcfEntry {

	String original;
	String chr;
	int pos;
	String id;
	String ref;
	String alt;
	String qual;
	String filter;
	String info;
	Map <String,String> infos = new LinkedHashMap<String,String>();
	String format;
	List<String> formatCodes = new LinkedList<String>();
	Map <String,String> samplesToData = new LinkedHashMap<String,String>();
	Map <String, Map<String,String>> sampleNameToKeyValuePairs
		= new LinkedHashMap<String, Map<String,String>>();

	public VcfEntry()
	{
	}

	/**
	 * Make a generic object out of the VCF line.
	 * Presumes that each sample column is numbered.
	 */
	public static VcfEntry makeFromVcfLine(String line) {
		// A line of 8 columns has no FORMAT and no samples, so a single placeholder name is used.
		// Otherwise the names are Sample0, Sample1, ... in column order. A line of 9 columns gives
		// an empty array.
		String [] parts = line.split("\t");

		String [] names = new String [1];

		if (parts.length == 8) {
			// no individuals are present so only one "info" associated with this variant
			names = new String [1];
			names[0] = "NoIndividualSample";
		} else {
			names = new String [parts.length-9];
			// convention: CHROM POS ID REF ALT QUAL FILTER INFO (FORMAT [SAMPLE_N...])
			// so even when there are no samples (FORMAT omitted) there are 8 parts.
			// if there are samples, then samples start at Nth part, so we want to subtract 9 from the part number
			for (int i = 9; i < parts.length; i++) {
				names[i-9] = "Sample" + (i-9);
			}
		}

		return VcfEntry.makeFromVcfLine(line, names);
	}

	/**
	 * Make a generic object out of the VCF line, using the given sample names
	 */
	public static VcfEntry makeFromVcfLine(String line, String [] sampleNames)
	{
		// A null name array falls back to generated names.
		if (sampleNames == null) {
			return makeFromVcfLine(line);
		}

		VcfEntry entry = new VcfEntry();
		entry.original = line;
		String [] parts = line.split("\t");

		entry.chr = parts[0];
		entry.pos = Integer.parseInt(parts[1]);
		entry.id = parts[2];
		entry.ref = parts[3];
		entry.alt = parts[4];
		entry.qual = parts[5];
		entry.filter = parts[6];
		entry.info = parts[7];

		entry.parseInfoField(entry.info);

		if (parts.length > 8) {
			entry.format = parts[8];

			for (String code : entry.format.split(":")) {
				entry.formatCodes.add(code);
			}
		}

		// Sample columns start at index 9, so sampleNames needs at least parts.length - 9 entries.
		for (int i = 9; i < parts.length; i++) {
			String name = sampleNames[i-9];
			String value = parts[i];
			entry.samplesToData.put(name, value);

			// parse actual values now using the FORMAT column
			// if format is GT:AO:DPR, there there will be 3 values, e.g., 1/1.24789,23.23723
			String [] values = value.split(":");
			Map <String,String> codeToValue = new HashMap<String,String>();
			// Each ":"-separated value pairs with the FORMAT code at the same index. A sample with
			// more values than codes throws IndexOutOfBoundsException.
			for (int code = 0; code < values.length; code++) {
				codeToValue.put(entry.formatCodes.get(code), values[code]);
			}
			entry.sampleNameToKeyValuePairs.put(name, codeToValue);
		}

		return entry;
	}

	/**
	 * Examine given field and populate infos map.
	 * Handles quoted data (,_=?:;) and special formatting.
	 */
	public void parseInfoField(String field)
	{
		// quoted fields might themselves contain info-specific substrings that confuse the simple parser
		// so remove them first and replace them later.
		Map <Integer,String> quoted = new LinkedHashMap<Integer,String>();
		// Each quoted substring is swapped for %%%QUOTED_n%%%, numbered from 1, so ";" and "="
		// inside quotes do not split the field. For example, A="x;y";B=1 becomes
		// A=%%%QUOTED_1%%%;B=1.
		int count = 0;
		while (field.matches("^.*?(\".*?\").*$")) {
			// make the next match with a regex that is "lazy" and not "greedy" so matches "..."...",
			// not "...".."..."
			count++;
			String first = field.replaceFirst("^.*?(\".*?\").*$", "$1");
			quoted.put(count, first);
			field = field.replaceFirst("(\".*?\")", "%%%QUOTED_" + count + "%%%");
		}

		// multiple INFO fields are semicolon delimited
		String [] semis = field.split(";");
		for (String semi : semis) {
			// Only the text between the first and second "=" becomes the value, so "K=a=b" stores
			// "a".
			String key = semi.split("=")[0];
			String value = "";

			try {
				value = semi.split("=")[1];
			} catch (java.lang.ArrayIndexOutOfBoundsException _e) {
				// some fields are labels only, so just set them to "true"
				value = "true";
			}
			// "K" alone and "K=" both store "true".
			if (value.length() == 0) { value = "true"; }

			// Restores each quoted original. quoteReplacement keeps any "$" or "\" in it literal.
			while (value.indexOf("%%%QUOTED_") >= 0) {
				String numStr = value.replaceFirst("^.*?%%%QUOTED_(\\d+)%%%.*$", "$1");
				String inner = quoted.get(Integer.parseInt(numStr));
				value = value.replaceFirst("%%%QUOTED_" + numStr + "%%%", Matcher.quoteReplacement(inner));
			}

			value = value.replaceFirst("^\"(.*)\"$", "$1"); // remove outer quotes

			// A repeated key overwrites the earlier value.
			infos.put(key, value);
		}
	}

	public boolean hasSnpEff()
	{
		if (infos.containsKey("EFF")) {
			return true;
		}
		return false;
	}

	public List <SnpEff> getSnpEffs()
	{
		List <SnpEff> list = new LinkedList<SnpEff>();

		if (! hasSnpEff()) {
			return list;
		}

		String semi = infos.get("EFF");
		// EFF holds comma-separated effects, each ending in ")". Splitting on ")," removes that
		// ")" from all but the last effect. For example, "A(x),B(y)" splits into "A(x" and "B(y)".
		String [] commas = semi.split("\\)\\,");
		for (int i = 0; i < commas.length; i++) {
			if (!commas[i].endsWith(")"))
				commas[i] = commas[i] + ")"; // restore trailing ) removed in split above
			SnpEff eff = SnpEff.makeFromSingleEffect(commas[i]);
			list.add(eff);
		}

		return list;
	}

	public String toString()
	{
		return original;
	}

}
