/*
 * Parses one tab-separated variant row into public fields, normalizing the chromosome name, the
 * alternate allele and the coordinates by variant type. makeFromTsv fills the fields; the
 * no-argument constructor leaves them at Java defaults.
 */
package edu.priridor.superheroes;

public class CgaEntry {
    public String chr;
    public int start;
    public int end;
    public String zygosity;
    public String varType;
    public String ref;
    public String allele1Seq;
    public String allele2Seq;
    public String allele1Gene;
    public String allele2Gene;
    public String original;
    public String combined_type; /* zygosity and variant type, lower case */
    public String alt; /* normalized alt allele */
    
    public CgaEntry(){
    }
    
    /**
     * Returns null for lines starting with '#' or '>' and for blank lines, so callers must skip
     * nulls. Columns used: 2 chromosome (a leading 'chr' in any case is removed), 3 position, 5
     * zygosity, 6 type, 7 reference, 8 and 9 alleles, and, when present, 25 and 26 gene names.
     */
    public static CgaEntry makeFromTsv(String line)
    {
        if (line.startsWith("#") || line.startsWith(">") || line.trim().length() == 0)
        {
            return null;
        }
        CgaEntry entry = new CgaEntry();
        
        String[] fields = line.split("\t");
        entry.chr = fields[2];
        if (entry.chr.toLowerCase().startsWith("chr"))
        {
            entry.chr = entry.chr.substring(3);
        }
        entry.ref = fields[7];
        entry.allele1Seq = fields[8];
        entry.allele2Seq = fields[9];
        entry.zygosity = fields[5];
        entry.varType = fields[6];
        entry.combined_type = entry.zygosity + " " + entry.varType;
        entry.combined_type = entry.combined_type.toLowerCase();
        
        /* Normalized alts */
        if (! entry.allele1Seq.equalsIgnoreCase(entry.ref))
        {
            // The first allele that differs from ref, ignoring case, wins; if both equal ref, alt
            // stays null.
            entry.alt = entry.allele1Seq;
        }
        else if (! entry.allele2Seq.equalsIgnoreCase(entry.ref))
        {
            entry.alt = entry.allele2Seq;
        }

        // The type is picked by the end of combined_type. On an snp row, position 1000 gives start
        // = end = 1001. For del, ref 'AC' becomes '?AC', so start 1000 gives end 1000 + 3 - 1 =
        // 1002, and alt is '?'. For ins, start = end, ref is '?', and alt is '?' plus the inserted
        // bases. Any other type leaves start and end at 0.
        if (entry.combined_type.endsWith("snp"))
        {
            entry.start = Integer.parseInt(fields[3]) + 1;
            entry.end = entry.start;
        }
        else if (entry.combined_type.endsWith("del"))
        {
            entry.start = Integer.parseInt(fields[3]);
            entry.ref = "?" + entry.ref;
            entry.end = entry.start + entry.ref.length() - 1;
            entry.alt = "?";
        }
        else if (entry.combined_type.endsWith("ins"))
        {
            entry.start = Integer.parseInt(fields[3]);
            entry.end = entry.start;
            entry.ref = "?";
            entry.alt = "?" + entry.alt;
        }
        
          if (fields.length > 25)
          {
              entry.allele1Gene = fields[25];
          }
          if (fields.length > 26)
          {
              entry.allele2Gene = fields[26];
          }
        
          return entry;
    }


}
