/*
 * Stand-in for the Kotlin runtime's KotlinVersion (decompiled name g.c_2, a top-level package
 * "g", which is how com.google.firebase.q.f_2 names it without an import): the static field q is
 * the current version, whose toString() is "major.minor.patch".
 */
package g;

public final class c_2 {
    public static final c_2 q = new c_2(1, 4, 10);

    private final int major;
    private final int minor;
    private final int patch;

    private c_2(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
