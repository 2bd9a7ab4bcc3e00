/*
 * Predicate over WeakHolder entries. It is true only when the weak reference still points at this
 * exact owner instance and the key equals name. Both type branches apply the same test. A cleared
 * reference yields null, which never matches the non-null owner.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
public final class StateMatchPredicate implements Function1 {
    public final int type;
    public final WebViewRegistry owner;
    public final String name;

    public StateMatchPredicate(final WebViewRegistry owner, final String name, final int type) {
        super();
        this.type = type;
        this.owner = owner;
        this.name = name;
    }

    public final Object invoke(final Object o) {
        final int type = this.type;
        boolean b = false;
        final String name = this.name;
        final WebViewRegistry owner = this.owner;
        switch (type) {
            case 0: {
                final WeakHolder weakHolder = (WeakHolder)o;
                // A null entry throws NullPointerException here instead of returning false.
                weakHolder.getClass();
                if (weakHolder.getRegistry().get() == owner && weakHolder.getKey().equals(name)) {
                    b = true;
                }
                return b;
            }
            default: {
                final WeakHolder weakHolder2 = (WeakHolder)o;
                weakHolder2.getClass();
                if (weakHolder2.getRegistry().get() == owner && weakHolder2.getKey().equals(name)) {
                    b = true;
                }
                return b;
            }
        }
    }
}
