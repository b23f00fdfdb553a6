/*
 * Stand-in for Firebase's component Dependency (decompiled name t): the interface a component
 * needs from its container, either as one required instance (i) or as a set, possibly empty (j).
 */
package com.google.firebase.components;

public final class t {
    final Class<?> type;
    final boolean set;

    private t(Class<?> type, boolean set) {
        this.type = type;
        this.set = set;
    }

    /** required(type) */
    public static t i(Class<?> type) {
        return new t(type, false);
    }

    /** setOf(type) */
    public static t j(Class<?> type) {
        return new t(type, true);
    }
}
