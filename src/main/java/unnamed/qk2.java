/*
 * Copies eleven values from a pk2 builder into final fields at construction and does not keep the
 * builder. The array j still points to the builder's own array v.
 */
package unnamed;
import okhttp3.HttpUrl;
import okhttp3.Headers;
import okhttp3.MediaType;

import java.lang.reflect.Method;

public final class qk2 {
    public final Method a;
    public final HttpUrl b;
    public final String c;
    public final String d;
    public final Headers e;
    public final MediaType f;
    public final boolean g;
    public final boolean h;
    public final boolean i;
    public final ih3[] j;
    public final boolean k;

    public qk2(pk2 builder) {
        this.a = builder.b;
        this.b = builder.a.c;
        this.c = builder.n;
        this.d = builder.r;
        this.e = builder.s;
        this.f = builder.t;
        this.g = builder.o;
        this.h = builder.p;
        this.i = builder.q;
        this.j = builder.v;
        this.k = builder.w;
    }
}
