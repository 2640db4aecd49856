// Stand-in for Minecraft's NbtAccounter: only what npcplus calls.
package net.minecraft.nbt;

public final class NbtAccounter {
    private final long quota;
    private long used;

    private NbtAccounter(long quota) { this.quota = quota; }

    public static NbtAccounter create(long maxBytes) { return new NbtAccounter(maxBytes); }

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(Long.MAX_VALUE); }

    /**
     * Throws a plain RuntimeException and rejects negative counts, where Minecraft throws its
     * NbtAccounterException subclass.
     */
    void accountBytes(long bytes) {
        if (bytes < 0 || bytes > quota - used)
            throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: " + (used + bytes)
                    + " bytes where max allowed: " + quota);
        used += bytes;
    }
}
