/*
 * An http(s) URL taken apart by EmbedUrlUtils.parseUrl: lowercase scheme and host, the port when it
 * is not the scheme's default, the raw path, the raw query parameters in order and the raw
 * fragment. toString puts them back together, so a URL built from changed parts (another path, the
 * embed parameter dropped or added) comes out in the same normalized form.
 */
package unnamed;

import java.util.List;

public final class HttpRequest {
    public final String scheme;
    public final String host;
    public final Integer port;
    public final String path;
    public final List queryParams;
    public final String fragment;

    public HttpRequest(String scheme, String host, Integer port, String path, List queryParams, String fragment) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.path = path;
        this.queryParams = queryParams;
        this.fragment = fragment;
    }

    /** scheme://host, with :port when there is one. */
    public final String origin() {
        return scheme + "://" + host + (port != null ? ":" + port : "");
    }

    /** The URL: origin, path, ?parameters joined by '&' when there are any, #fragment when there is one. */
    @Override
    public final String toString() {
        StringBuilder url = new StringBuilder(origin()).append(path);
        if (!queryParams.isEmpty()) {
            url.append('?').append(String.join("&", (List<String>) queryParams));
        }
        if (fragment != null) {
            url.append('#').append(fragment);
        }
        return url.toString();
    }
}
