/*
 * Stand-in for Firebase's Provider (decompiled name o.b): supplies an instance on get().
 */
package com.google.firebase.o;

public interface b<T> {
    T get();
}
