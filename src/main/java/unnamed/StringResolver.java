/*
 * Resolves text from three string parts, with a separate fallback lookup.
 */
package unnamed;

public interface StringResolver {
    String resolve(String first, String second, String third);
    String resolveFallback(String first, String second, String third);
}
