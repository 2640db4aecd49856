// Stand-in for Minecraft's FloatTag: only what npcplus calls.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override public byte getId() { return TAG_FLOAT; }

    @Override public Number getAsNumber() { return value; }

    @Override public int getAsInt() { return (int) Math.floor(value); }

    @Override public long getAsLong() { return (long) Math.floor(value); }

    @Override public String toString() { return value + "f"; }
}
