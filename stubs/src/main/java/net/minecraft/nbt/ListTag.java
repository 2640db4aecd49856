// Stand-in for Minecraft's ListTag: only what npcplus calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public byte getElementType() { return type; }

    private void check(Tag tag) {
        // An end tag throws here with its own message; Minecraft's ListTag throws the same
        // UnsupportedOperationException, but worded as a type mismatch.
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("Cannot add an end tag to a list");
        if (list.isEmpty()) type = tag.getId();
        else if (type != tag.getId())
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of type " + type);
    }

    @Override public Tag get(int i) { return list.get(i); }

    @Override public int size() { return list.size(); }

    @Override public void add(int i, Tag tag) { check(tag); list.add(i, tag); }

    @Override public Tag set(int i, Tag tag) { check(tag); return list.set(i, tag); }

    @Override public Tag remove(int i) {
        Tag old = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < size() && get(i) instanceof CompoundTag t ? t : new CompoundTag();
    }

    public ListTag getList(int i) {
        return i >= 0 && i < size() && get(i) instanceof ListTag t ? t : new ListTag();
    }

    public String getString(int i) {
        if (i < 0 || i >= size()) return "";
        Tag tag = get(i);
        return tag instanceof StringTag ? tag.getAsString() : tag.toString();
    }

    public int getInt(int i) {
        return i >= 0 && i < size() && get(i) instanceof IntTag t ? t.getAsInt() : 0;
    }

    public double getDouble(int i) {
        return i >= 0 && i < size() && get(i) instanceof DoubleTag t ? t.getAsDouble() : 0.0;
    }

    public float getFloat(int i) {
        return i >= 0 && i < size() && get(i) instanceof FloatTag t ? t.getAsFloat() : 0.0f;
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.copy());
        return copy;
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) b.append(i == 0 ? "" : ",").append(list.get(i));
        return b.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof ListTag t && list.equals(t.list); }

    @Override public int hashCode() { return list.hashCode(); }
}
