package com.google.firebase.q;

public final class f_2 {
    public static String a() {
        // Returns null instead of failing when the referenced class is not on the classpath at
        // runtime.
        try {
            return g.c_2.q.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
