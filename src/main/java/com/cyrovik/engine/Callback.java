package com.cyrovik.engine;

/**
 * Handler the native engine calls with one value: a found threat, a scanned path or an error
 * message (see the setters in SDK).
 */
public interface Callback<T> {
    void call(T value);
}
