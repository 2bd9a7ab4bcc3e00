/*
 * Wraps a platform LocaleList behind a small value type, built from a comma-separated language-tag
 * string. A null or empty string returns one shared empty instance.
 */
package unnamed;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {
    public static final LocaleListCompat sEmptyLocaleList;
    public final LocaleListWrapper mWrapper;

    static {
        LocaleList localeList = LocaleListHelper.createLocaleList();
        sEmptyLocaleList = new LocaleListCompat(new LocaleListWrapper(localeList));
    }

    public LocaleListCompat(LocaleListWrapper wrapper) {
        this.mWrapper = wrapper;
    }

    public static LocaleListCompat forLanguageTags(String localeList) {
        if (localeList != null && !localeList.isEmpty()) {
            // The -1 limit keeps trailing empty pieces, so "en,fr," yields three tags, the last
            // one empty.
            String[] split = localeList.split(",", -1);
            int length = split.length;
            Locale[] localeArr = new Locale[length];
            for (int i = 0; i < length; i++) {
                localeArr[i] = LocaleHelper.forLanguageTag(split[i]);
            }
            LocaleList localeList2 = LocaleListHelper.createLocaleList(localeArr);
            return new LocaleListCompat(new LocaleListWrapper(localeList2));
        }
        return sEmptyLocaleList;
    }

    @Override
    public final boolean equals(Object other) {
        // Two instances are equal only when their wrappers are equal; hashCode and toString read
        // the wrapped list directly.
        if (!(other instanceof LocaleListCompat) || !this.mWrapper.equals(((LocaleListCompat) other).mWrapper)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.mWrapper.localeList.hashCode();
    }

    @Override
    public final String toString() {
        return this.mWrapper.localeList.toString();
    }
}
