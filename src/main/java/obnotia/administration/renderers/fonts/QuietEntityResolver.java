/*
 * Resolves every entity to an empty source, exactly as SilentEntityResolver does.
 */
package obnotia.administration.renderers.fonts;

class QuietEntityResolver extends SilentEntityResolver {
}
