package com.google.common.base;

/** The cached twilight state: b is night, c the time (millis) after which it is computed again. */
public final class A_2 {
    public boolean b;
    public long c;
}
