/*
 * The kinds of action that the Coremio embed page offers on its item, by the ids of its
 * "file-actions" message (WebMessageHandler). Their order picks the icon
 * (DesktopPdfFragment.iconForState): save, details, share, copy link. Written from its callers.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public enum FileActionType {
    DOWNLOAD("download"),
    DETAILS("details"),
    SHARE("share"),
    COPY_LINK("copy-link");

    public static final List<FileActionType> ALL = Arrays.asList(values());

    public final String id;

    FileActionType(String id) {
        this.id = id;
    }
}
