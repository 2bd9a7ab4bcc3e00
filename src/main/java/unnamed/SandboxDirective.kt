/*
 * One directive of a Content-Security-Policy header that an embedded app's resource brings
 * (RemoteWebViewClient): a bare "sandbox" becomes "sandbox allow-scripts allow-same-origin", so the
 * app still runs inside its page; every other directive stays as it is.
 */
package unnamed

object SandboxDirective : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence =
        if (it.trim() == "sandbox") "sandbox allow-scripts allow-same-origin" else it
}
