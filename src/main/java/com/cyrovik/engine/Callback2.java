package com.cyrovik.engine;

/**
 * Handler the native engine calls with two values: the scanned path and whether it was infected
 * (see SDK.setScanCallback).
 */
public interface Callback2<T, U> {
    void call(T first, U second);
}
