/*
 * Holds one resource identifier as a public, mutable static int.
 */
package app.res;

public abstract class ResIds {
	public static int abc_vector_test = 2131165262;
}
