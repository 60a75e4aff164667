/*
 * Gson adapter that reads with its delegate but chooses the writer by the value's runtime class,
 * so subclasses are serialized with their own fields. When the only adapter for the runtime class
 * is reflective, an explicitly registered delegate for the declared type is kept.
 */
package com.ralberen.keyboard.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class RuntimeTypeAdapter<T> extends TypeAdapter<T> {
    private final Gson gson;
    private final TypeAdapter<T> delegate;
    private final Type declaredType;

    RuntimeTypeAdapter(Gson context, TypeAdapter<T> delegate, Type type) {
        this.gson = context;
        this.delegate = delegate;
        this.declaredType = type;
    }

    @Override
    public T read(JsonReader in) throws IOException {
        return delegate.read(in);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void write(JsonWriter out, T value) throws IOException {
        TypeAdapter chosen = delegate;
        Type runtimeType = resolveType(declaredType, value);
        // The reference comparison means the adapter is looked up again only when resolveType
        // returned a different type. That happens for a non-null value whose declared type is a
        // plain class or type variable.
        if (runtimeType != declaredType) {
            chosen = gson.getAdapter(TypeToken.get(runtimeType));
            // prefer the original adapter over a reflective one for the runtime type
            if (chosen instanceof ReflectiveTypeAdapterFactory.Adapter
                    && !(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
                chosen = delegate;
            }
        }
        chosen.write(out, value);
    }

    private Type resolveType(Type declared, Object value) {
        if (value == null) {
            return declared;
        }
        // Object.class already counts as a Class here, so any plain declared class resolves to the
        // value's own class. Parameterized and other generic types keep the declared type.
        if (declared == Object.class || declared instanceof TypeVariable || declared instanceof Class) {
            return value.getClass();
        }
        return declared;
    }
}
