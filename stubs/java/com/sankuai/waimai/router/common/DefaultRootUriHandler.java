/*
 * Stand-in for WMRouter's DefaultRootUriHandler, which no registry serves. Written for this
 * project from its one caller: it holds the context with the app's default scheme and host, and
 * tells whether a URI belongs to them.
 */
package com.sankuai.waimai.router.common;

import android.content.Context;
import android.net.Uri;

public class DefaultRootUriHandler {
    public final Context context;
    public final String defaultScheme;
    public final String defaultHost;

    public DefaultRootUriHandler(Context context, String defaultScheme, String defaultHost) {
        this.context = context;
        this.defaultScheme = defaultScheme;
        this.defaultHost = defaultHost;
    }

    public boolean handles(Uri uri) {
        return defaultScheme.equals(uri.getScheme()) && defaultHost.equals(uri.getHost());
    }
}
