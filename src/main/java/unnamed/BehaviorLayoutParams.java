/*
 * Layout parameters for child views that, besides size and margins, carry anchor, keyline, gravity
 * and inset settings plus an optional LayoutBehavior. The XML constructor reads these settings
 * from Styleables.coordinatorLayoutLayout. When a behavior class name is given, it resolves the
 * name to a full class name, gets the class's two-argument constructor through a per-thread cache
 * and creates the behavior. setBehavior swaps behaviors later, detaching the old one before
 * attaching the new one. isFlagSet reads the anchor and dodge flags by index.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class BehaviorLayoutParams extends ViewGroup.MarginLayoutParams {
    /**
     * Null when no behavior was named or the attribute was empty. Replace it through setBehavior
     * so the attach and detach calls stay paired.
     */
    public LayoutBehavior behavior;
    public boolean isInsetSet;
    public boolean hasAnchorFlag;
    public boolean hasDodgeFlag;
    /**
     * True when the XML had the behavior attribute, even an empty one. setBehavior also sets it to
     * true, even when the new behavior is null.
     */
    public boolean hasBehaviorAttr;
    public int anchorGravity;
    public int keyline;
    public int anchorId;
    public int layoutGravity;
    public int insetEdge;
    public int insetAnchor;
    public int insetOffsetX;
    public int insetOffsetY;
    /**
     * A scratch rectangle. Every constructor allocates it, so it is never null.
     */
    public final Rect tempRect;
    public View anchorView;
    public View dodgeView;

    public BehaviorLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.hasBehaviorAttr = false;
        this.anchorGravity = 0;
        this.keyline = 0;
        this.anchorId = -1;
        this.layoutGravity = -1;
        this.insetOffsetX = 0;
        this.insetOffsetY = 0;
        this.tempRect = new Rect();
        // The indexes below are positions in the Styleables.coordinatorLayoutLayout array and must
        // stay in step with its order. An attribute that is missing keeps the default passed with
        // it.
        TypedArray a = context.obtainStyledAttributes(attrs, androidx.coordinatorlayout.R.styleable.CoordinatorLayout_Layout);
        this.anchorGravity = a.getInteger(0, 0);
        this.layoutGravity = a.getResourceId(1, -1);
        this.keyline = a.getInteger(2, 0);
        this.anchorId = a.getInteger(6, -1);
        this.insetOffsetX = a.getInt(5, 0);
        this.insetOffsetY = a.getInt(4, 0);
        this.hasBehaviorAttr = a.hasValue(3);
        if (this.hasBehaviorAttr) {
            String uri;
            Constructor<?> c;
            Map<String, Constructor<?>> map;

            uri = a.getString(3);
            if (!TextUtils.isEmpty(uri)) {
                String fullName;
                String pkg = CoordinatorLayout.j0;
                // Assume the context package is a.b. Then ".Foo" becomes "a.b.Foo" and "x.y.Foo"
                // is used as is. A bare "Foo" becomes the pkg prefix plus ".Foo" when that prefix
                // is non-empty, and stays "Foo" otherwise.
                if (uri.startsWith(".")) {
                    fullName = context.getPackageName() + uri;
                } else if (uri.indexOf('.') >= 0) {
                    fullName = uri;
                } else if (!TextUtils.isEmpty(pkg)) {
                    fullName = pkg + '.' + uri;
                } else {
                    fullName = uri;
                }
                try {
                    // Constructors are cached per thread by class name
                    ThreadLocal constructors = CoordinatorLayout.l0;
                    map = (Map<String, Constructor<?>>) constructors.get();
                    if (map == null) {
                        map = new HashMap<>();
                        constructors.set(map);
                    }
                    c = map.get(fullName);
                    if (c == null) {
                        // The class is loaded with the context's class loader without running its
                        // static initializers. setAccessible lets a non-public constructor be
                        // used, and caching it means later inflations on this thread skip the
                        // lookup.
                        c = Class.forName(fullName, false, context.getClassLoader()).getConstructor(CoordinatorLayout.k0);
                        c.setAccessible(true);
                        map.put(fullName, c);
                    }
                    // The behavior's constructor receives the same context and attribute set as
                    // these params.
                    this.behavior = (LayoutBehavior)c.newInstance(context, attrs);
                }
                catch (Exception e) {
                    // Any failure to load the class, find its constructor or create the instance
                    // is reported with the resolved name and the cause.
                    Errors.fail("Could not inflate Behavior subclass " + fullName, e);
                    throw null;
                }
            } else {
                this.behavior = null;
            }
        }
        // The typed array is recycled only after every attribute is read. onAttached runs after
        // that, and only when a behavior was created.
        a.recycle();
        if (this.behavior != null) {
            this.behavior.onAttached(this);
        }
    }

    /**
     * Index 0 gives the anchor flag and 1 gives the dodge flag. Any other index returns false.
     */
    public final boolean isFlagSet(int type) {
        switch (type) {
            case 0: {
                return this.hasAnchorFlag;
            }
            case 1: {
                return this.hasDodgeFlag;
            }
        }
        return false;
    }

    public final void setBehavior(LayoutBehavior behavior) {
        // Passing the current instance does nothing, so no extra detach and attach happen.
        if (this.behavior != behavior) {
            if (this.behavior != null) {
                this.behavior.onDetached();
            }
            this.behavior = behavior;
            this.hasBehaviorAttr = true;
            if (behavior != null) {
                behavior.onAttached(this);
            }
        }
    }

    /**
     * -2 by -2 is WRAP_CONTENT for width and height. The custom fields take the same defaults as
     * the XML path.
     */
    public BehaviorLayoutParams() {
        super(-2, -2);
        this.hasBehaviorAttr = false;
        this.anchorGravity = 0;
        this.keyline = 0;
        this.anchorId = -1;
        this.layoutGravity = -1;
        this.insetOffsetX = 0;
        this.insetOffsetY = 0;
        this.tempRect = new Rect();
    }

    /**
     * Only the superclass fields of p are copied. Behavior, anchor, keyline and inset values start
     * at their defaults instead of coming from p.
     */
    public BehaviorLayoutParams(BehaviorLayoutParams p) {
        super(p);
        this.hasBehaviorAttr = false;
        this.anchorGravity = 0;
        this.keyline = 0;
        this.anchorId = -1;
        this.layoutGravity = -1;
        this.insetOffsetX = 0;
        this.insetOffsetY = 0;
        this.tempRect = new Rect();
    }

    public BehaviorLayoutParams(ViewGroup.MarginLayoutParams p) {
        super(p);
        this.hasBehaviorAttr = false;
        this.anchorGravity = 0;
        this.keyline = 0;
        this.anchorId = -1;
        this.layoutGravity = -1;
        this.insetOffsetX = 0;
        this.insetOffsetY = 0;
        this.tempRect = new Rect();
    }

    public BehaviorLayoutParams(ViewGroup.LayoutParams p) {
        super(p);
        this.hasBehaviorAttr = false;
        this.anchorGravity = 0;
        this.keyline = 0;
        this.anchorId = -1;
        this.layoutGravity = -1;
        this.insetOffsetX = 0;
        this.insetOffsetY = 0;
        this.tempRect = new Rect();
    }
}
