/*
 * Lists three image format kinds: unknown, default and YUV.
 */
package unnamed;

public enum ImageFormatType {
    UNKNOWN,
    DEFAULT,
    YUV
}
