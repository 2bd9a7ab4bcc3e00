/*
 * A named key for values stored in a ViewCompatHelper's properties map. Keys compare and hash by
 * name, so separate instances with the same name reach the same entry.
 */
package unnamed;

import java.util.HashMap;

public final class PropertyKey {
    public final String name;

    public PropertyKey(String str) {
        this.name = str;
    }

    public final Object get(ViewCompatHelper viewCompatHelper) {
        Object obj = ((HashMap) viewCompatHelper.properties).get(this);
        if (obj != null) {
            return obj;
        }
        // A missing or null entry is reported by the key's name, and then null is returned.
        TouchHelper.reportMissing(this.name);
        return null;
    }

    public final void set(ViewCompatHelper viewCompatHelper, Object obj) {
        HashMap hashMap = (HashMap) viewCompatHelper.properties;
        // Setting null removes the entry instead of storing it, so a value set to null later reads
        // back as missing.
        if (obj == null) {
            hashMap.remove(this);
        } else {
            hashMap.put(this, obj);
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || PropertyKey.class != obj.getClass()) {
            return false;
        }
        return this.name.equals(((PropertyKey) obj).name);
    }

    public final int hashCode() {
        return this.name.hashCode();
    }

    public final String toString() {
        return FormatHelper.appendAndBuild(new StringBuilder("Prop{name='"), this.name, "'}");
    }
}
