/*
 * List holder that passes its fragments to the parent and also keeps a Uri.
 */
package unnamed;

import android.net.Uri;

import java.util.List;

public final class UriListItem extends ListHolder {
    public final Uri uri;

    public UriListItem(List fragments, Uri uri) {
        super(fragments);
        this.uri = uri;
    }
}
