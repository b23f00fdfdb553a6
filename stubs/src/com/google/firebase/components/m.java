/*
 * Stand-in for Firebase's Component (decompiled name m) and its builder (m.b): the interface a
 * component provides, the dependencies it declares and the factory that makes its instance.
 * create(container) runs the factory the way the component runtime does: the factory sees only
 * the declared dependencies.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class m<T> {
    private final List<t> dependencies;
    private final h<T> factory;

    private m(List<t> dependencies, h<T> factory) {
        this.dependencies = dependencies;
        this.factory = factory;
    }

    /** builder(type) */
    public static <T> b<T> a(Class<T> type) {
        return new b<>();
    }

    /** Runs the factory with a view of the container restricted to the declared dependencies. */
    public T create(final n container) {
        return factory.a(new n() {
            @Override
            public <U> U a(Class<U> dependencyType) {
                check(dependencyType, false);
                return container.a(dependencyType);
            }

            @Override
            public <U> Set<U> b(Class<U> dependencyType) {
                check(dependencyType, true);
                return container.b(dependencyType);
            }
        });
    }

    private void check(Class<?> dependencyType, boolean set) {
        for (t dependency : dependencies) {
            if (dependency.type == dependencyType && dependency.set == set) {
                return;
            }
        }
        throw new IllegalArgumentException("Undeclared dependency on " + (set ? "a set of " : "")
                + dependencyType.getName());
    }

    public static final class b<T> {
        private final List<t> dependencies = new ArrayList<>();
        private h<T> factory;

        /** add(dependency) */
        public b<T> b(t dependency) {
            dependencies.add(dependency);
            return this;
        }

        /** factory(factory) */
        public b<T> f(h<T> factory) {
            this.factory = factory;
            return this;
        }

        /** build */
        public m<T> d() {
            return new m<>(dependencies, factory);
        }
    }
}
