/*
 * Handles clicks on the main header screen. index picks one of two roles: 0 forwards a selected
 * header entry to the fragment, and any other value acts on a settings item by its key. For
 * settings, each key runs the fragment callback stored for it, skipping it when unset. The
 * "language" key instead opens a single-choice dialog. Every branch returns Unit.
 */
package unnamed;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import ai.brironex.ui.main.MainHeaderFragment;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public final class MainHeaderClickHandler implements Function1 {
    /**
     * Chosen at construction; it decides how invoke casts its argument, so a mismatched argument
     * type throws ClassCastException.
     */
    public final int index;
    public final MainHeaderFragment fragment;

    public MainHeaderClickHandler(MainHeaderFragment mainHeaderFragment, int i) {
        this.index = i;
        this.fragment = mainHeaderFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.index;
        Unit unit = Unit.INSTANCE;
        MainHeaderFragment mainHeaderFragment = this.fragment;
        switch (i) {
            case 0:
                HeaderEntry headerEntry = (HeaderEntry) obj;
                // Rejects a null entry with a NullPointerException before it reaches the fragment.
                headerEntry.getClass();
                ErrorHandler errorHandler = mainHeaderFragment.onSelect;
                if (errorHandler != null) {
                    errorHandler.invoke(headerEntry);
                }
                return unit;
            default:
                SettingsItem settingsItem = (SettingsItem) obj;
                settingsItem.getClass();
                // A string switch throws on a null key; keys not listed fall through and do
                // nothing.
                switch (settingsItem.key) {
                    case "language":
                        Context requireContext = mainHeaderFragment.requireContext();
                        requireContext.getClass();
                        // The checked row is found by position in AppLanguages.languages, so these
                        // labels are read in that list's order.
                        String[] charsSequences = {requireContext.getString(2131755178), "English", "简体中文"};
                        DialogBuilder dialogBuilder = new DialogBuilder(requireContext);
                        DialogParams dialogParams = (DialogParams) dialogBuilder.params;
                        dialogParams.title = dialogParams.context.getText(2131755179);
                        CharSequence[] charSequences = (CharSequence[]) charsSequences;
                        List list = AppLanguages.languages;
                        // Mode 0 is the private mode; a missing "language" entry reads as
                        // "system".
                        SharedPreferences sharedPreferences = requireContext.getApplicationContext().getSharedPreferences("app_language", 0);
                        String string = sharedPreferences.getString("language", "system");
                        String str = "system";
                        // fall back to the system language for unknown stored values
                        if (string != null) {
                            // A stored code not in the language list is discarded; e.g. a stored
                            // "xx" not in the list ends up as "system".
                            if (!list.contains(string)) {
                                string = null;
                            }
                            if (string != null) {
                                str = string;
                            }
                        }
                        // The dialog's checked row is the stored language's index in the list.
                        int indexOf = list.indexOf(str);
                        LanguageClickListener languageClickListener = new LanguageClickListener(requireContext);
                        dialogParams.items = charSequences;
                        dialogParams.onClickListener = languageClickListener;
                        dialogParams.checkedItem = indexOf;
                        dialogParams.isSingleChoice = true;
                        dialogBuilder.prepare();
                        dialogBuilder.create().show();
                        break;
                    case "learning":
                        // The remaining keys each run one fragment callback; a callback that is
                        // null is skipped without error.
                        Function0 callback = mainHeaderFragment.fallbackLoader;
                        if (callback != null) {
                            callback.invoke();
                            break;
                        }
                        break;
                    case "devices":
                        Action action = mainHeaderFragment.loadingImage;
                        if (action != null) {
                            action.invoke();
                            break;
                        }
                        break;
                    case "about":
                        Action action2 = mainHeaderFragment.missingImage;
                        if (action2 != null) {
                            action2.invoke();
                            break;
                        }
                        break;
                    case "bind":
                        Action action3 = mainHeaderFragment.placeholderImage;
                        if (action3 != null) {
                            action3.invoke();
                            break;
                        }
                        break;
                    case "feedback":
                        Action action4 = mainHeaderFragment.headerImage;
                        if (action4 != null) {
                            action4.invoke();
                            break;
                        }
                        break;
                    case "unbind":
                        Function0 callback2 = mainHeaderFragment.primaryLoader;
                        if (callback2 != null) {
                            callback2.invoke();
                            break;
                        }
                        break;
                }
                return unit;
        }
    }
}
