/*
 * Watches layout passes of the note editor and detects the soft keyboard from how much of the root
 * view the visible window frame leaves uncovered. It writes visibility and height back onto the
 * editor and calls notifyKeyboardChanged only when one of them changes.
 */
package unnamed;

import ai.brironex.databinding.ActivityNoteEditorBinding;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

public final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final NoteEditorHost editor;
    
    public int lastKeyboardHeight;

    public KeyboardVisibilityListener(NoteEditorHost editor) {
        this.editor = editor;
    }

    @Override
    public final void onGlobalLayout() {
        Rect rect = new Rect();
        ActivityNoteEditorBinding activityNoteEditorBinding = editor.binding;
        if (activityNoteEditorBinding == null) {
            ObjectUtils.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        activityNoteEditorBinding.getRoot().getWindowVisibleDisplayFrame(rect);
        ActivityNoteEditorBinding activityNoteEditorBinding2 = editor.binding;
        if (activityNoteEditorBinding2 == null) {
            ObjectUtils.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        int height = activityNoteEditorBinding2.getRoot().getRootView().getHeight();
        // Hidden height is the root height minus the visible bottom. For example, root 2000 and
        // bottom 1200 give 800, which is over the 15 percent threshold of 300, so the keyboard
        // counts as shown.
        int i = height - rect.bottom;
        boolean isKeyboardVisible = editor.isKeyboardVisible;
        if (i > height * 0.15d) {
            // Skips a repeat notification when the keyboard is already visible at the same height.
            if (isKeyboardVisible && i == this.lastKeyboardHeight) {
                return;
            }
            editor.isKeyboardVisible = true;
            editor.keyboardHeight = i;
            this.lastKeyboardHeight = i;
            editor.notifyKeyboardChanged();
        } else if (isKeyboardVisible) {
            editor.isKeyboardVisible = false;
            editor.keyboardHeight = 0;
            this.lastKeyboardHeight = 0;
            editor.notifyKeyboardChanged();
        }
    }
}
