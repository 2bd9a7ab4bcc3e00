/*
 * Filled once when the class initializes: TriState ordinals 0, 1 and 2 map to case numbers 1, 2
 * and 3, and any slot beyond them stays 0.
 */
package unnamed;

import com.facebook.common.util.TriState;

// Ordinal lookup table for switches over TriState.
public abstract class TriStateSwitchMap {
    public static final int[] $SwitchMap$unnamed$TriState;

    static {
        int[] is = new int[TriState.values().length];
        try {
            is[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[2] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$TriState = is;
    }
}
