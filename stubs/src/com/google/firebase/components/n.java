/*
 * Stand-in for Firebase's ComponentContainer (decompiled name n): what a component's factory
 * reads its dependencies from. a(type) gives the one instance, b(type) the set of instances.
 */
package com.google.firebase.components;

import java.util.Set;

public interface n {
    <T> T a(Class<T> type);

    <T> Set<T> b(Class<T> type);
}
