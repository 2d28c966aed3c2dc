/*
 * Wraps Gson's RuntimeTypeAdapterFactory, created with the flag that keeps the type field in the
 * parsed object, and passes Gson's create calls straight to it. The wrapped factory builds its
 * subtype adapters when create runs. Subtypes registered after Gson has built an adapter for the
 * base type are therefore not seen by that adapter.
 */
package com.adobe.libs.SearchLibrary;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;

/**
 * Parses a polymorphic JSON object into the subtype its type field names; the type field stays readable on the
 * parsed object.
 */
public class SLRuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {
    private final RuntimeTypeAdapterFactory<T> mFactory;

    /**
     * Private, so instances come only from of().
     */
    private SLRuntimeTypeAdapterFactory(Class<T> baseType, String typeFieldName) {
        mFactory = RuntimeTypeAdapterFactory.of(baseType, typeFieldName, true);
    }

    public static <T> SLRuntimeTypeAdapterFactory<T> of(Class<T> baseType, String typeFieldName) {
        return new SLRuntimeTypeAdapterFactory<>(baseType, typeFieldName);
    }

    /**
     * Returns this so registrations can be chained. A type or label that is already registered
     * makes the wrapped factory throw IllegalArgumentException.
     */
    public SLRuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
        mFactory.registerSubtype(type, label);
        return this;
    }

    /**
     * Returns null for types the wrapped factory does not handle, which lets Gson try its other
     * factories.
     */
    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        return mFactory.create(gson, type);
    }
}
