/*
 * Declares an empty final class whose private constructor blocks outside instantiation.
 */
package com.cyrovik.sdk_types;

public final class R_2 {
    private R_2() { }
}
