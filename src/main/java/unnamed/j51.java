/*
 * Decides, for each observer class, how lifecycle callbacks are dispatched, and caches the answer.
 * getCallbackType returns 2 when generated adapter constructors can serve the class, with the
 * constructors recorded as a list in handlerCache, and 1 otherwise. Both static maps are shared
 * and unsynchronized, and they fill recursively as superclasses and interfaces are examined.
 */
package unnamed;

import java.util.Collections;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class j51 {
    public static final HashMap callbackCountCache = new HashMap();
    public static final HashMap handlerCache = new HashMap();

    /**
     * Calls the constructor with the observer. Every path ends in an exception: reflection
     * failures are wrapped in RuntimeException.
     */
    public static void checkConstructor(Constructor constructor, StateObserver observer) {
        try {
            Object newInstance = constructor.newInstance(observer);
            newInstance.getClass();
            throw new ClassCastException();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e2) {
            throw new RuntimeException(e2);
        } catch (InvocationTargetException e3) {
            throw new RuntimeException(e3);
        }
    }

    public static int getCallbackType(Class cls) {
        ArrayList adapters;
        ArrayList merged;
        HashMap callbackCounts = callbackCountCache;
        Integer num = (Integer) callbackCounts.get(cls);
        // A cached answer is returned at once, so each class is examined only once.
        if (num != null) {
            return num.intValue();
        }
        // Classes without a canonical name, such as anonymous or local classes, skip every lookup
        // and fall through to type 1.
        if (cls.getCanonicalName() != null) {
            Constructor constructor = null;
            try {
                Package pkg = cls.getPackage();
                String canonicalName = cls.getCanonicalName();
                String name = pkg == null ? "" : pkg.getName();
                name.getClass();
                // The package prefix is stripped, so com.x.Outer.Inner yields Outer.Inner. The
                // adapter name is built from that with the _LifecycleAdapter suffix and looked up
                // in the same package.
                if (name.length() != 0) {
                    canonicalName.getClass();
                    canonicalName = canonicalName.substring(name.length() + 1);
                }
                canonicalName.getClass();
                String adapterName = canonicalName.replace(".", "_").concat("_LifecycleAdapter");
                String fullName = name.length() == 0 ? adapterName : name + "." + adapterName;
                // The adapter must declare a constructor that takes the observer class. A missing
                // adapter class only means there is no adapter, but an adapter without that
                // constructor is an error.
                Constructor<?> declaredConstructor = Class.forName(fullName).getDeclaredConstructor(cls);
                if (!declaredConstructor.isAccessible()) {
                    declaredConstructor.setAccessible(true);
                }
                constructor = declaredConstructor;
            } catch (ClassNotFoundException unused) {
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
            HashMap handlers = handlerCache;
            if (constructor != null) {
                // A generated adapter wins outright, and its constructor becomes a one-element
                // handler list.
                handlers.put(cls, Collections.singletonList(constructor));
                callbackCounts.put(cls, 2);
                return 2;
            } else {
                ObserverMethodsCache methodsCache = ObserverMethodsCache.sInstance;
                HashMap hasLifecycleMethods = methodsCache.hasLifecycleMethods;
                Boolean cached = (Boolean) hasLifecycleMethods.get(cls);
                boolean z = false;
                // The annotation scan is cached per class. Finding any LifecycleEventHandler
                // method hands the methods to createInfo and forces type 1 at the end.
                if (cached != null) {
                    z = cached.booleanValue();
                } else {
                    Method[] declaredMethods;
                    try {
                        // getDeclaredMethods throws NoClassDefFoundError when a method signature
                        // refers to a class missing at runtime, and that error is rethrown as
                        // IllegalArgumentException with guidance.
                        declaredMethods = cls.getDeclaredMethods();
                    } catch (NoClassDefFoundError e) {
                        throw new IllegalArgumentException("The observer class has some methods that use newer APIs which are not available in the current OS version. Lifecycles cannot access even other methods so you should make sure that your observer classes only access framework classes that are available in your min API level OR use lifecycle:compiler annotation processor.", e);
                    }
                    for (Method method : declaredMethods) {
                        if (((LifecycleEventHandler) method.getAnnotation(LifecycleEventHandler.class)) != null) {
                            methodsCache.createInfo(cls, declaredMethods);
                            z = true;
                            break;
                        }
                    }
                    if (!z) {
                        hasLifecycleMethods.put(cls, Boolean.FALSE);
                    }
                }
                if (!z) {
                    Class<? super Object> superclass = cls.getSuperclass();
                    // Only a superclass or interface that is itself a StateObserver matters. If
                    // any of them needs type 1, this class needs type 1 too.
                    if (superclass == null || !StateObserver.class.isAssignableFrom(superclass)) {
                        adapters = null;
                    } else {
                        superclass.getClass();
                        if (getCallbackType(superclass) == 1) {
                            callbackCounts.put(cls, 1);
                            return 1;
                        }
                        // The superclass list is copied so that adding interface handlers never
                        // alters the superclass's cached entry. That entry exists because the
                        // recursive call just returned 2.
                        adapters = new ArrayList((Collection) handlers.get(superclass));
                    }
                    Class[] interfaces = cls.getInterfaces();
                    interfaces.getClass();
                    for (Class iface : interfaces) {
                        if (iface != null && StateObserver.class.isAssignableFrom(iface)) {
                            iface.getClass();
                            if (getCallbackType(iface) == 1) {
                                callbackCounts.put(cls, 1);
                                return 1;
                            }
                            if (adapters == null) {
                                merged = new ArrayList();
                            } else {
                                merged = adapters;
                            }
                            merged.addAll((Collection) handlers.get(iface));
                            adapters = merged;
                        }
                    }
                    // Handlers inherited from the superclass and interfaces are combined. If there
                    // are none at all, the class falls through to type 1.
                    if (adapters != null) {
                        handlers.put(cls, adapters);
                        callbackCounts.put(cls, 2);
                        return 2;
                    }
                }
            }
        }
        callbackCounts.put(cls, 1);
        return 1;
    }
}
