/*
 * Stand-in for Firebase's HeartBeatConsumer: the registrars that want heartbeats; the heartbeat
 * component only receives the set of them, so it declares no members.
 */
package com.google.firebase.heartbeatinfo;

public interface HeartBeatConsumer {
}
