/*
 * Stand-in for Firebase's Lazy provider (decompiled name y): calls the given supplier on the
 * first get() only and hands out that same result afterwards.
 */
package com.google.firebase.components;

import com.google.firebase.o.b;

public class y<T> implements b<T> {
    private b<T> supplier;
    private T value;

    public y(b<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public synchronized T get() {
        if (supplier != null) {
            value = supplier.get();
            supplier = null;
        }
        return value;
    }
}
