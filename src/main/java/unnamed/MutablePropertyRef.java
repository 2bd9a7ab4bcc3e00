/*
 * Answers Kotlin reflection calls for a mutable one-argument property reference. It builds the
 * reflected KMutableProperty1 through fd2.a and forwards the delegate, getter and setter lookups
 * to it.
 */
package unnamed;
import kotlin.jvm.internal.Reflection;

import kotlin.reflect.KCallable;
import kotlin.reflect.KMutableProperty1;
import kotlin.reflect.KProperty1;

public abstract class MutablePropertyRef extends PropertyReferenceBase implements KMutableProperty1 {
    @Override
    public final KCallable computeReflected() {
        return Reflection.mutableProperty1(this);
    }

    @Override
    public final Object getDelegate(Object obj) {
        return ((KMutableProperty1) getReflected()).getDelegate(obj);
    }

    @Override
    public final KProperty1.Getter getGetter() {
        return ((KMutableProperty1) getReflected()).getGetter();
    }

    @Override
    public final KMutableProperty1.Setter getSetter() {
        return ((KMutableProperty1) getReflected()).getSetter();
    }

    @Override
    public final Object invoke(Object obj) {
        // Direct calls skip reflection. This cast requires every concrete subclass to be an rj1;
        // otherwise the call throws ClassCastException.
        return ((KProperty1) this).get(obj);
    }

    public MutablePropertyRef(Object obj, Class cls, String str, String str2, int i) {
        super(obj, cls, str, str2, i);
    }
}
