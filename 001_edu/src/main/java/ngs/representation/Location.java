/*
 * Empty marker interface, implemented by ChrLocation; it requires no methods.
 */
package ngs.representation;

public interface Location {
}
