/*
 * Holds one static mode value shared by every user of the class.
 */
package obnotia.administration.renderers.html;

class RenderFlags {
    static int mode;
}
