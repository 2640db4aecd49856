// Stand-in for Minecraft's EntityDataAccessor: a key into SynchedEntityData.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id) {
}
