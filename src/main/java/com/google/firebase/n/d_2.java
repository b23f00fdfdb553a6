package com.google.firebase.n;

import android.content.Context;

import com.google.firebase.components.m;
import com.google.firebase.components.t;
import com.google.firebase.components.y;
import com.google.firebase.o.b;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 implements f_2 {
    /**
     * Names the single worker thread so heartbeat work is recognisable in thread dumps.
     */
    private static final ThreadFactory THREAD_FACTORY = runnable -> new Thread(runnable, "heartbeat-information-executor");

    private b<g_2> controllerProvider;

    private d_2(final Context context, Set<e_2> set) {
        // The controller is created lazily through the provider, so the Context is only used when
        // a heartbeat is first requested.
        this(new y(() -> g_2.a(context)),
                set,
                new ThreadPoolExecutor(
                        0,
                        1,
                        30,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(),
                        THREAD_FACTORY));
    }

    d_2(b<g_2> controllerProvider, Set<e_2> registrars, Executor executor) {
        this.controllerProvider = controllerProvider;
    }

    public static m<f_2> b() {
        m.b builder = m.a(f_2.class);
        builder.b(t.i(Context.class));
        builder.b(t.j(e_2.class));
        // Context is a required dependency and the e_2 set may be empty; both come from the
        // component container.
        builder.f(container -> new d_2(
                container.a(Context.class), container.b(e_2.class)));
        return builder.d();
    }

    @Override
    public f_2.a a(String str) {
        // One timestamp is shared by both checks so the SDK and global results describe the same
        // moment.
        long now = System.currentTimeMillis();
        boolean sdkHeartBeat = this.controllerProvider.get().d(str, now);
        boolean globalHeartBeat = this.controllerProvider.get().c(now);
        // Both true gives COMBINED, only global gives GLOBAL, only SDK gives SDK, neither gives
        // NONE.
        return (sdkHeartBeat && globalHeartBeat) ? f_2.a.COMBINED : globalHeartBeat ? f_2.a.GLOBAL : sdkHeartBeat ? f_2.a.SDK : f_2.a.NONE;
    }
}
