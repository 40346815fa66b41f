package com.startapp;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public class k9 {
    /**
     * Activities mapped to a count, held weakly so a finished activity is not kept.
     */
    public static final Map<Activity, Integer> a = new WeakHashMap<Activity, Integer>();

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
