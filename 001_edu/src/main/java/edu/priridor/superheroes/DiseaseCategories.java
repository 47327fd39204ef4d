/*
 * Enum of seventeen two-letter constants with no fields or methods.
 */
package edu.priridor.superheroes;

enum DiseaseCategories {
    CD,
    CU,
    DF,
    DV,
    ED,
    GE,
    HM,
    HP,
    IM,
    MB,
    NM,
    NU,
    OC,
    OT,
    RN,
    RP,
    SK,
    ;
};
