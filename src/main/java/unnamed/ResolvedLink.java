/*
 * A link of an embedded page resolved by EmbedUrlUtils.resolveLink: the absolute URL, whether it
 * is a page of the embedded app itself (coremio) and whether it is a mailto link (external).
 */
package unnamed;

public final class ResolvedLink {
    public final String url;
    public final boolean coremio;
    public final boolean external;

    public ResolvedLink(String url, boolean coremio, boolean external) {
        this.url = url;
        this.coremio = coremio;
        this.external = external;
    }
}
