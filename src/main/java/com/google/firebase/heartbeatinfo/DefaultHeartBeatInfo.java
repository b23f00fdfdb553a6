/*
 * Reports which heartbeats are due for a given SDK tag, as one of four HeartBeat values. A
 * Firebase component factory builds it from the app Context and wraps
 * HeartBeatInfoStorage.getInstance in a Lazy, so the storage is fetched on first use.
 * getHeartBeatCode then asks that storage whether the per-tag and the global heartbeat are due,
 * and folds the two answers into one value.
 */
package com.google.firebase.heartbeatinfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultHeartBeatInfo implements HeartBeatInfo {
    private static final ThreadFactory THREAD_FACTORY = runnable -> new Thread(runnable, "heartbeat-information-executor");

    private Provider<HeartBeatInfoStorage> controllerProvider;

    private DefaultHeartBeatInfo(final Context context, Set<HeartBeatConsumer> set) {
        // Core size 0 with an unbounded queue lets the pool run at most one thread, named by
        // THREAD_FACTORY; that thread ends after 30 idle seconds.
        this(new Lazy<>(() -> HeartBeatInfoStorage.getInstance(context)),
                set,
                new ThreadPoolExecutor(
                        0,
                        1,
                        30,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(),
                        THREAD_FACTORY));
    }

    DefaultHeartBeatInfo(Provider<HeartBeatInfoStorage> controllerProvider, Set<HeartBeatConsumer> registrars, Executor executor) {
        this.controllerProvider = controllerProvider;
    }

    public static Component<HeartBeatInfo> component() {
        Component.Builder<HeartBeatInfo> builder = Component.builder(HeartBeatInfo.class);
        builder.add(Dependency.required(Context.class));
        builder.add(Dependency.setOf(HeartBeatConsumer.class));
        // Context is a required dependency and the consumer set may be empty; both come from the
        // component container.
        builder.factory(container -> new DefaultHeartBeatInfo(
                container.get(Context.class), container.setOf(HeartBeatConsumer.class)));
        return builder.build();
    }

    @Override
    public HeartBeat getHeartBeatCode(String str) {
        // One timestamp serves both checks, so they judge the same instant.
        long now = System.currentTimeMillis();
        boolean sdkHeartBeat = this.controllerProvider.get().shouldSendSdkHeartBeat(str, now);
        boolean globalHeartBeat = this.controllerProvider.get().shouldSendGlobalHeartBeat(now);
        // Both due gives COMBINED; otherwise global alone gives GLOBAL, the tag alone SDK, neither
        // NONE. Both storage queries run on every call, since they sit in separate statements.
        return (sdkHeartBeat && globalHeartBeat) ? HeartBeat.COMBINED : globalHeartBeat ? HeartBeat.GLOBAL : sdkHeartBeat ? HeartBeat.SDK : HeartBeat.NONE;
    }
}
