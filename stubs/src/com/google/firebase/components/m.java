/*
 * Stand-in for Firebase's Component (decompiled name m) and its builder (m.b): the interface a
 * component provides, the dependencies it declares and the factory that makes its instance.
 * create(container) runs the factory the way the component runtime does: the factory sees only
 * the declared dependencies, and a missing required one is an error.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class m<T> {
    private final Class<T> type;
    private final List<t> dependencies;
    private final h<T> factory;

    private m(Class<T> type, List<t> dependencies, h<T> factory) {
        this.type = type;
        this.dependencies = Collections.unmodifiableList(new ArrayList<>(dependencies));
        this.factory = factory;
    }

    /** builder(type) */
    public static <T> b<T> a(Class<T> type) {
        return new b<>(type);
    }

    /** Runs the factory with a view of the container restricted to the declared dependencies. */
    public T create(final n container) {
        return factory.a(new n() {
            @Override
            public <U> U a(Class<U> dependencyType) {
                t dependency = find(dependencyType, false);
                U instance = container.a(dependencyType);
                if (instance == null && dependency.required) {
                    throw new IllegalStateException("Missing required dependency " + dependencyType.getName()
                            + " of " + type.getName());
                }
                return instance;
            }

            @Override
            public <U> Set<U> b(Class<U> dependencyType) {
                find(dependencyType, true);
                Set<U> instances = container.b(dependencyType);
                return instances == null ? Collections.<U>emptySet() : instances;
            }
        });
    }

    private t find(Class<?> dependencyType, boolean set) {
        for (t dependency : dependencies) {
            if (dependency.type == dependencyType && dependency.set == set) {
                return dependency;
            }
        }
        throw new IllegalArgumentException(type.getName() + " did not declare a dependency on "
                + (set ? "a set of " : "") + dependencyType.getName());
    }

    public static final class b<T> {
        private final Class<T> type;
        private final List<t> dependencies = new ArrayList<>();
        private h<T> factory;

        private b(Class<T> type) {
            if (type == null) {
                throw new NullPointerException("type");
            }
            this.type = type;
        }

        /** add(dependency) */
        public b<T> b(t dependency) {
            if (dependency == null) {
                throw new NullPointerException("dependency");
            }
            dependencies.add(dependency);
            return this;
        }

        /** factory(factory) */
        public b<T> f(h<T> factory) {
            if (factory == null) {
                throw new NullPointerException("factory");
            }
            if (this.factory != null) {
                throw new IllegalStateException("The factory is already set");
            }
            this.factory = factory;
            return this;
        }

        /** build */
        public m<T> d() {
            if (factory == null) {
                throw new IllegalStateException("A component needs a factory");
            }
            return new m<>(type, dependencies, factory);
        }
    }
}
