/*
 * Wraps one of five static MainActivity providers as a no-argument function, so one class can
 * stand in for several lambdas. The selector is fixed when the object is built, and each invoke
 * call runs the provider it picks.
 */
package unnamed;

import ai.brironex.MainActivity;
import kotlin.jvm.functions.Function0;

public final class MainActivityThunk implements Function0 {
    public final int which;
    public final MainActivity activity;

    public MainActivityThunk(MainActivity mainActivity, int i) {
        this.which = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.which;
        MainActivity mainActivity = this.activity;
        // Selectors 0 to 3 map to the four named providers. Any other value, including a negative
        // one, falls through to the default provider.
        switch (i) {
            case 0:
                return MainActivity.providePrimaryValue(mainActivity);
            case 1:
                return MainActivity.provideSecondaryValue(mainActivity);
            case 2:
                return MainActivity.provideTertiaryValue(mainActivity);
            case 3:
                return MainActivity.provideQuaternaryValue(mainActivity);
            default:
                return MainActivity.provideDefaultValue(mainActivity);
        }
    }
}
