// Stand-in for Minecraft's ChunkResult: a loaded chunk, or why it failed; only what npcplus calls.
package net.minecraft.server.level;

public record ChunkResult<T>(T value) {
    public static <T> ChunkResult<T> of(T value) {
        return new ChunkResult<>(value);
    }

    public T orElse(T other) {
        return value == null ? other : value;
    }
}
