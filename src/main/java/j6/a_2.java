/*
 * Holds a canonical type, its raw class and a hash computed once. The no-argument constructor
 * reads the type from the anonymous subclass's generic superclass, the other takes it directly,
 * and equals compares canonical types.
 */
package j6;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Captures a generic type, either from the type argument of a direct anonymous subclass or from a given type.
 */
public class a_2<T> {
    /**
     * b is the canonical type, a its raw class and c the hash of b, all set once in either
     * constructor.
     */
    public final Type b;
    public final Class<? super T> a;
    public final int c;

    @SuppressWarnings("unchecked")
    public a_2() {
        // For new a_2<List<String>>() {}, the superclass is a_2<List<String>>, so b becomes
        // List<String> and a becomes List.
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) superclass;
            if (parameterized.getRawType() == a_2.class) {
                Type actualType = parameterized.getActualTypeArguments()[0];
                this.b = com.google.gson.internal.$Gson$Types.canonicalize(actualType);
                this.a = (Class<? super T>) com.google.gson.internal.$Gson$Types.getRawType(this.b);
                this.c = this.b.hashCode();
                return;
            }
        } else if (superclass == a_2.class) {
            throw new IllegalStateException("TypeToken must be created with a type argument: new TypeToken<...>() {}; When using code shrinkers (ProGuard, R8, ...) make sure that generic signatures are preserved.");
        }
        throw new IllegalStateException("Must only create direct subclasses of TypeToken");
    }

    @SuppressWarnings("unchecked")
    public a_2(Type javaType) {
        Objects.requireNonNull(javaType);
        this.b = com.google.gson.internal.$Gson$Types.canonicalize(javaType);
        this.a = (Class<? super T>) com.google.gson.internal.$Gson$Types.getRawType(this.b);
        this.c = this.b.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof a_2
                && com.google.gson.internal.$Gson$Types.equals(this.b, ((a_2) obj).b);
    }

    @Override
    public final int hashCode() {
        // Returns the hash cached in c rather than hashing b again.
        return c;
    }

    @Override
    public final String toString() {
        return com.google.gson.internal.$Gson$Types.typeToString(b);
    }
}
