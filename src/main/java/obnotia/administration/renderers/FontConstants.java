/*
 * Holds two shared, mutable static integers that start at zero.
 */
package obnotia.administration.renderers;

public class FontConstants {
	public static int flag;
	public static int flowFlag;
}
