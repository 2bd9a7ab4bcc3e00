/*
 * Builds reflective Gson TypeAdapters for class types. create walks the class and each superclass
 * up to Object, keeps the fields that b accepts, resolves each field's generic type, picks one or
 * more JSON names, and stores a mk1 binding for each name in a LinkedHashMap. That map and the
 * type's ObjectConstructor go into an nk1. Field adapters come from a @JsonAdapter annotation
 * through C, or else from the Gson context. The naming mode A and the Excluder B are fixed at
 * construction.
 */
package unnamed;
import com.google.gson.internal.bind.JsonAdapterAnnotationTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;

import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class ok1 implements TypeAdapterFactory {
    public final kk1 H = kk1.a;
    public final ConstructorConstructor c;
    public final int A;
    public final Excluder B;
    public final JsonAdapterAnnotationTypeAdapterFactory C;

    public ok1(ConstructorConstructor constructors, int namingMode, Excluder excluder, JsonAdapterAnnotationTypeAdapterFactory annotationFactory) {
        this.c = constructors;
        this.A = namingMode;
        this.B = excluder;
        this.C = annotationFactory;
    }

    /**
     * Returns null for primitive types, because Object is not assignable from them, which lets
     * Gson try its other factories.
     */
    @Override
    public final TypeAdapter create(Gson context, TypeToken token) {
        TypeToken currentToken = token;
        Class rawType = token.getRawType();
        if (!Object.class.isAssignableFrom(rawType)) {
            return null;
        }

        ConstructorConstructor constructors = this.c;
        ObjectConstructor constructor = constructors.get(token);
        LinkedHashMap boundFields = new LinkedHashMap();
        // Interfaces skip the field walk, so their nk1 has an empty field map.
        if (!rawType.isInterface()) {
            Type declaredType = token.getType();
            while (true) {
                Type currentType = currentToken.getType();
                // The walk stops at Object, so Object's own fields are never bound.
                if (rawType == Object.class) {
                    break;
                }

                for (Field field : rawType.getDeclaredFields()) {
                    boolean serialize = this.b(field, true);
                    boolean deserialize = this.b(field, false);
                    if (serialize || deserialize) {
                        this.H.a(field);
                        // Resolves the field's generic type against the type being walked; for
                        // example, a field T value in Base<T>, seen from Sub extends Base<String>,
                        // resolves to String.
                        Type fieldType = $Gson$Types.resolve(currentType, rawType, field.getGenericType());
                        SerializedName nameAnnotation = field.getAnnotation(SerializedName.class);
                        List names;
                        if (nameAnnotation == null) {
                            int namingMode = this.A;
                            // Mode 1 keeps the Java field name. Modes 2 and 3 pass it through fi
                            // helpers, and modes 4, 5 and the default split it with "_", "-" or
                            // "." and lowercase it.
                            switch (namingMode) {
                                case 1:
                                    names = Collections.singletonList(field.getName());
                                    break;
                                case 2:
                                    names = Collections.singletonList(fi.b(field.getName()));
                                    break;
                                case 3:
                                    names = Collections.singletonList(fi.b(fi.a(field.getName(), " ")));
                                    break;
                                case 4:
                                    // Locale.ENGLISH keeps the lowercasing the same on every
                                    // device, whatever its default locale.
                                    names = Collections.singletonList(fi.a(field.getName(), "_").toLowerCase(Locale.ENGLISH));
                                    break;
                                case 5:
                                    names = Collections.singletonList(fi.a(field.getName(), "-").toLowerCase(Locale.ENGLISH));
                                    break;
                                default:
                                    names = Collections.singletonList(fi.a(field.getName(), ".").toLowerCase(Locale.ENGLISH));
                                    break;
                            }
                        } else {
                            // The primary name always comes first, which matters because only
                            // index 0 may serialize.
                            String primaryName = nameAnnotation.value();
                            String[] alternates = nameAnnotation.alternate();
                            if (alternates.length == 0) {
                                names = Collections.singletonList(primaryName);
                            } else {
                                ArrayList allNames = new ArrayList(alternates.length + 1);
                                allNames.add(primaryName);

                                for (String alternate : alternates) {
                                    allNames.add(alternate);
                                }

                                names = allNames;
                            }
                        }

                        int nameCount = names.size();
                        mk1 duplicate = null;

                        for (int index = 0; index < nameCount; ++index) {
                            String name = (String)names.get(index);
                            // Alternate names are for reading only; writing always uses the
                            // primary name.
                            if (index != 0) {
                                serialize = false;
                            }

                            TypeToken fieldToken = TypeToken.get(fieldType);
                            boolean primitive = ld1.a.containsKey(fieldToken.getRawType());
                            JsonAdapter adapterAnnotation = field.getAnnotation(JsonAdapter.class);
                            TypeAdapter adapter;
                            if (adapterAnnotation != null) {
                                this.C.getClass();
                                adapter = JsonAdapterAnnotationTypeAdapterFactory.b(constructors, context, fieldToken, adapterAnnotation);
                            } else {
                                adapter = null;
                            }

                            boolean hasAnnotatedAdapter = adapter != null;
                            if (adapter == null) {
                                adapter = context.getAdapter(fieldToken);
                            }

                            mk1 earlier = duplicate;
                            // put returns any binding already stored under the name. boundFields
                            // lives for the whole hierarchy walk, so a subclass field and a
                            // superclass field that map to the same name collide. Once a collision
                            // is found, earlier keeps the first one.
                            duplicate = (mk1)boundFields.put(name, new mk1(name, serialize, deserialize, field, hasAnnotatedAdapter, adapter, context, fieldToken, primitive));
                            if (earlier != null) {
                                duplicate = earlier;
                            }
                        }

                        // Passes the declared type and the clashing name to oo1.g.
                        if (duplicate != null) {
                            oo1.g(new StringBuilder().append(declaredType), " declares multiple JSON fields named ", duplicate.a);
                            return null;
                        }
                    }
                }

                // Moves on to the generic superclass, resolved against the current type so that
                // type arguments carry down the hierarchy.
                Type superType = $Gson$Types.resolve(currentType, rawType, rawType.getGenericSuperclass());
                currentToken = TypeToken.get(superType);
                rawType = currentToken.getRawType();
            }
        }

        return new nk1(constructor, boundFields);
    }

    /**
     * Decides whether a field takes part in serialization (serialize true) or deserialization
     * (serialize false). Fields whose type is an anonymous or local class are rejected unless the
     * type is an enum, as are synthetic fields and fields whose modifiers hit the 0x88 mask.
     */
    public final boolean b(Field field, boolean serialize) {
        Class fieldType = field.getType();
        Excluder excluder = this.B;
        excluder.getClass();
        if (Enum.class.isAssignableFrom(fieldType) || !fieldType.isAnonymousClass() && !fieldType.isLocalClass()) {
            excluder.b(serialize);
            if ((0x88 & field.getModifiers()) == 0 && !field.isSynthetic()) {
                Class declaredType = field.getType();
                if (Enum.class.isAssignableFrom(declaredType) || !declaredType.isAnonymousClass() && !declaredType.isLocalClass()) {
                    List strategies = serialize ? excluder.c : excluder.A;
                    if (!strategies.isEmpty()) {
                        Iterator iterator = strategies.iterator();

                        while(iterator.hasNext()) {
                            throw fi.e(iterator);
                        }
                    }

                    return true;
                }
            }
        }

        return false;
    }
}
