package com.google.firebase;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.n;
import com.google.firebase.n.d_2;
import com.google.firebase.n.f_2;
import com.valratix.images.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetStaticState();
    }

    @Test
    public void heartbeatIsDueOncePerTagAndDay() {
        // The container the component runtime hands the factory: the app's Context, no consumers.
        f_2 info = d_2.b().create(new n() {
            @Override
            public <T> T a(Class<T> type) {
                return type.cast(RuntimeEnvironment.getApplication());
            }

            @Override
            public <T> Set<T> b(Class<T> type) {
                return Collections.emptySet();
            }
        });
        assertEquals(f_2.a.COMBINED, info.a("fire-core"));
        assertEquals(f_2.a.SDK, info.a("fire-analytics"));
        assertEquals(f_2.a.NONE, info.a("fire-core"));

        assertEquals("1.4.10", com.google.firebase.q.f_2.a());
    }
}
