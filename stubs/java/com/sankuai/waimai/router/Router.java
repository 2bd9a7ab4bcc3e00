/*
 * Stand-in for WMRouter's Router (com.sankuai.waimai.router), which no registry serves. Written
 * for this project from its one caller: init installs the root URI handler once per process.
 */
package com.sankuai.waimai.router;

import com.sankuai.waimai.router.common.DefaultRootUriHandler;

public final class Router {
    private static DefaultRootUriHandler rootHandler;

    private Router() {
    }

    public static synchronized void init(DefaultRootUriHandler handler) {
        if (rootHandler == null) {
            rootHandler = handler;
        }
    }

    public static synchronized DefaultRootUriHandler getRootHandler() {
        return rootHandler;
    }
}
