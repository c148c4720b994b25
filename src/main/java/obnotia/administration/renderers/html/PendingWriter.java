/*
 * Declares a single close operation with no arguments or result.
 */
package obnotia.administration.renderers.html;

interface PendingWriter {
    void close();
}
