/*
 * Chains two comparators so that the second one decides only when the first reports a tie; nesting
 * r1 instances builds longer chains.
 */
package com.startapp;

import java.util.Comparator;

/**
 * Asks comparator a first and breaks its ties with b.
 */
public class r1<T> implements Comparator<T> {
    public final Comparator<? super T> a;
    public final Comparator<? super T> b;

    public r1(Comparator<? super T> first, Comparator<? super T> second) {
        this.a = first;
        this.b = second;
    }

    @Override
    public int compare(T first, T second) {
        int result = a.compare(first, second);
        // For example, if a sees equal keys and returns 0, b's result is returned unchanged; b is
        // never called when a has already decided.
        return result != 0 ? result : b.compare(first, second);
    }
}
