/*
 * Holds one row of a tab-separated gene table, keyed by gene name for hashing and ordered by
 * genome position for sorting. makeFromTsv fills the fields and splits a trailing parenthesised
 * name into a synonym. equals and hashCode both ignore the letter case of the gene name, and
 * isGene also checks synonyms. compareTo orders by chromosome rank, then start, end and gene name.
 */
package edu.priridor.superheroes;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class DiseaseGene implements Comparable<DiseaseGene> {
    String gene;
    /**
     * Starts as an empty set; makeFromTsv adds at most one synonym.
     */
    Set<String> synonyms = new HashSet<String>();
    int gene_id;
    String phenotype;
    String disease_category;
    String cyto;
    String inheritance;
    int penetrance;
    String prevalence;
    int age_of_onset;
    int severity;
    String chr;
    int chrom_start;
    int chrom_end;

    /**
     * Needs at least ten columns, and thirteen whenever more than ten are present, since columns
     * 11 and 12 are read once column 10 exists. String.split drops trailing empty columns, so a
     * row ending in blank columns can fall short. Numeric columns that are not all digits leave
     * their field at 0.
     */
    public static DiseaseGene makeFromTsv(String line)
    {
        DiseaseGene gene=new DiseaseGene();
        String[] fields = line.split("\t");
        gene.gene = fields[0];
        // For 'ABC (XYZ)', the greedy first group takes 'ABC ', trim makes the gene 'ABC', and
        // 'XYZ' becomes a synonym.
        if (gene.gene.matches(".+\\(.+\\)"))
        {
            String g = gene.gene;
            gene.gene = g.replaceFirst("^(.+)\\s*\\((.+)\\)$", "$1").trim(); 
            gene.synonyms.add(g.replaceFirst("^(.+)\\s*\\((.+)\\)$", "$2"));
        }
        if (fields[1].matches("\\d+"))
        {
            gene.gene_id = Integer.parseInt(fields[1]);
        }
        gene.phenotype = fields[2];
        gene.disease_category = fields[3];
        gene.cyto = fields[4];
        gene.inheritance = fields[5];
        if (fields[6].matches("\\d+"))
        {
            gene.penetrance = Integer.parseInt(fields[6]);
        }
        gene.prevalence = fields[7];
        if (fields[8].matches("\\d+"))
        {
            gene.age_of_onset = Integer.parseInt(fields[8]);
        }
        if (fields[9].matches("\\d+"))
        {
            gene.severity = Integer.parseInt(fields[9]);
        }
        if (fields.length > 10)
        {
            gene.chr = fields[10];
            if (fields[11].matches("\\d+"))
            {
                gene.chrom_start = Integer.parseInt(fields[11]);
            }
            if (fields[12].matches("\\d+"))
            {
                gene.chrom_end = Integer.parseInt(fields[12]);
            }
        }
        return gene;
    }

    // Used for HashMap indexing
    public int hashCode() {
        // Lower-casing keeps the hash in line with equals, which compares names ignoring case.
        return gene.toLowerCase().hashCode();
    }

    /**
     * Returns false when either name is null, even when o is this same object.
     */
    public boolean equals(Object o) {
        if (!(o instanceof DiseaseGene))
        {
            return false;
        }
        DiseaseGene that = (DiseaseGene) o;
        if (this.gene == null)
        {
            return false;
        }
        if (that.gene == null)
        {
            return false;
        }
        if (that.gene.equalsIgnoreCase(this.gene))
        {
            return true;
        }
        return false;
    }

    // Used for sorting -- sorts by location in genome
    public int compareTo(DiseaseGene that) {
        // Chromosomes are ranked only when this.chr is set and differs from that.chr by
        // case-sensitive equals. All-digit names rank by value, X as 23, Y as 24, and M and MT as
        // 25. Anything else ranks as 0, including a null that.chr or a 'chr'-prefixed name. For
        // example, 'X' against '2' returns 23 - 2 = 21, so chromosome 2 sorts first.
        if (this.chr != null && !this.chr.equals(that.chr))
        {
            int thisChrNumber = 0;
            if (this.chr.matches("\\d+"))
            {
                thisChrNumber = Integer.parseInt(this.chr);
            }
            else if (this.chr.equalsIgnoreCase("X"))
            {
                thisChrNumber = 23;
            }
            else if (this.chr.equalsIgnoreCase("Y"))
            {
                thisChrNumber = 24;
            }
            else if (this.chr.equalsIgnoreCase("M"))
            {
                thisChrNumber = 25;
            }
            else if (this.chr.equalsIgnoreCase("MT"))
            {
                thisChrNumber = 25;
            }
            else if (this.chr.equalsIgnoreCase("X"))
            {
                thisChrNumber = -1;
            }
            int thatChrNumber = 0;
            if (that.chr == null)
            {
                thatChrNumber = 0;
            }
            else if (that.chr.matches("\\d+"))
            {
                thatChrNumber = Integer.parseInt(that.chr);
            }
            else if (that.chr.equalsIgnoreCase("X"))
            {
                thatChrNumber = 23;
            }
            else if (that.chr.equalsIgnoreCase("Y"))
            {
                thatChrNumber = 24;
            }
            else if (that.chr.equalsIgnoreCase("M"))
            {
                thatChrNumber = 25;
            }
            else if (that.chr.equalsIgnoreCase("MT"))
            {
                thatChrNumber = 25;
            }
            else if (that.chr.equalsIgnoreCase("X"))
            {
                thatChrNumber = -1;
            }
            if (thisChrNumber != thatChrNumber)
            {
                return thisChrNumber - thatChrNumber;
            }
        }
        // Ties on chromosome fall through to start, then end, then gene name, with a null name
        // sorting before any other.
        if (this.chrom_start != that.chrom_start)
        {
            return this.chrom_start - that.chrom_start;
        }
        if (this.chrom_end != that.chrom_end)
        {
            return this.chrom_end - that.chrom_end;
        }
        if ((this.gene == null) && (that.gene == null))
        {
            return 0;
        }
        if (this.gene == null)
            return -1;
        if (that.gene == null)
            return 1;
        return this.gene.compareTo(that.gene);
        }
        
    /**
     * Returns this gene's own set when it is non-empty, so adding to the result changes the gene;
     * otherwise it returns a fresh empty set.
     */
    public Collection<String> synonyms()
    {
        if (this.synonyms == null || this.synonyms.size() <= 0)
        {
            return new HashSet<String>();
        }
        return this.synonyms;
    }
    
    public boolean hasSynonyms()
    {
        if (this.synonyms == null || this.synonyms.size() <= 0)
        {
            return false;
        }
        return true;
    }
    
    /**
     * Matches the given name against the gene name or any synonym, ignoring case.
     */
    public boolean isGene(String gene)
    {
        if (gene.equalsIgnoreCase(this.gene))
        {
            return true;
        }
        if (hasSynonyms())
        {
            for (String x : this.synonyms())
            {
                if (gene.equalsIgnoreCase(x))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
};
