/*
 * Stand-in for Firebase's HeartBeatConsumer (decompiled name n.e_2): the registrars that want
 * heartbeats; the heartbeat component only receives the set of them, so it declares no members.
 */
package com.google.firebase.n;

public interface e_2 {
}
