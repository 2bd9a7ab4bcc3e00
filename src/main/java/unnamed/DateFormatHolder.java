/*
 * One date format per thread (SimpleDateFormat is not thread-safe), made by the factory the first
 * time a thread asks for it.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class DateFormatHolder extends ThreadLocal<Object> {
    public final Function0<Object> factory;
    public final int kind;

    public DateFormatHolder(Function0<Object> factory, int kind) {
        this.factory = factory;
        this.kind = kind;
    }

    @Override
    protected Object initialValue() {
        return factory.invoke();
    }
}
