/*
 * Declares TsvMatch, a class with no fields or methods.
 */
package edu.priridor.superheroes;

class TsvMatch
{

}
