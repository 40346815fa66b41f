/*
 * Holds one static helper that compares two references without failing on null.
 */
package com.startapp;

public class k9 {
    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
