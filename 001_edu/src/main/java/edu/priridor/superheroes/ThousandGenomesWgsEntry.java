package edu.priridor.superheroes;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A single line of a 1000 Genomes WGS VCF file.
 */
class ThousandGenomesWgsEntry
{

	String						chr					= "";
	int							start				= -1;
	String						ref					= "";
	String						alt					= "";

	String[]					columns				= new String[0];

	/** all values from the info field */
	public Map<String, String>	info				= new HashMap<String, String>();

	/** format identifiers */
	String						format;
	/** list of sample data entries, one by one */
	List<String>				sample_data			= new LinkedList<String>();

	/**
	 * Needs at least eight tab-separated columns and an integer POS; unparsed columns stay in
	 * columns.
	 */
	public ThousandGenomesWgsEntry(String line)
	{
		this.columns = line.split("\t");
		this.chr = columns[0];
		this.start = Integer.parseInt(columns[1]);
		this.ref = columns[3];
		this.alt = columns[4];

		// INFO flags are stored with ""; a value keeps only the text up to a second "=", and "K="
		// with nothing after it fails.
		String[] infoFields = columns[7].split("\\;\\s*");
		for (String infoField : infoFields)
		{
			if (infoField.indexOf("=") >= 0)
			{
				String key = infoField.split("\\=")[0];
				String value = infoField.split("\\=")[1];
				this.info.put(key, value);
			} else
				this.info.put(infoField, "");
		}

		// FORMAT and sample columns are read only when present; sample data begins at column index
		// 9.
		if (columns.length > 8)
		{
			this.format = columns[8];
			for (int i = 9; i < columns.length; i++)
				this.sample_data.add(columns[i]);
		}
	}


	/**
	 * Allele frequency (AC / AN)
	 * 
	 * @return the allele frequency, or 0 if AC or AN is missing
	 */
	public float af()
	{
		// AC summed over alternates divided by AN: AC=3,5 and AN=100 give 0.08; AN=0 gives
		// Infinity or NaN.
		if (!info.containsKey("AC") || !info.containsKey("AN"))
			return 0;
		else
			return ac() / Float.parseFloat(info.get("AN"));
	}


	/** allele count, summed over the alt alleles of a multi-allelic site */
	public int ac()
	{
		// "3,5" sums to 8; a non-numeric count such as "." throws NumberFormatException.
		if (!info.containsKey("AC"))
			return 0;
		int ac = 0;
		for (String count : info.get("AC").split(","))
			ac += Integer.parseInt(count);
		return ac;
	}

}
