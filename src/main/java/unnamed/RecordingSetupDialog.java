/*
 * Shows a bottom-sheet dialog built around a recording-setup web view. The page is loaded with a
 * string config: UI language, the current transcript language and recording mode from stateHolder,
 * phone-audio support, and two fixed entries. Page messages come back through receive(JSONObject),
 * and load failures through loadFailed(). setLanguage keeps the shared stateHolder and the visible
 * label in step, or pushes the choice to the page as an event.
 */
package unnamed;
import kotlin.collections.MapsKt;
import kotlin.Pair;

import ai.brironex.MainActivity;

import android.content.Context;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Dialog hosting the recording-setup web view and a language label.
 */
public final class RecordingSetupDialog extends ContainerSheetDialog {
    /**
     * Shared selection state: tint holds the current TranscriptLanguage and tintMode the
     * RecordingMode, and setLanguage writes tint back.
     */
    public final RecordingSetupState stateHolder;
    public final RecordingSetupWebView webView;
    public WebBridge webBridge;
    public TextView languageLabel;
    public TranscriptLanguage selectedLanguage;
    public boolean isReady;
    public boolean pendingSend;
    public boolean locked;

    public RecordingSetupDialog(MainActivity activity, RecordingSetupState stateHolder) {
        super(activity);

        this.stateHolder = stateHolder;

        Object pathPattern = RecordingSetupWebView.ASSET_PATH_PATTERN;
        Context context = this.getContext();
        String lang = AndroidUtils.getPreferredLanguage(activity);
        // Every config value is a string. phoneAudio is "1" or "0" depending on supportsMode, and
        // voiceMemo and hours are always the same.
        Map config = MapsKt.mapOf(
                new Pair("lang", lang),
                new Pair("language", stateHolder.language.code),
                new Pair("mode", stateHolder.mode.name()),
                new Pair("voiceMemo", "1"),
                new Pair("phoneAudio", stateHolder.isModeAvailable(RecordingMode.PHONE_AUDIO) ? "1" : "0"),
                new Pair("hours", "3")
        );
        // Wraps this dialog's receive(JSONObject) so that messages from the page reach it; the
        // next line does the same for loadFailed().
        ReceiverDispatcher callback = new ReceiverDispatcher(1, this, RecordingSetupDialog.class, "receive", "receive(Lorg/json/JSONObject;)V", 0, 13);
        CallableAdapter callback2 = new CallableAdapter(0, this, RecordingSetupDialog.class, "loadFailed", "loadFailed()V", 0, 27);
        this.webView = new RecordingSetupWebView(context, config, callback, callback2);
        // The sheet's web view area is 330 dp, converted to pixels.
        this.setContentSheetView(this.dpToPx(330), this.webView);
        this.setOnShowListener(new DialogShowListener(this, 1));
        this.setOnDismissListener(new DismissListener(this, 2));
    }

    public final void setLanguage(TranscriptLanguage w) {
        w.getClass();
        this.selectedLanguage = w;
        // While locked, the choice is only remembered in selectedLanguage; the holder, label and
        // page are left untouched.
        if (!this.locked) {
            TextView label = this.languageLabel;
            if (label != null) {
                RecordingSetupState holder = this.stateHolder;
                holder.getClass();
                // The holder rejects changes when languageSelected or modeLocked is set. Returning here
                // leaves the label showing the old tint.
                if (holder.languageSelected || holder.modeLocked) {
                    return;
                }
                holder.language = w;
                this.updateLabel(label);
                return;
            }
            // With no label and pendingSend set, the page is told directly instead of the holder
            // being updated.
            if (this.pendingSend) {
                // quote turns the code into an escaped JSON string literal, so a code x is sent as
                // "x" with its quotes.
                String parameterValue = JSONObject.quote(w.code);
                parameterValue.getClass();
                String eventName = "recording-setup-" + "language";
                this.webView.dispatchEvent(eventName, parameterValue);
            }
        }
    }

    /**
     * Picks a string resource by enum ordinal; only ordinals 0 to 2 are handled and any other
     * calls Unreachable.fail.
     */
    public final String getLanguageName(TranscriptLanguage w) {
        Context context = this.getContext();
        int stringId;
        switch (w.ordinal()) {
            case 0 -> stringId = 2131755650;
            case 1 -> stringId = 2131755649;
            case 2 -> stringId = 2131755651;
            default -> {
                Unreachable.fail();
                return null;
            }
        }
        String text = context.getString(stringId);
        text.getClass();
        return text;
    }

    public final void updateLabel(TextView view) {
        // Reads the language from stateHolder.language, not selectedLanguage, so the label reflects
        // what the holder accepted.
        String labelText = this.getLanguageName(this.stateHolder.language);
        view.setText(labelText);
        // The content description is another string resource, then ": ", then the label text just
        // set.
        view.setContentDescription(this.getContext().getString(2131755652) + ": " + view.getText());
    }
}
