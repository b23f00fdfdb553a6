/*
 * Stand-in for Firebase's Lazy provider (decompiled name y): calls the given supplier on the
 * first get() only and hands out that same result afterwards, also across threads.
 */
package com.google.firebase.components;

import com.google.firebase.o.b;

public class y<T> implements b<T> {
    private static final Object UNSET = new Object();

    private volatile Object value = UNSET;
    private b<T> supplier;

    public y(b<T> supplier) {
        if (supplier == null) {
            throw new NullPointerException("supplier");
        }
        this.supplier = supplier;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Object result = value;
        if (result == UNSET) {
            synchronized (this) {
                result = value;
                if (result == UNSET) {
                    result = supplier.get();
                    value = result;
                    // The supplier is not needed any more.
                    supplier = null;
                }
            }
        }
        return (T) result;
    }
}
