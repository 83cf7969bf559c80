/*
 * Declares seven single-letter input flag constants that carry no data.
 */
package com.mivodor.libs.ipps;

public enum InputFlag
{
    A,
    T,
    N,
    E,
    U,
    L,
    P
}
