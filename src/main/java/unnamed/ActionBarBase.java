/*
 * Abstract action bar base. Subclasses must supply the title, display options, themed context,
 * custom view, home button, animation, shortcut and collapse behaviour. The optional queries
 * report false, onDestroy does nothing, and startActionMode returns null.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;

public abstract class ActionBarBase {
    public boolean hasLogo() {
        return false;
    }

    public boolean isOverflowMenuShowing() {
        return false;
    }

    public boolean onKeyShortcut(KeyEvent event) {
        return false;
    }

    public abstract void setHomeButtonEnabled(boolean z);

    public abstract void setShowHideAnimationEnabled(boolean z);

    public boolean hasIcon() {
        return false;
    }

    public void onDestroy() {
    }

    /**
     * Returning null means no action mode is started unless a subclass overrides this.
     */
    public androidx.appcompat.view.ActionMode startActionMode(androidx.appcompat.view.ActionMode.Callback listUpdateConfig) {
        return null;
    }

    public abstract void collapseActionView();

    public abstract int getDisplayOptions();

    public abstract Context getThemedContext();

    public abstract boolean isTitleVisible();

    public abstract boolean performShortcut(int i, KeyEvent keyEvent);

    public abstract void setCustomView(boolean hasCustomView);

    public abstract void setTitle(CharSequence title);
}
