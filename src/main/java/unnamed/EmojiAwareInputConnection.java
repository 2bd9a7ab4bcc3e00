/*
 * Wraps an editor's input connection so that deletions are first offered to an emoji-aware handler
 * before falling back to the wrapped connection. On creation, if emoji support has loaded, it also
 * writes the emoji metadata version into the editor info extras.
 */
package unnamed;
import androidx.emoji2.text.EmojiCompat;

import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import java.nio.ByteBuffer;

public final class EmojiAwareInputConnection extends InputConnectionWrapper {
    public final TextView textView;
    public final ShapeBase processor;

    public EmojiAwareInputConnection(EditorInfo editorInfo, InputConnection inputConnection, TextView textView) {
        super(inputConnection, false);
        ShapeBase shapeBase = new ShapeBase();
        this.textView = textView;
        this.processor = shapeBase;
        // The whole extras setup is skipped when no EmojiCompatHolder instance exists, when the
        // load state is not 1, or when no editor info is given.
        if (EmojiCompat.isConfigured()) {
            EmojiCompat emojiCompat = EmojiCompat.get();
            if (emojiCompat.getLoadState() == 1 && editorInfo != null) {
                // The extras bundle is created if absent, because the keys below are written into
                // it.
                if (editorInfo.extras == null) {
                    editorInfo.extras = new Bundle();
                }
                MetadataStore metadataStore = emojiCompat.metadata;
                metadataStore.getClass();
                Bundle bundle = editorInfo.extras;
                FlatTable table = (MetadataTable) metadataStore.source.metadataList;
                // Field 4 of the metadata table holds the metadata version.
                int offset = table.fieldOffset(4);
                // A zero field offset means the version is absent from the table, so 0 is stored.
                bundle.putInt("android.support.text.emoji.emojiCompat_metadataVersion", offset != 0 ? ((ByteBuffer) table.buffer).getInt(offset + table.position) : 0);
                editorInfo.extras.putBoolean("android.support.text.emoji.emojiCompat_replaceAll", false);
            }
        }
    }

    @Override
    public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
        Editable editableText = this.textView.getEditableText();
        this.processor.getClass();
        // Short-circuit: the wrapped connection performs the deletion only when the handler
        // returns false. The final argument is false here and true in the code-point variant
        // below.
        return EmojiCompat.handleDeleteSurroundingText(this, editableText, beforeLength, afterLength, false) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        Editable editableText = this.textView.getEditableText();
        this.processor.getClass();
        return EmojiCompat.handleDeleteSurroundingText(this, editableText, beforeLength, afterLength, true) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
