/*
 * Pairs a target object with a reflected Method; both fields are set once in the constructor.
 */
package com.startapp;

import java.lang.reflect.Method;

/**
 * A resolved service object a and the method b that l1 calls on it.
 */
public class n1 {
    public final Object a;
    public final Method b;

    public n1(Object service, Method method) {
        this.a = service;
        this.b = method;
    }
}
