/*
 * Declares an empty public final class with no members of its own.
 */
package com.google.android.gms.g.a.a;

public final class a_2 {
}
