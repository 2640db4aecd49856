// Stand-in for Minecraft's LongTag: only what npcplus calls.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override public byte getId() { return TAG_LONG; }

    @Override public Number getAsNumber() { return value; }

    @Override public String toString() { return value + "L"; }
}
