/*
 * Stand-in for Firebase's ComponentFactory (decompiled name h): builds the component's instance
 * from a container.
 */
package com.google.firebase.components;

public interface h<T> {
    T a(n container);
}
