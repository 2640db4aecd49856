// Stand-in for Minecraft's LongArrayTag: only what npcplus calls.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Unlike Minecraft's LongArrayTag, which is also a list of LongTag elements, this stub offers only
 * the raw array.
 */
public final class LongArrayTag implements Tag {
    private final long[] value;

    public LongArrayTag(long[] value) { this.value = value; }

    public long[] getAsLongArray() { return value; }

    @Override public byte getId() { return TAG_LONG_ARRAY; }

    @Override public Tag copy() { return new LongArrayTag(value.clone()); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("[L;");
        for (int i = 0; i < value.length; i++) b.append(i == 0 ? "" : ",").append(value[i]).append('L');
        return b.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(value, t.value); }

    @Override public int hashCode() { return Arrays.hashCode(value); }
}
