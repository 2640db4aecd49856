// Stand-in for Minecraft's IntArrayTag: only what npcplus calls.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Unlike Minecraft's IntArrayTag, which is also a list of IntTag elements, this stub offers only
 * the raw array.
 */
public final class IntArrayTag implements Tag {
    private final int[] value;

    public IntArrayTag(int[] value) { this.value = value; }

    public int[] getAsIntArray() { return value; }

    @Override public byte getId() { return TAG_INT_ARRAY; }

    @Override public Tag copy() { return new IntArrayTag(value.clone()); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) b.append(i == 0 ? "" : ",").append(value[i]);
        return b.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(value, t.value); }

    @Override public int hashCode() { return Arrays.hashCode(value); }
}
