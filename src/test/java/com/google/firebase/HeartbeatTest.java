/*
 * Checks, under Robolectric, that DefaultHeartBeatInfo built by Firebase's component runtime
 * reports each heartbeat only while it is due. TestSupport.resetStaticState runs after each test.
 */
package com.google.firebase;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatInfo;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.heartbeatinfo.HeartBeatInfo.HeartBeat;
import com.google.firebase.platforminfo.KotlinDetector;
import com.valratix.images.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.resetStaticState();
    }

    @Test
    public void heartbeatIsDueOncePerTagAndDay() {
        // Firebase's component runtime, given the app's Context and no heartbeat consumers.
        HeartBeatInfo info = new ComponentRuntime(Runnable::run, Collections.<ComponentRegistrar>emptyList(),
                Component.of(RuntimeEnvironment.getApplication(), Context.class), DefaultHeartBeatInfo.component())
                .get(HeartBeatInfo.class);
        // On a fresh store both the tag and the global heartbeat are due, so the first query is
        // COMBINED.
        assertEquals(HeartBeat.COMBINED, info.getHeartBeatCode("fire-core"));
        // A new tag is still due, but the first call already took the global heartbeat, so only
        // SDK remains.
        assertEquals(HeartBeat.SDK, info.getHeartBeatCode("fire-analytics"));
        // Asking again for the first tag finds neither heartbeat due.
        assertEquals(HeartBeat.NONE, info.getHeartBeatCode("fire-core"));

        // Also checks the version string that KotlinDetector reports.
        assertEquals("1.4.10", KotlinDetector.detectVersion());
    }
}
