/*
 * Enumerates two content sources, KNOWLEDGE and COREMIO, with no state.
 */
package unnamed;

public enum ContentSource {
    KNOWLEDGE,
    COREMIO;
}
