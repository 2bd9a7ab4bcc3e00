/*
 * Supplies the title of a recording whose own title is blank (RecordingExporter's title source).
 */
package unnamed

interface CredentialsReader : () -> String
