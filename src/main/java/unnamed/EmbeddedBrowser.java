/*
 * The page host that EditorWebViewClient's mode 0 reports to: its load ends (onLoaded) or fails
 * (onLoadFailed), and completed marks a host that already reported. Nothing in the program creates
 * a mode-0 client yet; written from that client's calls.
 */
package unnamed;

public abstract class EmbeddedBrowser {
    public boolean completed;
    public Object callback;

    public abstract void onLoaded();

    public abstract void onLoadFailed();
}
