/*
 * Sorts JSON records by a single key, putting records without that key first and falling back to
 * text order when either value is not a number.
 */
package com.startapp;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * Orders records by the value under key a: a missing value first, numbers by value, anything else
 * by its text.
 */
public class f4 implements Comparator<JSONObject> {
    public final String a;

    public f4(String key) {
        this.a = key;
    }

    @Override
    public int compare(JSONObject first, JSONObject second) {
        Object x = first.opt(a);
        Object y = second.opt(a);
        if (x == null || y == null) {
            // This returns -1 when only the first record lacks the key, 1 when only the second
            // lacks it, and 0 when both lack it.
            return (x == null ? 0 : 1) - (y == null ? 0 : 1);
        }
        if (x instanceof Number && y instanceof Number) {
            return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        }
        // A number against text is compared as text, so 10 against "9" comes out negative because
        // '1' sorts before '9'.
        return x.toString().compareTo(y.toString());
    }
}
