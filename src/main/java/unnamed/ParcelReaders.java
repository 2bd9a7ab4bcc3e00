/*
 * Static forwarders to Parcel's class-typed read methods. Each passes the caller's class loader
 * and expected Class straight through, so callers get typed results without casting at the call
 * site. Any exception Parcel raises on a type mismatch or bad data reaches the caller unchanged.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ParcelReaders {
    public static <T> T[] readArray(Parcel parcel, ClassLoader classLoader, Class<T> clazz) {
        return parcel.readArray(classLoader, clazz);
    }

    public static <T> ArrayList<T> readArrayList(Parcel parcel, ClassLoader classLoader, Class<? extends T> clazz) {
        return parcel.readArrayList(classLoader, clazz);
    }

    public static <V, K> HashMap<K, V> readHashMap(Parcel parcel, ClassLoader classLoader, Class<? extends K> clazz, Class<? extends V> clazz2) {
        return parcel.readHashMap(classLoader, clazz, clazz2);
    }

    /**
     * Fills the caller-supplied list instead of returning a new one.
     */
    public static <T> void readList(Parcel parcel, List<? super T> list, ClassLoader classLoader, Class<T> clazz) {
        parcel.readList(list, classLoader, clazz);
    }

    /**
     * Same pattern for maps: entries go into the supplied map, typed by the key and value classes.
     */
    public static <K, V> void readMap(Parcel parcel, Map<? super K, ? super V> map, ClassLoader classLoader, Class<K> clazz, Class<V> clazz2) {
        parcel.readMap(map, classLoader, clazz, clazz2);
    }

    /**
     * The class loader resolves the stored class name; clazz names the type the caller expects
     * back.
     */
    public static <T extends Parcelable> T readParcelable(Parcel parcel, ClassLoader classLoader, Class<T> clazz) {
        return parcel.readParcelable(classLoader, clazz);
    }

    public static <T> T[] readParcelableArray(Parcel parcel, ClassLoader classLoader, Class<T> clazz) {
        return parcel.readParcelableArray(classLoader, clazz);
    }

    /**
     * Returns only the Creator for the next Parcelable, not an instance built from it.
     */
    public static <T> Parcelable.Creator<T> readParcelableCreator(Parcel parcel, ClassLoader classLoader, Class<T> clazz) {
        return parcel.readParcelableCreator(classLoader, clazz);
    }

    public static <T> List<T> readParcelableList(Parcel parcel, List<T> list, ClassLoader classLoader, Class<T> clazz) {
        return parcel.readParcelableList(list, classLoader, clazz);
    }

    public static <T extends Serializable> T readSerializable(Parcel parcel, ClassLoader classLoader, Class<T> clazz) {
        return parcel.readSerializable(classLoader, clazz);
    }

    public static <T> SparseArray<T> readSparseArray(Parcel parcel, ClassLoader classLoader, Class<? extends T> clazz) {
        return parcel.readSparseArray(classLoader, clazz);
    }
}
