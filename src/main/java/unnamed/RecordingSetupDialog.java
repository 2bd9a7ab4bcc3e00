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

import ai.brironex.R;

import android.content.Context;
import android.os.Build;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog hosting the recording-setup web view and a language label.
 */
public final class RecordingSetupDialog extends ContainerSheetDialog {
    /**
     * Shared selection state: the current TranscriptLanguage and RecordingMode; setLanguage
     * writes the language back.
     */
    public final RecordingSetupState stateHolder;
    public final RecordingSetupWebView webView;
    public TextView languageLabel;
    public TranscriptLanguage selectedLanguage;
    public boolean isReady;
    public boolean pendingSend;
    public boolean locked;
    public boolean dismissed;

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
        Function1<JSONObject, Unit> callback = payload -> {
            receive(payload);
            return Unit.INSTANCE;
        };
        Function0<Unit> callback2 = () -> {
            loadFailed();
            return Unit.INSTANCE;
        };
        this.webView = new RecordingSetupWebView(context, config, callback, callback2);
        // The sheet's web view area is 330 dp, converted to pixels.
        this.setContentSheetView(this.dpToPx(330), this.webView);
        this.setOnShowListener(new DialogShowListener(this, 1));
        // A dismissed sheet ignores the page from then on and lets the web view go.
        this.setOnDismissListener(dialog -> {
            dismissed = true;
            webView.release();
        });
    }

    /**
     * A message from the setup page: "ready", "resize", "close", "select" (answered with a hint
     * for the mode) or "start", which locks the sheet, keeps the language and mode in the state
     * and hands the options on, once. A locked or dismissed sheet ignores every message, and a
     * language or mode that is unknown or not available here gets no answer.
     */
    public final void receive(JSONObject payload) {
        if (locked || dismissed) {
            return;
        }
        String action = payload.optString("action");
        switch (action) {
            case "select":
            case "start":
                break;
            case "close":
                locked = true;
                dismiss();
                return;
            case "ready":
                // Reapplies a language that was chosen before the page was ready.
                pendingSend = true;
                if (selectedLanguage != null) {
                    setLanguage(selectedLanguage);
                }
                return;
            case "resize":
                // Heights are kept between 200 and 600.
                requestedHeight = dpToPx(Math.max(200, Math.min(payload.optInt("height"), 600)));
                ContainerSheetDialog.applyInsets(this);
                return;
            default:
                return;
        }
        TranscriptLanguage language = TranscriptLanguage.findByCodeOrNull(payload.optString("language"));
        RecordingMode mode = RecordingMode.fromName(payload.optString("mode"));
        if (language == null || mode == null || !stateHolder.isModeAvailable(mode)) {
            return;
        }
        if (action.equals("start")) {
            locked = true;
            stateHolder.languageSelected = true;
            stateHolder.language = language;
            // The mode is stored, and the options handed on, only while the setup is not yet confirmed.
            if (!stateHolder.modeLocked) {
                stateHolder.mode = mode;
            }
            dismiss();
            if (!stateHolder.modeLocked) {
                stateHolder.modeLocked = true;
                stateHolder.onConfirm.invoke(new CaptureOptions(stateHolder.language, stateHolder.mode));
            }
            return;
        }
        // A voice memo's hint says whether on-device recognition is available (checked on API 33
        // and later, for languages other than OTHER; any failure counts as unavailable), phone
        // audio has a fixed hint and a meeting none.
        String hint;
        if (mode == RecordingMode.VOICE_MEMO) {
            boolean onDeviceAvailable = false;
            if (language != TranscriptLanguage.OTHER && Build.VERSION.SDK_INT >= 33) {
                try {
                    onDeviceAvailable = SpeechRecognizer.isOnDeviceRecognitionAvailable(getContext());
                } catch (Throwable e) {
                    onDeviceAvailable = false;
                }
            }
            hint = getContext().getString(onDeviceAvailable ? R.string.voice_memo_recognised_on_phone : R.string.voice_memo_not_recognised_on_phone);
        } else if (mode == RecordingMode.PHONE_AUDIO) {
            hint = getContext().getString(R.string.phone_audio_setup_hint);
        } else {
            hint = "";
        }
        try {
            JSONObject response = new JSONObject().put("language", language.code).put("mode", mode.name()).put("text", hint);
            webView.dispatchEvent("recording-setup-hint", response.toString());
        } catch (JSONException e) {
            Logger4.INSTANCE.w(e, "Recording setup hint not sent");
        }
    }

    /**
     * The setup page can't be shown: the web view is let go and a plain sheet takes its place,
     * with the language (a tap picks another), a cancel and a start button.
     */
    public final void loadFailed() {
        if (locked || isReady) {
            return;
        }
        Logger4.INSTANCE.w("Recording setup web page unavailable");
        isReady = true;
        webView.release();
        View setupView = LayoutInflater.from(getContext()).inflate(R.layout.sheet_recording_setup, null);
        TextView label = setupView.findViewById(R.id.action_language);
        languageLabel = label;
        if (selectedLanguage != null && !stateHolder.languageSelected && !stateHolder.modeLocked) {
            stateHolder.language = selectedLanguage;
        }
        updateLabel(label);
        label.setOnClickListener(v -> {
            TranscriptLanguage[] languages = TranscriptLanguage.values();
            String[] names = new String[languages.length];
            for (int i = 0; i < languages.length; i++) {
                names[i] = getLanguageName(languages[i]);
            }
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.recording_language)
                    .setSingleChoiceItems(names, stateHolder.language.ordinal(), (picker, which) -> {
                        stateHolder.languageSelected = true;
                        stateHolder.language = languages[which];
                        updateLabel(label);
                        picker.dismiss();
                    })
                    .show();
        });
        setupView.findViewById(R.id.recording_setup_cancel).setOnClickListener(v -> {
            locked = true;
            dismiss();
        });
        setupView.findViewById(R.id.recording_setup_save).setOnClickListener(v -> {
            locked = true;
            dismiss();
            if (!stateHolder.modeLocked) {
                stateHolder.modeLocked = true;
                stateHolder.onConfirm.invoke(new CaptureOptions(stateHolder.language, stateHolder.mode));
            }
        });
        setContentSheetView(-2, setupView);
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
     * calls Logger2.unreachable.
     */
    public final String getLanguageName(TranscriptLanguage w) {
        Context context = this.getContext();
        int stringId;
        switch (w.ordinal()) {
            case 0 -> stringId = R.string.transcript_language_cjk;
            case 1 -> stringId = R.string.transcript_language_english_european;
            case 2 -> stringId = R.string.transcript_language_other;
            default -> {
                Logger2.unreachable();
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
        view.setContentDescription(this.getContext().getString(R.string.recording_language) + ": " + view.getText());
    }
}
