// Stand-in for Minecraft's ByteArrayTag: only what npcplus calls.
package net.minecraft.nbt;

import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    private final byte[] value;

    public ByteArrayTag(byte[] value) { this.value = value; }

    public byte[] getAsByteArray() { return value; }

    @Override public byte getId() { return TAG_BYTE_ARRAY; }

    @Override public Tag copy() { return new ByteArrayTag(value.clone()); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("[B;");
        // Minecraft suffixes elements with uppercase B; this stub writes lowercase b.
        for (int i = 0; i < value.length; i++) b.append(i == 0 ? "" : ",").append(value[i]).append('b');
        return b.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(value, t.value); }

    @Override public int hashCode() { return Arrays.hashCode(value); }
}
