package com.cyrovik.engine;

final public class R {
    private   R() {};
}
