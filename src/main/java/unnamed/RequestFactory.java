/*
 * Creates a SourceFetcher for a data object under the given image options.
 */
package unnamed;

public interface RequestFactory {
    SourceFetcher create(Object data, ImageOptions imageOptions);
}
