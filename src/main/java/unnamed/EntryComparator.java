/*
 * The two orders of the account list dialog (RecoveryDialogs.showAccountListDialog), moved out of
 * the merged SortingComparator under the name the dialog uses: mode 8 orders account records by
 * resolved display name, mode 9 hosted profiles by their name.
 */
package unnamed;

import java.util.Comparator;

public final class EntryComparator implements Comparator {
    public final int mode;

    public EntryComparator(int i) {
        this.mode = i;
    }

    /**
     * The RecoveryDialogs argument is not stored; this constructor only fixes mode 8, which orders
     * accounts by resolved display name.
     */
    public EntryComparator(RecoveryDialogs __dialogs) {
        this.mode = 8;
    }

    @Override
    public final int compare(Object t1, Object t2) {
        switch (this.mode) {
            case 8:
                return MathUtils.compare(RecoveryDialogs.resolveDisplayName((AccountRecord) t1), RecoveryDialogs.resolveDisplayName((AccountRecord) t2));
            case 9:
            default:
                return MathUtils.compare(((ProfileEntry) t1).getName(), ((ProfileEntry) t2).getName());
        }
    }
}
