/*
 * Returns the Kotlin runtime's version string, or null when Kotlin classes are absent.
 */
package com.google.firebase.platforminfo;

public final class KotlinDetector {
    public static String detectVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
