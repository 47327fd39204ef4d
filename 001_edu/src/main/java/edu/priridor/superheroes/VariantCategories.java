package edu.priridor.superheroes;

/**
 * Kinds of variant, by size and by structure.
 */
enum VariantCategories {

    SNV,  // 1 base
    SMALLINDEL,  // no structural variant, but > 1 base inserted or deleted
    LARGEINDEL,  // structural variant
    NUCLEOTIDE_REPEAT,  // any indel that is part of a nucleotide repeat.
    CNV  // copy number variation (i.e., entire gene is duplicated or deleted)

}
