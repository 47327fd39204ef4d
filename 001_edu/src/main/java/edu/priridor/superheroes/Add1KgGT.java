/*
 * Declares an empty public class with no fields or methods.
 */
package edu.priridor.superheroes;

public class Add1KgGT {
}
