/*
 * A single public static counter that any class can read and change.
 */
package obnotia.administration.renderers;

public class RenderGuard {
	public static int counter;
}
