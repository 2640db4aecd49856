/*
 * Caches the last map snapshot and when it arrived; fresh is true for under three seconds after
 * that arrival, and clear zeroes the time so fresh turns false.
 */
package dev.minetia.npcplus.client;

import dev.minetia.npcplus.network.MapSnapshotPayload;

public final class ClientMapData {
    private static volatile MapSnapshotPayload snapshot;
    private static volatile long updatedAt;
    private ClientMapData() {}

    public static void apply(MapSnapshotPayload payload) {
        snapshot = payload;
        updatedAt = System.currentTimeMillis();
    }
    public static MapSnapshotPayload snapshot() { return snapshot; }
    public static boolean fresh() { return System.currentTimeMillis() - updatedAt < 3000; }
    public static void clear() { snapshot = null; updatedAt = 0; }
}
